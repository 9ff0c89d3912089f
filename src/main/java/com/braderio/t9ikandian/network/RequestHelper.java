/*
 * Holds one static Volley request queue. init must run before add, which tags each non-null
 * request and enqueues it.
 */
package com.braderio.t9ikandian.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestHelper {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void add(Request request, Object tag) {
        if (request != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
}
