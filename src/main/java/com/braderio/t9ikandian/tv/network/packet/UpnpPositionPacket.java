package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

//用于返回播放进度的数据包
public class UpnpPositionPacket extends BaseDealPacket{
    /**
     * Outgoing playback position, sent as a string under the key "position". A null position
     * leaves the key out.
     */
    private String position;

    @Override
    public void dealDecode(int request, int id, String content) {
        preDecode(request, id, content);
    }

    @Override
    public byte[] dealEncode(String pcDevId, int request, int id, int toGate) {
        // The gate value is stored as phoneVersionCode before preEncode builds the bytes.
        phoneVersionCode = toGate;
        return preEncode(pcDevId, request, id);
    }

    @Override
    void decode(int request, int id, String content) {

    }

    @Override
    void encode(JSONObject contentJson) {
        try {
            contentJson.put("position",position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
