/*
 * Receives a playback link. decode turns the content JSON into a fresh UpnpPathPack through
 * GsonHelper and keeps its path and duration. dealEncode still delegates to the inherited
 * preEncode, but encode adds nothing, so the content carries no fields of this class.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import org.json.JSONObject;

//会返回播放链接相关数据
public class UpnpPathPack extends BaseDealPacket {
    /**
     * Incoming playback link. path and duration are copied from an instance that GsonHelper builds
     * from the content.
     */
    private String path;
    private long duration=0;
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
        // Only the listed fields move from the parsed object into this one, so any field added to
        // this class must also be copied here.
        UpnpPathPack upnpPathPack=  GsonHelper.fromJson(data, UpnpPathPack.class);
        path=upnpPathPack.getPath();
        duration=upnpPathPack.getDuration();
    }

    @Override
    void encode(JSONObject contentJson) {

    }

    public String getPath(){
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
