/*
 * Reports a single UI click to a remote endpoint. reportClick packs the button name, connection
 * state, device id and click type into JSON, encrypts the text with encryptString, and queues a
 * POST through RequestHelper with no response listeners.
 */
package com.braderio.t9ikandian.tv.common;

import android.util.Log;

import com.android.volley.Request;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.util.Base64Text;
import com.braderio.t9ikandian.util.RsaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickCountReporter {
    /**
     * Holds only the most recently built request; each reportClick call replaces it.
     */
    private static HttpStringRequest request;

    /**
     * Returns the input RSA-encrypted with the embedded public key, Base64-encoded and wrapped in
     * literal double quotes. Returns null if any step throws. The plaintext bytes come from the
     * platform default charset.
     */
    private static String encryptString(String src) {
        String info = null;
        try {
            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB";
            byte[] encodeByte = RsaUtils.encryptByPublicKey(src.getBytes(), key);

            String encoded = Base64Text.encode(encodeByte);
            // A char plus a String concatenates as text, so the result is the Base64 text with
            // quote characters at both ends.
            info = '"' + encoded + '"';
            Log.d("encodeToString", "encodeToString" + encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    public static void reportClick(String btnName, int connectionState, String type) {
        RequestParams params = new RequestParams();
        params.method = Request.Method.POST;
        params.url = new StringBuffer("https://www.tvservice.example/jitvui/action/systeminfo/addtvclickcount.action");
        JSONObject json = new JSONObject();
        try {
            json.put("name", btnName);
            // The connection state is sent as a string, for example 1 becomes "1".
            json.put("connectionState", connectionState + "");
            json.put("deviceId", TvAppInfo.mDevId);
            json.put("clickType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = encryptString(json.toString());
        // When encryption fails, the request is still sent, just without an info parameter.
        if (info != null) {
            params.params.put("info", info);
        }
        request = new HttpStringRequest(params, null, null);
        RequestHelper.add(request, request.hashCode());
    }
}
