/*
 * Outgoing single boolean. The caller sets update directly or through setUpdate, and encode writes
 * it under "update". dealEncode records phoneVersionCode and delegates to the inherited preEncode,
 * while decode ignores incoming data.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTvPacket extends BaseDealPacket {
    /**
     * Defaults to false, so a packet whose flag was never set sends false.
     */
    public boolean update;

    public UpdateTvPacket() {
    }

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
    }

    @Override
    void encode(JSONObject contentJson) {
        try {
            contentJson.put("update",update);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
