/*
 * Reply-only packet for the memory clean command. The caller sets cleanedPercent, then dealEncode
 * writes it into the data object of the frame. Decoding reads nothing from the body and only
 * records the phone version.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a memory clean: how many percent of memory the clean freed.
 */
public class CleanPacket extends BaseDealPacket {
    private int cleanedPercent;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        // Must be stored before preEncode runs, because preEncode writes phoneVersionCode as the
        // third header int of the frame.
        this.phoneVersionCode = phoneVersionCode;
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {
    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            // For example, a cleanedPercent of 35 gives the body
            // {"msg":..,"status":..,"data":{"cleanedPercent":35}}.
            jsonObject.put("cleanedPercent", cleanedPercent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCleanedPercent() {
        return cleanedPercent;
    }

    public void setCleanedPercent(int cleanedPercent) {
        this.cleanedPercent = cleanedPercent;
    }
}
