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
        UpnpControlPack contorlPack = GsonHelper.fromJson(data, UpnpControlPack.class);
        // If GsonHelper returns null for bad data, this line throws.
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
