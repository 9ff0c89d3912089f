/*
 * Base of the HTTP route handlers. A subclass builds its Response in buildResponse, and callers go
 * through serve, which adds a wildcard CORS header to whatever was built. Shared helpers wrap PNG
 * streams, text and the server's custom error status into NanoHTTPD responses.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.braderio.t9ikandian.tv.component.service.HttpMiniServer;

import java.io.FileInputStream;

public abstract class RouteHandler {

    protected Context context;
    protected NanoHTTPD.IHTTPSession session;

    /**
     * Leaves context and session null.
     */
    public RouteHandler() {
    }

    public RouteHandler(Context context, NanoHTTPD.IHTTPSession session) {
        this.context = context;
        this.session = session;
    }

    protected abstract Response buildResponse();

    protected Response imageResponse(FileInputStream imageStream) {
        // The response is chunked, so the stream's length need not be known, and NanoHTTPD reads
        // the stream while sending.
        return NanoHTTPD.newChunkedResponse(Response.Status.OK, "image/png", imageStream);
    }

    protected Response textResponse(String text) {
        // JSON bodies from subclasses are also sent with this text/html type.
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", text);
    }

    public Response serve() {
        // serve assumes buildResponse never returns null; every shown subclass returns
        // errorResponse on failure.
        Response r = buildResponse();
        r.addHeader("Access-Control-Allow-Origin","*");
        return r;
    }

    protected Response errorResponse() {
        return NanoHTTPD.newFixedLengthResponse(HttpMiniServer.Status.NOT_USE_CHEN, "text/html", "NOT_USE_CHEN!");
    }

}
