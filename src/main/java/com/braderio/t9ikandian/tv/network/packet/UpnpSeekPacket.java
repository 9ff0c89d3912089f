/*
 * Receives a seek command. decode parses the content with GsonHelper and keeps its seek string,
 * whose format is left to whoever reads getSeek. dealEncode stores phoneVersionCode and returns an
 * empty array, and encode adds nothing.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

//拖动进度条的数据包
public class UpnpSeekPacket extends BaseDealPacket {
    /**
     * Incoming seek command. The seek value comes from a temporary instance parsed by GsonHelper.
     */
    private String seek;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        // This return skips preEncode entirely, so callers get a zero-length array.
        return new byte[0];
    }

    @Override
    void decode(int header, int cmd, String data) {
        UpnpSeekPacket  upnpSeekPacket=GsonHelper.fromJson(data,UpnpSeekPacket.class);
        seek = upnpSeekPacket.getSeek();
    }

    @Override
    void encode(JSONObject contentJson) {
    }

    public String getSeek() {
        return seek;
    }

    public void setSeek(String seek) {
        this.seek = seek;
    }
}
