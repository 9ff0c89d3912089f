package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing packet that tells the peer whether a TV update is available.
 */
public class UpdateTvPacket extends BaseDealPacket {
    public boolean update;

    public UpdateTvPacket() {
    }

    @Override
    public void dealDecode(int request, int id, String content) {
        preDecode(request, id, content);
    }

    @Override
    public byte[] dealEncode(String pcDevId, int request, int id, int toGate) {
        // The gate value is stored as phoneVersionCode before the packet is built.
        phoneVersionCode = toGate;
        return preEncode(pcDevId, request, id);
    }

    @Override
    void decode(int request, int id, String content) {
    }

    @Override
    void encode(JSONObject contentJson) {
        try {
            // Sent as a JSON boolean; it is false unless setUpdate or the field was set first.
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
