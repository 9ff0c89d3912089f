/*
 * Answers the app list request with JSON built from AppInfoManager's list, shaped as
 * {"data":[...]}. Each entry except the plugin package becomes an object holding the name,
 * package, versions, size, system flag, time and an icon URL. The icon URL points back at this
 * device's own HTTP server, where RouteFactory sends "/icon/" paths to IconHandler. A JSON error
 * yields errorResponse instead of the list.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import android.content.Context;

import com.braderio.t9ikandian.tv.common.app.ApkInstaller;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.entity.AppInfoBean;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.manager.AppInfoManager;
import com.braderio.t9ikandian.util.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListHandler extends RouteHandler{

    private Context appContext;

    public AppListHandler(Context context, NanoHTTPD.IHTTPSession session) {
        super(context, session);
        appContext = context;
    }

    @Override
    protected Response buildResponse() {
        "1".equals(session.getParms().get("uninstall"));
        List<AppInfoBean> appList = AppInfoManager.getInstance(appContext).getAppList();

        // The address given to the client for icons is the wifi address when wifi is connected,
        // otherwise whatever getLocalIpAddress finds.
        final String ip;
        if (NetworkUtils.isWifiConnected(appContext)) {
            ip = NetworkUtils.getWifiIpAddress(appContext);
        } else {
            ip = NetworkUtils.getLocalIpAddress();
        }

        try {
            JSONObject obj = new JSONObject();
            JSONArray data = new JSONArray();
            for (AppInfoBean info : appList) {
                if (ApkInstaller.PLUGIN_PACKAGE.equals(info.getPackageName())) {
                    continue;
                }
                JSONObject nObj = new JSONObject();
                nObj.put("appName", info.getAppName());
                nObj.put("packageName", info.getPackageName());
                nObj.put("versionCode", info.getVersionCode());
                nObj.put("versionName", info.getVersionName());
                nObj.put("appIcon", "http://" + ip + ":" + ServerService.httpPort+"/icon/"+info.getIcon());
                nObj.put("appSize", info.getAppSize());
                nObj.put("isSystem", info.getIsSystem());
                // This app's own entry gets a fixed time string instead of its real time.
                if (TvAppInfo.PACKAGENAME.equals(info.getPackageName())) {
                    nObj.put("time", "10000000000000");
                } else {
                    nObj.put("time", info.getTime());
                }
                data.put(nObj);
            }
            obj.put("data", data);
            return textResponse(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorResponse();
    }
}
