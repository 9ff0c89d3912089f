/*
 * Inbound input event for screen recording: decode copies click coordinates, scroll data, action,
 * key code and scroll type from JSON into public fields that callers read directly, and encode
 * writes nothing.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：屏幕录制异步操作包
 */

public class RecordCtrlPacket extends BaseDealPacket {
    public int clickX;
    public int clickY;
    public String scrolls;
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_SCROLL = 1;
    public static final int ACTION_CONTROL = 2;
    /**
     * Selects among ACTION_CLICK, ACTION_SCROLL and ACTION_CONTROL. optInt turns a missing key
     * into 0, so a body of {} decodes as ACTION_CLICK at (0, 0).
     */
    public int action;
    public int keyCode;
    public int scrollType;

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
        try {
            JSONObject jsonObject = new JSONObject(data);
            clickX = jsonObject.optInt("clickX");
            clickY = jsonObject.optInt("clickY");
            // optString gives an empty string when "scrolls" is absent.
            scrolls = jsonObject.optString("scrolls");
            action = jsonObject.optInt("action");
            keyCode = jsonObject.optInt("keyCode");
            scrollType = jsonObject.optInt("scrollType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {

    }
}
