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
    /**
     * The default of 0 stays only until decode runs. After that, duration is whatever value the
     * parsed instance holds.
     */
    private long duration=0;
    @Override
    public void dealDecode(int request, int id, String content) {
        preDecode(request, id, content);
    }

    @Override
    public byte[] dealEncode(String pcDevId, int request, int id, int toGate) {
        phoneVersionCode = toGate;
        return preEncode(pcDevId, request, id);
    }

    @Override
    void decode(int request, int id, String content) {
        UpnpPathPack upnpPathPack=  GsonHelper.fromJson(content, UpnpPathPack.class);
        path=upnpPathPack.getPath();
        // Both fields are overwritten together, so a previous path is never kept alongside a new
        // duration.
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
