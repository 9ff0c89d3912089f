package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a memory clean (cmd 23): the share of memory freed, in percent.
 */
public class CleanPacket extends BaseDealPacket {
    private int cleanedPercent;

    public void setCleanedPercent(int cleanedPercent) {
        this.cleanedPercent = cleanedPercent;
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int mobileVersion) {
        phoneVersionCode = mobileVersion;
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {
    }

    @Override
    void encode(JSONObject data) {
        try {
            data.put("cleanedPercent", cleanedPercent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
