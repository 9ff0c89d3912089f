/*
 * Reports a photo view by sending a one-off POST carrying install meta-data from the manifest, the
 * device id and the photo position. Nothing is sent when the application info is null. The
 * response is ignored and errors are only printed.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.util.AppInfoUtil;

public class PhotoBehaviorReporter {

    public static void reportPhotoBehavior(final int photoPos, Context context) {
        ApplicationInfo applicationInfo = AppInfoUtil.getApplicationInfo(context);
        if (applicationInfo != null) {
            RequestParams params = new RequestParams();
            params.method = Request.Method.POST;
            params.url = new StringBuffer("https://tvapp.example/jitvui/action/tv/behavior/photo.action");

            // A missing int meta-data value reads as 0; a missing string becomes the text null
            // after the concatenation.
            params.params.put("firstN", applicationInfo.metaData.getInt("installResourceNumber") + "");
            params.params.put("secondNum", applicationInfo.metaData.getString("installResourceType") + "");
            params.params.put("tvDeviceId", TvAppInfo.mDevId);
            params.params.put("behavior", "tvPhoto");
            // The photo position is sent as its decimal string.
            params.params.put("photoId", photoPos + "");

            HttpStringRequest request = new HttpStringRequest(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });

            // The tag passed is the hash of the fixed string request, so every report is queued
            // under the same value.
            RequestHelper.add(request, "request".hashCode());
        }
    }

}
