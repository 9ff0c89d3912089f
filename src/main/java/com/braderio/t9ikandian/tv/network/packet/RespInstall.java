/*
 * Builds the outgoing reply about an app install. cloneDwonloadInfo copies an app's identity and
 * size from a DownloadInfo, plus a status from the caller, into private fields. encode writes
 * those fields as eight JSON keys. dealEncode records phoneVersionCode and delegates to the
 * inherited preEncode, while decode ignores incoming data.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.tv.entity.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RespInstall extends BaseDealPacket {
    /**
     * The values 0 and 1 are defined here; whatever int reaches cloneDwonloadInfo goes out
     * unchanged under "status".
     */
    public static final int INSTALL_STATUS_START = 0;
    public static final int INSTALL_STATUS_SUCCESS = 1;

    private String appId;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String appName;
    private long appSize;
    private int type;
    private long status;

    /**
     * Call this before encoding: until then the strings are null, which org.json put treats as
     * removing the key, and the numbers are 0. The int status is widened into the long field.
     */
    public void cloneDwonloadInfo(DownloadInfo downloadInfo, int status) {
        this.appId = downloadInfo.getAppId();
        this.packageName = downloadInfo.getPackageName();
        this.versionCode = downloadInfo.getVersionCode();
        this.versionName = downloadInfo.getVersionName();
        this.appName = downloadInfo.getAppName();
        this.type = downloadInfo.getType();
        this.appSize = downloadInfo.getAppSize();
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
    void encode(JSONObject contentJson) {
        try {
            contentJson.put("appId", appId);
            contentJson.put("packageName", packageName);
            contentJson.put("versionCode", versionCode);
            contentJson.put("versionName", versionName);
            contentJson.put("appName", appName);
            contentJson.put("appSize", appSize);
            contentJson.put("status", status);
            contentJson.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
