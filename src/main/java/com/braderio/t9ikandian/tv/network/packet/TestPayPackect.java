/*
 * Carries an incoming payment request. decode reads five string fields from JSON, and the TV
 * device id is taken from TvAppInfo.mDevId when the object is created. getJspPrama joins all six
 * values into a query string. Encoding yields nothing: dealEncode only stores phoneVersionCode and
 * returns an empty array, and encode adds no keys.
 */
package com.braderio.t9ikandian.tv.network.packet;

import android.text.TextUtils;

import com.braderio.t9ikandian.tv.entity.TvAppInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPayPackect extends BaseDealPacket implements Serializable {
    private String userToken;
    private String serviceType;
    private String packageId;
    private String videoId;
    private String phoneDeviceId;
    /**
     * The field initializer reads this once, so a later change to TvAppInfo.mDevId does not reach
     * an existing packet; setTvDeviceId overrides it.
     */
    private String tvDeviceId = TvAppInfo.mDevId;

    public String getUserToken() {
        return userToken;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Values are appended without URL encoding. An empty or null userToken is written as the text
     * null. The other fields rely on StringBuffer, which writes a null String as null but leaves
     * an empty one empty. For example, userToken "" and serviceType "1" give
     * ?userToken=null&serviceType=1&...
     */
    public String getJspPrama() {
        StringBuffer sb = new StringBuffer();
        sb.append("?userToken=").append(TextUtils.isEmpty(userToken) ? "null" : userToken)
                .append("&serviceType=").append(serviceType).append("&packageId=")
                .append(packageId).append("&videoId=").append(videoId)
                .append("&phoneDeviceId=").append(phoneDeviceId)
                .append("&tvDeviceId=").append(tvDeviceId);

        return sb.toString();
    }

    public String getTvDeviceId() {
        return tvDeviceId;
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return new byte[0];
    }

    @Override
    void decode(int header, int cmd, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null. Invalid JSON leaves all five fields as they were.
            userToken = json.optString("userToken");
            serviceType = json.optString("serviceType");
            packageId = json.optString("packageId");
            videoId = json.optString("videoId");
            phoneDeviceId = json.optString("phoneDeviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject contentJson) {

    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPhoneDeviceId(String phoneDeviceId) {
        this.phoneDeviceId = phoneDeviceId;
    }

    public void setTvDeviceId(String tvDeviceId) {
        this.tvDeviceId = tvDeviceId;
    }

    public String getPhoneDeviceId() {
        return phoneDeviceId;
    }
}
