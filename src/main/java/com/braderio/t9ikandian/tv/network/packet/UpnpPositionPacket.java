/*
 * Outgoing playback position. The caller sets position, encode writes it under "position", and
 * dealEncode records phoneVersionCode before delegating to the inherited preEncode. Received data
 * is ignored.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

//用于返回播放进度的数据包
public class UpnpPositionPacket extends BaseDealPacket{
    /**
     * Sent as a string exactly as set; if it is left null, org.json put drops the key and the
     * content has no position.
     */
    private String position;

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
