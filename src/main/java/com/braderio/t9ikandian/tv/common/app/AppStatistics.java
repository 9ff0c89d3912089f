/*
 * Sends POST requests that record a behaviour name along with the device id, channel and version
 * code from TvAppInfo. recordBehavior takes its own url and reports this app's package. App opens
 * and plays go to the fixed behaviour url with the other app's package and name. Each request is
 * built with null listeners, so nothing here looks at the reply.
 */
package com.braderio.t9ikandian.tv.common.app;

import android.content.Context;

import com.android.volley.Request;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;

/**
 * Reports the box's behaviour (activation, app opens, plays) to the backend.
 */
public class AppStatistics {
    private static final String BEHAVIOR_URL = "https://www.tvportal.example/jitvui/action/systemInfo/tv/tvbehaviorrecord.action";

    public static void recordBehavior(Context context, String url, String behavior) {
        RequestParams params = newParams(url, behavior);
        params.params.put("packageName", context.getPackageName());
        send(params);
    }

    public static void recordAppOpen(String packageName, String appName) {
        recordApp("openApp", packageName, appName);
    }

    public static void recordPlay(String packageName, String appName) {
        recordApp("play", packageName, appName);
    }

    private static void recordApp(String behavior, String packageName, String appName) {
        RequestParams params = newParams(BEHAVIOR_URL, behavior);
        params.params.put("packageName", packageName);
        // A null app name is replaced by an empty string before it is put.
        params.params.put("appName", appName == null ? "" : appName);
        send(params);
    }

    private static RequestParams newParams(String url, String behavior) {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url.append(url);
        params.params.put("tvDeviceId", TvAppInfo.mDevId);
        params.params.put("behavior", behavior);
        params.params.put("channelType", TvAppInfo.channelType);
        // The channel number and version code are sent as their decimal text.
        params.params.put("channelNum", "" + TvAppInfo.channelNumber);
        params.params.put("versionCode", "" + TvAppInfo.mVersionCode);
        return params;
    }

    private static void send(RequestParams params) {
        HttpStringRequest request = new HttpStringRequest(params, null, null);
        // The request's hash code serves as its tag in RequestHelper.
        RequestHelper.add(request, request.hashCode());
    }
}
