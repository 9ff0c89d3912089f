/*
 * Inbound reservation details: decode copies the programme name, time and channel strings from the
 * JSON body into fields exposed by getters, and encode writes no keys.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：预约信息返回包
 */

public class ReservedPacket extends BaseDealPacket {

    private String playName; //名字
    private String playTime; //时间
    private String liveStation;//卫视频道

    @Override
    public void dealDecode(int header, int cmd, String data) {
        // Passes the header, command and text unchanged to the inherited preDecode.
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
            // A malformed body leaves all three fields null; a missing key instead gives an empty
            // string from optString.
            JSONObject jsonObject = new JSONObject(data);
            playName = jsonObject.optString("playName");
            playTime = jsonObject.optString("playTime");
            liveStation = jsonObject.optString("liveStation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {

    }

    public String getPlayName() {
        return playName;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getLiveStation() {
        return liveStation;
    }

}
