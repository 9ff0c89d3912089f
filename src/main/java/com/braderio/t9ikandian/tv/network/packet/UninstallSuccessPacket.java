/*
 * Outgoing notice that an app was removed. The constructor fixes appName and packageName, encode
 * writes them as two JSON keys, and dealEncode records phoneVersionCode before delegating to the
 * inherited preEncode. Both decode paths are empty, so received data is dropped.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class UninstallSuccessPacket extends BaseDealPacket {
    private String appName;
    private String packageName;

    public UninstallSuccessPacket(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {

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
            contentJson.put("appName", appName);
            contentJson.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
