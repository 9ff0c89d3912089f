/*
 * Trash-scan packet that works in both directions. Incoming JSON sets only the status and
 * showToast flags, while encode sends the six size fields and never the flags. Callers fill the
 * sizes through the public fields or the setters before dealEncode, which records phoneVersionCode
 * and delegates to the inherited preEncode.
 */
package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class TrashPacket extends BaseDealPacket {

    /**
     * Written as given: nothing here sums the five category fields into it, so callers must set it
     * themselves. Its JSON key keeps the capital T.
     */
    public long TotalSize;

    public long systemTrash;
    public long appTrash;
    public long adTrash;
    public long memoryTrash;
    public long softTrash;

    public boolean status;
    public boolean showToast;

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
            JSONObject json = new JSONObject(data);
            // optBoolean returns false for a missing or unconvertible value, so an empty object {}
            // clears both flags, while invalid JSON leaves them unchanged.
            status = json.optBoolean("status");
            showToast = json.optBoolean("showToast");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject contentJson) {
        // Only the sizes go out; status and showToast, which decode fills, are not echoed back.
        try {
            contentJson.put("systemTrash", systemTrash);
            contentJson.put("appTrash", appTrash);
            contentJson.put("TotalSize", TotalSize);
            contentJson.put("adTrash", adTrash);
            contentJson.put("memoryTrash", memoryTrash);
            contentJson.put("softTrash", softTrash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public long getAdTrash() {
        return adTrash;
    }

    public long getAppTrash() {
        return appTrash;
    }


    public long getMemoryTrash() {
        return memoryTrash;
    }

    public long getSoftTrash() {
        return softTrash;
    }

    public long getSystemTrash() {
        return systemTrash;
    }

    public long getTotalSize() {
        return TotalSize;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public boolean isStatus() {
        return status;
    }


    public void setAdTrash(long adTrash) {
        this.adTrash = adTrash;
    }

    public void setAppTrash(long appTrash) {
        this.appTrash = appTrash;
    }

    public void setMemoryTrash(long memoryTrash) {
        this.memoryTrash = memoryTrash;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setSoftTrash(long softTrash) {
        this.softTrash = softTrash;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setSystemTrash(long systemTrash) {
        this.systemTrash = systemTrash;
    }

    public void setTotalSize(long totalSize) {
        this.TotalSize = totalSize;
    }
}
