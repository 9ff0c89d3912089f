/*
 * Runs two chained network requests. fetch GETs the given url and reads the JSON reply; when
 * result is 1 and url is non-empty, it saves that image url in PreferenceStore and starts an
 * ImageRequest for it. The bitmap goes to the callback's onLoaded. A network error on either
 * request, an unparsable body, a result other than 1 or an empty url all end in onFailed. The
 * callback is read only when each reply arrives, so setCallback may come after fetch; a null
 * callback makes every outcome silent.
 */
package com.braderio.t9ikandian.tv.common.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.braderio.t9ikandian.net.http.HttpStringRequest;
import com.braderio.t9ikandian.network.RequestHelper;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.tv.common.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the QR code for the phone app: asks the backend for {"result":1,"url":"<image url>"},
 * stores the url, loads the image and hands it to the callback; any failure calls onFailed.
 */
public class QrCodeFetcher {

    private final Context context;
    private QrCodeCallback callback;

    public QrCodeFetcher(Context context) {
        // Keeps the application context, which the preference write in the reply handler uses.
        this.context = context.getApplicationContext();
    }

    public void setCallback(QrCodeCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context, String url) {
        RequestParams params = new RequestParams();
        params.method = Request.Method.GET;
        params.url.append(url);
        HttpStringRequest request = new HttpStringRequest(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String imageUrl = null;
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt yields 0 when result is missing or not a number, which then counts as
                    // a failure.
                    if (json.optInt("result") == 1) {
                        imageUrl = json.optString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    onFailed();
                } else {
                    PreferenceStore.setQrcodeUrl(QrCodeFetcher.this.context, imageUrl);
                    loadImage(imageUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailed();
            }
        });
        RequestHelper.add(request, request.hashCode());
    }

    private void loadImage(String imageUrl) {
        // A max width and height of 0 leave the bitmap at its decoded size, decoded in ARGB_8888.
        ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailed();
            }
        });
        RequestHelper.add(request, request.hashCode());
    }

    /**
     * Both request paths report failure through here, so the null check on the callback lives in
     * one place.
     */
    private void onFailed() {
        if (callback != null) {
            callback.onFailed();
        }
    }

    public interface QrCodeCallback {
        void onFailed();

        void onLoaded(Bitmap bitmap);
    }
}
