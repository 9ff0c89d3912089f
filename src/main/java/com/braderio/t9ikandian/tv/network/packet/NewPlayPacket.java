/*
 * Describes an app or video to launch on the TV, in both directions. decode maps the incoming JSON
 * onto a temporary NewPlayPacket through GsonHelper and copies each field into this instance.
 * encode writes those fields back, plus a static type value and a mute flag taken live from the
 * music stream. PlayListPack holds a list of these objects as its play list, and the static type
 * is shared by every instance.
 */
package com.braderio.t9ikandian.tv.network.packet;

import android.content.Context;
import android.media.AudioManager;

import com.braderio.t9ikandian.util.GsonHelper;
import com.braderio.t9ikandian.tv.component.service.ServerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：播放包
 */

public class NewPlayPacket extends BaseDealPacket {
    /**
     * Static, so setType changes the value encoded by every NewPlayPacket, including instances
     * built earlier; it starts at 1.
     */
    private static int type = 1;
    private String appId; // 应用 ID
    private String packageName; // 应用包名
    private String appName; // 应用名
    private int versionCode; // 应用版本号
    private String versionName; // 应用版本名
    private String downloadUrl;
    private String videoId; // 视频 ID
    private int playType; //数据类型 跳转到 url 播放列表字段
    //是否在m站跳转后进入首页
    private int isKanshang;
    //video类型
    private String videoType;

    //调起需要手机端回传播放视频的流水号
    private String id;
    private String url;
    //app的播放名字
    private String playName;
    //上次退出的index
    private int lastIndex;
    //app播放的数据
    private String playData;
    //tv端TV版本号
    private String tvVersion;
    //tv端CANTV版本号
    private String cantvVersion;
    private String videoNum;
    /**
     * Filled by decode and by the setter, but encode does not write it.
     */
    private long appSize;

    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        NewPlayPacket.type = type;
    }

    /**
     * Passes the header, command and JSON text unchanged to the inherited preDecode.
     */
    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        // phoneVersionCode is stored on the inherited field before preEncode is invoked, so it is
        // already set when preEncode runs.
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {
        // decode cannot replace this object, so it parses into a throwaway instance and copies the
        // fields across, which keeps inherited fields such as phoneVersionCode. The static type is
        // not touched here.
        NewPlayPacket packet = GsonHelper.fromJson(data, NewPlayPacket.class);
        appId = packet.getAppId();
        packageName = packet.getPackageName();
        appName = packet.getAppName();
        versionCode = packet.getVersionCode();
        versionName = packet.getVersionName();
        downloadUrl = packet.getDownloadUrl();
        videoId = packet.getVideoId();
        playType = packet.getPlayType();
        videoType = packet.getVideoType();
        playData = packet.getPlayData();
        videoNum = packet.getVideoNum();
        appSize = packet.getAppSize();
        playName = packet.getPlayName();
        url = packet.getUrl();
        id = packet.getId();
        lastIndex = packet.getLastIndex();
        tvVersion = packet.getTvVersion();
        cantvVersion = packet.getCantvVersion();
        // A new field needs a copy line here and a put in encode; otherwise it is parsed into the
        // temporary object and lost.
        isKanshang = packet.getIsKanshang();
    }


    @Override
    void encode(JSONObject jsonObject) {
        // Requires ServerService.instance to be set. The volume is sampled at encode time, so
        // isMute reflects the TV when the packet is built, not when it was decoded.
        AudioManager audio = (AudioManager) ServerService.instance.getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean isMute = curVolume == 0;

        try {
            // Read from the static field, so every packet sends the latest value passed to
            // setType.
            jsonObject.put("type", type);
            jsonObject.put("appId", appId);
            jsonObject.put("packageName", packageName);
            jsonObject.put("appName", appName);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("videoId", videoId);
            jsonObject.put("playType", playType);
            jsonObject.put("videoType", videoType);
            jsonObject.put("videoNum", videoNum);
            jsonObject.put("playName", playName);
            // Null string fields such as downloadUrl or url drop their keys from the body, because
            // JSONObject.put removes a mapping when given null.
            jsonObject.put("downloadUrl", downloadUrl);
            jsonObject.put("url", url);
            jsonObject.put("id", id);
            // The only key not taken from a field; its value comes from the AudioManager reading
            // above.
            jsonObject.put("isMute", isMute);
            jsonObject.put("lastIndex", lastIndex);
            jsonObject.put("playData", playData);
            jsonObject.put("tvVersion", tvVersion);
            jsonObject.put("cantvVersion", cantvVersion);
            // playType and isKanshang are ints, so an unset value is encoded as 0.
            jsonObject.put("isKanshang", isKanshang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getPlayData() {
        return playData;
    }

    public void setPlayData(String playData) {
        this.playData = playData;
    }

    public String getTvVersion() {
        return tvVersion;
    }

    public void setTvVersion(String tvVersion) {
        this.tvVersion = tvVersion;
    }

    public String getCantvVersion() {
        return cantvVersion;
    }

    public void setCantvVersion(String cantvVersion) {
        this.cantvVersion = cantvVersion;
    }

    public int getIsKanshang() {
        return isKanshang;
    }

    public void setIsKanshang(int isKanshang) {
        this.isKanshang = isKanshang;
    }

    @Override
    public String toString() {
        // Lists the identifying and play fields but not type, tvVersion, cantvVersion or
        // isKanshang.
        return "NewPlayPacket{" +
                "appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", videoId='" + videoId + '\'' +
                ", playType=" + playType +
                ", videoType='" + videoType + '\'' +
                ", videoNum='" + videoNum + '\'' +
                ", appSize=" + appSize +
                ", playName='" + playName + '\'' +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                ", lastIndex=" + lastIndex +
                ", playData='" + playData + '\'' +
                '}';
    }
}
