/*
 * Outgoing progress report for one app. The constructor sets the package name and the progress
 * text, and encode writes both as JSON keys. dealEncode records phoneVersionCode and delegates to
 * the inherited preEncode; decode is empty.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppPacket extends BaseDealPacket {
    private String packageName;
    /**
     * Kept and sent as a string, so its format is whatever the caller passes. A null value drops
     * the key, because org.json put removes null entries.
     */
    private String progress;//更新进度

    public UpdateAppPacket(String packageName, String progress) {
        this.packageName = packageName;
        this.progress = progress;
    }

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
            contentJson.put("packageName",packageName);
            contentJson.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
