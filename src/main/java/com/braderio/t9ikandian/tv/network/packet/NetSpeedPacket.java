/*
 * Exchanges network state with the phone: decode reads the "status" and "showToast" flags from
 * incoming JSON, and encode sends the speed, status, network name and IP that callers set. status
 * is used in both directions, so a decoded value is echoed by a later encode unless setStatus
 * overwrites it.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：网速信息
 */

public class NetSpeedPacket extends BaseDealPacket {

    public int speed;
    private boolean status;
    private String wifeName;
    private String ip;
    /**
     * Only decode assigns it; there is no setter, and encode does not send it.
     */
    private boolean showToast ;
    public int getSpeed() {
        return speed;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getWifeName() {
        return wifeName;
    }
    public void setWifeName(String wifeName) {
        this.wifeName = wifeName;
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public boolean isShowToast() {
        return showToast;
    }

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
        try {
            JSONObject jsonObject = new JSONObject(data);
            status = jsonObject.optBoolean("status");
            showToast = jsonObject.optBoolean("showToast");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            jsonObject.put("speed", speed);
            jsonObject.put("status",status);
            // A null wifeName or ip removes that key from the body instead of sending a null
            // value.
            jsonObject.put("wifeName",wifeName);
            jsonObject.put("ip",ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
