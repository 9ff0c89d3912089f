package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

public class UpnpPlayPacket extends BaseDealPacket {

    private String play;

    @Override
    public void dealDecode(int packageIndex, int serverVersion, String contentJson) {
        preDecode(packageIndex, serverVersion, contentJson);
    }

    @Override
    public byte[] dealEncode(String cmd, int packageIndex, int status, int phoneVersionCode) {
        // Only the phone version is recorded; this packet always encodes to an empty payload.
        this.phoneVersionCode = phoneVersionCode;
        return new byte[0];
    }

    @Override
    void decode(int packageIndex, int serverVersion, String contentJson) {
        // Parsing builds a second packet from the JSON and copies only its play field into this
        // one.
        UpnpPlayPacket temp = GsonHelper.fromJson(contentJson, UpnpPlayPacket.class);
        this.play = temp.getplay();
    }

    @Override
    void encode(JSONObject json) {

    }

    public String getplay() {
        return play;
    }

    public void setplay(String play) {
        this.play = play;
    }
}
