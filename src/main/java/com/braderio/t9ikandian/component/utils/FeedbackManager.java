/*
 * Keeps one shared instance that builds feedback POST requests and hands them to RequestHelper,
 * and that also holds a list of registered activities to finish together. Feedback can be sent
 * straight away with submitFeedback, or stored field by field with saveFeedbackInfo and sent later
 * with submitStoredFeedback. Both send paths build the same parameter map from device, app and
 * feedback values. Only the direct path clears the stored fields afterwards.
 */
package com.braderio.t9ikandian.component.utils;

import android.app.Activity;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.util.AppInfoUtil;

import java.util.ArrayList;

/**
 * 单例模式
 * 保存并提交反馈信息，同时管理已登记的Activity，可统一finish
 */

public class FeedbackManager {
    /**
     * 已登记的Activity
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    /**
     * 手机品牌
     */
    private String phoneBrand;
    /**
     * Stored type sent by submitStoredFeedback; null until saveFeedbackInfo sets it.
     */
    private String feedbackType;
    /**
     * 反馈问题
     */
    private String problem;

    /**
     * Created lazily by getInstance; every caller shares it, including its stored fields and
     * activity list.
     */
    private static FeedbackManager sInstance;


    private FeedbackManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static FeedbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackManager();
        }
        return sInstance;
    }

    /**
     * Sets the fields to empty strings rather than null, so a stored submit after a reset sends
     * empty values.
     */
    private void resetFields() {
        phoneBrand = "";
        problem = "";
        feedbackType = "";
    }

    /**
     * No duplicate or null check here; a null entry is skipped later by finishActivities.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 反馈提交
     */
    public void submitFeedback(String phoneBrand, String problem, String type) {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url = new StringBuffer("https://feedback.example/jitvui/action/feedback/gettvfeedback.action");
        // Manufacturer and model are joined with no separator, e.g. "A" and "B1" give "AB1".
        params.params.put("tvModel", Build.MANUFACTURER + Build.MODEL);
        params.params.put("tvVersion", AppInfoUtil.getTvVersion());
        params.params.put("jiVersion", "3.6.0");
        params.params.put("mobilePhoneBrands", phoneBrand);
        // Send time is epoch milliseconds converted to a decimal string.
        params.params.put("time", System.currentTimeMillis() + "");
        params.params.put("problem", problem);
        params.params.put("type", type);
        // Both listeners are empty, so this class ignores the server reply and any network error.
        HttpStringRequest request = new HttpStringRequest(params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // The request's own hash code is passed as the second argument.
        RequestHelper.add(request, request.hashCode());
        // Clears the stored fields after queueing, even though this path sent its arguments and
        // not the stored values.
        resetFields();
    }

    /**
     * 提交已保存的反馈
     */
    public void submitStoredFeedback() {
        // Sends the values kept by saveFeedbackInfo; fields never saved go out as null, and the
        // stored values stay after sending, so repeated calls resend them.
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url = new StringBuffer("https://feedback.example/jitvui/action/feedback/gettvfeedback.action");
        params.params.put("tvModel", Build.MANUFACTURER + Build.MODEL);
        params.params.put("tvVersion", AppInfoUtil.getTvVersion());
        params.params.put("jiVersion", "3.6.0");
        params.params.put("mobilePhoneBrands", phoneBrand);
        params.params.put("time", System.currentTimeMillis() + "");
        params.params.put("problem", problem);
        params.params.put("type", feedbackType);
        HttpStringRequest request = new HttpStringRequest(params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        RequestHelper.add(request, request.hashCode());
    }

    /**
     * Each null argument leaves the earlier stored value in place, so callers can update one field
     * at a time.
     */
    public void saveFeedbackInfo(String phoneBrand, String problem, String feedbackType) {
        if (problem != null) {
            this.problem = problem;
        }
        if (feedbackType != null) {
            this.feedbackType = feedbackType;
        }
        if (phoneBrand != null) {
            this.phoneBrand = phoneBrand;
        }
    }

    public void clearActivities() {
        activities.clear();
    }

    /**
     * Calls finish on each non-null registered activity. An exception stops the loop and is
     * printed, and the finally block empties the list either way.
     */
    public void finishActivities() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearActivities();
        }
    }

}
