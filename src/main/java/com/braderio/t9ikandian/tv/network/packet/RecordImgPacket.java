/*
 * Outbound packet announcing recorded frame dimensions: the caller sets width and height, and
 * encode writes them. dealDecode is empty, so incoming data is neither parsed nor passed to
 * preDecode.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：录制屏幕数据封装包
 */

public class RecordImgPacket extends BaseDealPacket {
    /**
     * Both stay 0 until set, so encoding without calling the setters sends 0 x 0.
     */
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {

    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        // The phone version code is stored before preEncode runs.
        this.phoneVersionCode = phoneVersionCode;
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {

    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
