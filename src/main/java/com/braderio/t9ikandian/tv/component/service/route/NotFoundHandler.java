/*
 * Fallback route whose response is always the error response.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import fi.iki.elonen.NanoHTTPD.Response;

public class NotFoundHandler extends RouteHandler{
    @Override
    protected Response buildResponse() {
        return errorResponse();
    }
}
