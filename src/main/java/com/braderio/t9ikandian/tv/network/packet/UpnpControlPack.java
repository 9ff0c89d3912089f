package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

//开始播放接收数据包
public class UpnpControlPack extends BaseDealPacket {
    /**
     * Incoming play command. decode parses the content into a temporary UpnpControlPack through
     * GsonHelper and copies only play from it.
     */
    private String play;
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
        UpnpControlPack contorlPack = GsonHelper.fromJson(content, UpnpControlPack.class);
        // If GsonHelper returns null for bad content, this line throws.
        play =contorlPack.getPlay();
    }

    @Override
    void encode(JSONObject contentJson) {
    }

    public String getPlay(){
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }
}
