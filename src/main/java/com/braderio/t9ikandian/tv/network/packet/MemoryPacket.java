/*
 * Outbound memory report: the caller fills in totals, usage, a percentage, app names and a display
 * flag through setters, and encode copies them into the JSON body, while decode ignores incoming
 * data. dealEncode stores the phone version code on the inherited field before delegating to
 * preEncode.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：内存信息通讯包
 */

public class MemoryPacket extends BaseDealPacket {
    private long totalMemory;
    private long availMemory;
    /**
     * Not derived from the byte counts here; the caller supplies it, so 512 used of 2048 total
     * needs setUsedPercent(25) to match.
     */
    private int usedPercent;
    private long usedMemory;
    private String appNames;
    private boolean showPrecent;


    public long getAvailMemory() {
        return availMemory;
    }

    public void setAvailMemory(long availMemory) {
        this.availMemory = availMemory;
    }

    public String getAppNames() {
        return appNames;
    }

    public void setAppNames(String appNames) {
        this.appNames = appNames;
    }

    public boolean isShowPrecent() {
        return showPrecent;
    }

    public void setShowPrecent(boolean showPrecent) {
        this.showPrecent = showPrecent;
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

    /**
     * Incoming bodies are not parsed, so the getters return only what the setters stored.
     */
    @Override
    void decode(int header, int cmd, String data) {
    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            jsonObject.put("totalMemory",totalMemory);
            jsonObject.put("availMemory",availMemory);
            jsonObject.put("usedMemory",usedMemory);
            jsonObject.put("usedPercent",usedPercent);
            // If appNames is null, JSONObject.put removes the mapping, so the body has no
            // "appNames" key instead of a null value.
            jsonObject.put("appNames",appNames);
            jsonObject.put("showPrecent",showPrecent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public int getUsedPercent() {
        return usedPercent;
    }

    public void setUsedPercent(int usedPercent) {
        this.usedPercent = usedPercent;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

}
