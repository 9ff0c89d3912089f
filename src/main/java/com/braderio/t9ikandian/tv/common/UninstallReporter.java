/*
 * Sends one uninstall event for a package as plain form parameters in a POST queued through
 * RequestHelper. The parameters are the device model, the behavior "uninstall", the package name,
 * the TV device id and the device type "tv". Unlike the click and app-list reports, this payload
 * is not encrypted. appName, deviceCode and useId go out as empty strings.
 */
package com.braderio.t9ikandian.tv.common;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;

public class UninstallReporter {
    private final String tag = "PostUninstallData";

    /**
     * 上报卸载信息
     */
    public void reportUninstall(String pckName) {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        // The endpoint is appended to the url buffer that RequestParams already holds.
        params.url.append("https://www.tvservice.example/jitvui/action/behavior/installApp.action");
        params.params.put("device", Build.MODEL);
        params.params.put("behavior", "uninstall");
        params.params.put("packName", pckName);
        params.params.put("appName", "");
        params.params.put("deviceCode", "");
        params.params.put("useId", "");
        // The device id is read when the call is made, so a report sent before the id is set
        // carries whatever value the field holds at that moment.
        params.params.put("tvDeviceId", TvAppInfo.mDevId);
        params.params.put("deviceType", "tv");

        // Both listeners are empty, so the outcome of the request is never observed.
        HttpStringRequest httpStringRequest = new HttpStringRequest(
                params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestHelper.add(httpStringRequest, httpStringRequest.hashCode());
    }

}
