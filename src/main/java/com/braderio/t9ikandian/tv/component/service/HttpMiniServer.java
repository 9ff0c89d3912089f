/*
 * Serves HTTP on the given port through NanoHTTPD and hands each session to the handler that
 * RouteFactory picks for it.
 */
package com.braderio.t9ikandian.tv.component.service;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import com.braderio.t9ikandian.tv.component.service.route.RouteFactory;

public class HttpMiniServer extends NanoHTTPD {
    private Context context;

    public HttpMiniServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * 老版本的http指令响应
     */
    @Deprecated
    @Override
    public Response serve(IHTTPSession session) {
        // A new handler is built for every request from the stored context and the session.
        return RouteFactory.createHandler(context, session).serve();
    }


    /**
     * Status codes beyond NanoHTTPD's own that handlers can return.
     */
    public enum Status implements Response.IStatus {
        SWITCH_PROTOCOL(101, "Switching Protocols"),
        NOT_USE_POST(700, "not use post"),
        NOT_USE_CHEN(10086, "not use feizi");
        private final int requestStatus;

        private final String description;

        Status(int requestStatus, String description) {
            this.requestStatus = requestStatus;
            this.description = description;
        }

        @Override
        public String getDescription() {
            // NanoHTTPD writes this string after "HTTP/1.1 " in the status line, so it must
            // contain the code, e.g. "700 not use post".
            return requestStatus + " " + description;
        }

        public int getRequestStatus() {
            return requestStatus;
        }
    }
}
