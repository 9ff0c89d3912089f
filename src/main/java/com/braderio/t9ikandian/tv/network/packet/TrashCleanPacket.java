package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing packet that reports how much trash was cleaned.
 */
public class TrashCleanPacket extends BaseDealPacket {
    public long cleanedTrash;

    @Override
    public void dealDecode(int request, int id, String content) {
        preDecode(request, id, content);
    }

    @Override
    public byte[] dealEncode(String pcDevId, int request, int id, int toGate) {
        phoneVersionCode = toGate;
        return preEncode(pcDevId, request, id);
    }

    @Override
    void decode(int request, int id, String content) {

    }

    @Override
    void encode(JSONObject contentJson) {
        try {
            // The count is sent as a long under the key "cleanedTrash".
            contentJson.put("cleanedTrash", cleanedTrash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
