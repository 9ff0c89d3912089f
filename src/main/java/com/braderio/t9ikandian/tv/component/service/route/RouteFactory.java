/*
 * Chooses the handler for a request by testing its URI path for substrings in a fixed order, where
 * the first match wins. Any path that matches none goes to NotFoundHandler.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

public class RouteFactory {

    public static RouteHandler createHandler(Context context, NanoHTTPD.IHTTPSession session) {

        String urlPath = session.getUri();
        // The tests use contains rather than a prefix, so "/x/icon/y" also reaches IconHandler,
        // and a path holding both "/icon/" and "/applist/" goes to IconHandler.
        if (urlPath.contains("/icon/")) {
            return new IconHandler(context, session);
        } else if (urlPath.contains("/applist/")) {
            return new AppListHandler(context, session);
        } else if (urlPath.contains("/getVolumeInfo")) {
            return new VolumeInfoHandler();
        } else {
            return new NotFoundHandler();
        }
    }

}
