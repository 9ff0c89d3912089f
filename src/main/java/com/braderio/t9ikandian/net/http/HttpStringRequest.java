/*
 * Adapts the app's RequestParams to Volley: the method and resolved URL go to StringRequest, and
 * the form params come back when Volley builds the body.
 */
package com.braderio.t9ikandian.net.http;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.braderio.t9ikandian.network.RequestParams;
import com.braderio.t9ikandian.tv.network.api.NetworkConfig;

import java.util.Map;

/**
 * A Volley string request built from RequestParams: method, url and form params.
 */
public class HttpStringRequest extends StringRequest {
    private final Map<String, String> params;

    public HttpStringRequest(RequestParams requestParams, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        // The URL string passes through NetworkConfig.resolve before Volley sees it.
        super(requestParams.method, NetworkConfig.resolve(requestParams.url.toString()), listener, errorListener);
        params = requestParams.params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls this while encoding the body; the stored map reference is returned
        // unchanged.
        return params;
    }
}
