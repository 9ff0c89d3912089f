/*
 * Reports a download's progress to the phone: cloneDwonloadInfo copies the app identity from a
 * DownloadInfo and records the progress and status, then encode writes them into the JSON body.
 * cloneDwonloadInfo has to be called before encoding; otherwise the string keys are dropped as
 * nulls and the numbers go out as 0.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.tv.entity.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RespDownloadStatus extends BaseDealPacket{
    public static final int TYPE_APK = 0;
    private String id;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String appName;
    private int type;
    private long appSize;
    public int progress;
    /**
     * This status goes into the JSON body. It is separate from the status argument of dealEncode,
     * which is passed to preEncode.
     */
    public int status;

    public void cloneDwonloadInfo(DownloadInfo info,int progress,int status){
        id = info.getAppId();
        packageName = info.getPackageName();
        versionCode = info.getVersionCode();
        versionName = info.getVersionName();
        appName = info.getAppName();
        type = info.getType();
        appSize = info.getAppSize();
        this.progress = progress;
        this.status = status;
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
    void encode(JSONObject jsonObject) {
        try {
            // The id field is written under the key "appId", matching the DownloadInfo getter it
            // was copied from.
            jsonObject.put("appId",id);
            jsonObject.put("packageName", packageName);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("appName", appName);
            jsonObject.put("progress", progress);
            jsonObject.put("appSize", appSize);
            jsonObject.put("status", status);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
