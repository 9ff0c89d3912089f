/*
 * Sends the amount of trash removed by a cleanup. The caller sets the public cleanedTrash, and
 * encode writes it under "cleanedTrash". dealEncode records phoneVersionCode and delegates to the
 * inherited preEncode; decode is empty.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class TrashCleanPacket extends BaseDealPacket {
    public long cleanedTrash;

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
            contentJson.put("cleanedTrash", cleanedTrash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
