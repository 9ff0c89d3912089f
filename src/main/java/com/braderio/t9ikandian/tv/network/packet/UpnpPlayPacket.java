/*
 * Carries a single "play" string read from JSON. decode parses the data with Gson into a temporary
 * instance and copies only its play field. Encoding records the phone version code and returns an
 * empty byte array, so this packet sends no payload.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

public class UpnpPlayPacket extends BaseDealPacket {

    private String play;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return new byte[0];
    }

    @Override
    void decode(int header, int cmd, String data) {
        UpnpPlayPacket temp = GsonHelper.fromJson(data, UpnpPlayPacket.class);
        this.play = temp.getPlay();
    }

    @Override
    void encode(JSONObject json) {

    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }
}
