/*
 * Builds a list of the non-system packages installed on the device and posts it, encrypted, to a
 * remote endpoint. reportInstalledApps starts a background thread that calls getNonSystemPackages.
 * It turns each package into a JSON object holding its label, package name, version code and name,
 * and whether it holds the boot-completed permission. It then wraps the array with the device id
 * and app type "tv", encrypts the whole string with encryptString, and queues a POST through
 * RequestHelper. If encryption returns null, nothing is sent.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.entity.AllAppInfo;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.util.Base64Text;
import com.braderio.t9ikandian.util.RsaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppReporter {

    /**
     * Uses RSA with the embedded public key, then Base64, then wraps the text in literal quote
     * characters. Returns null on any exception so the caller can skip sending.
     */
    private String encryptString(String src) {
        String info = null;
        try {
            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB";
            byte[] encodeByte = RsaUtils.encryptByPublicKey(src.getBytes(), key);

            info = Base64Text.encode(encodeByte);
            info = '"' + info + '"';
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A package is kept when its FLAG_SYSTEM bit is clear, which makes the masked value 0 and 0 <=
     * 0 true. The result is a new list, so it is never null; it is empty when every package is a
     * system one.
     */
    public static List<PackageInfo> getNonSystemPackages(Context context) {
        List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
        List<PackageInfo> allPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < allPackages.size(); i++) {
            PackageInfo pi = allPackages.get(i);
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packageInfos.add(pi);
            }
        }
        return packageInfos;
    }

    public void reportInstalledApps(final Context context) {
        // The package scan, label loading and request building run off the caller's thread. The
        // thread is not kept, so the caller cannot cancel or join it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray appListJsonArray = new JSONArray();
                PackageManager pm = context.getPackageManager();
                List<AllAppInfo> allAppLst = new ArrayList<>();
                List<PackageInfo> pkgInfos = getNonSystemPackages(context.getApplicationContext());
                // With no non-system packages, the payload still goes out with an empty appList.
                if (pkgInfos != null && !pkgInfos.isEmpty()) {
                    for (int i = 0; i < pkgInfos.size(); i++) {
                        PackageInfo info = pkgInfos.get(i);
                        ApplicationInfo appInfo = info.applicationInfo;
                        AllAppInfo bean = new AllAppInfo();
                        String appName = appInfo.loadLabel(context.getPackageManager()).toString();
                        String appPkg = info.packageName;
                        // The version code is sent as a string, for example 42 becomes "42".
                        String versionCode = info.versionCode + "";
                        String versionName = info.versionName;
                        // True only when the package has been granted the RECEIVE_BOOT_COMPLETED
                        // permission.
                        boolean isBoot = pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", appInfo.packageName)
                                == PackageManager.PERMISSION_GRANTED;
                        bean.isBoot = isBoot;
                        JSONObject singlAppJson = new JSONObject();
                        try {
                            singlAppJson.put("appName", appName);
                            singlAppJson.put("packageName", appPkg);
                            singlAppJson.put("versionCode", versionCode);
                            singlAppJson.put("versionName", versionName);
                            singlAppJson.put("isBoot", isBoot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        allAppLst.add(bean);
                        appListJsonArray.put(singlAppJson);
                    }
                }
                JSONObject allInfoJson = new JSONObject();
                try {
                    allInfoJson.put("deviceId", TvAppInfo.mDevId);
                    allInfoJson.put("appType", "tv");
                    allInfoJson.put("appList", appListJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestParams params = new RequestParams();
                params.method = Request.Method.POST;
                // The endpoint is appended to the url buffer that RequestParams already holds.
                // ClickCountReporter instead assigns a fresh buffer.
                params.url.append("https://www.tvservice.example/jitvui/action/systemInfo/tv/addTVAppInfo.action");
                String jsonString = allInfoJson.toString();
                String encodeStr = encryptString(jsonString);
                // An encryption failure drops the report with no retry.
                if (encodeStr == null)
                    return;

                params.params.put("info", encodeStr);
                // Both listeners are empty, so success and failure are both ignored.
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

                RequestHelper.add(httpStringRequest,
                        httpStringRequest.hashCode());
            }
        }).start();
    }
}
