/*
 * Outbound status packet whose only payload is a liveness flag: the caller sets it with setAlive,
 * encode writes it as "httpServerIsAlive", and decode reads nothing.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class MiHttpServerPacket extends BaseDealPacket {
    /**
     * Defaults to false, so a packet encoded without a call to setAlive reports the server as not
     * alive.
     */
    private boolean httpServerIsAlive = false;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return preEncode(msg, status, cmd);

    }

    @Override
    void decode(int header, int cmd, String data) {

    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            jsonObject.put("httpServerIsAlive", httpServerIsAlive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean isAlive() {
        return httpServerIsAlive;
    }

    public void setAlive(boolean alive) {
        this.httpServerIsAlive = alive;
    }
}
