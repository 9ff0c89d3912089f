package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

//拖动进度条的数据包
public class UpnpSeekPacket extends BaseDealPacket {
    /**
     * Incoming seek command. The seek value comes from a temporary instance parsed by GsonHelper.
     */
    private String seek;

    @Override
    public void dealDecode(int request, int id, String content) {
        preDecode(request, id, content);
    }

    @Override
    public byte[] dealEncode(String pcDevId, int request, int id, int toGate) {
        phoneVersionCode = toGate;
        // Seek packets are never sent back, so an empty array is returned.
        return new byte[0];
    }

    @Override
    void decode(int request, int id, String content) {
        UpnpSeekPacket  upnpSeekPacket=GsonHelper.fromJson(content,UpnpSeekPacket.class);
        seek = upnpSeekPacket.getSeek();
    }

    @Override
    void encode(JSONObject contentJson) {
    }

    public String getSeek() {
        return seek;
    }

    public void setSeek(String seek) {
        this.seek = seek;
    }
}
