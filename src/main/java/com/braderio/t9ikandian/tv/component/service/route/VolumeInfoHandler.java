/*
 * Reports the maximum and current volume from VolumeManager as {"maxVolume":..,"curVolume":..},
 * falling back to errorResponse on a JSON error.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import fi.iki.elonen.NanoHTTPD.Response;
import com.braderio.t9ikandian.audio.VolumeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeInfoHandler extends RouteHandler{

    @Override
    protected Response buildResponse() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("maxVolume", VolumeManager.getInstance(context).getMaxVolume());
            obj.put("curVolume", VolumeManager.getInstance(context).getVolume());
           return textResponse(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorResponse();
    }
}
