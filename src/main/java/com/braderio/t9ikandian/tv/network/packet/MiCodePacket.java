/*
 * Inbound packet that holds a code string: decode parses the JSON body and keeps its "msg" value,
 * which getMiCode returns, and encode adds no keys.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：小米验证码信息通讯包
 */

public class MiCodePacket extends BaseDealPacket {

    /**
     * Distinct from the msg parameter of dealEncode; stays null until a body parses, and becomes
     * an empty string when the key is missing.
     */
    private String msg;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            msg = jsonObject.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {

    }

    public String getMiCode() {
        return msg;
    }
}
