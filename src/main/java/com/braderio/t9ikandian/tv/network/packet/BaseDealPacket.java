package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Base of the phone protocol's packets. A frame is three big-endian ints (body length, cmd, phone
 * version) and the UTF-8 JSON body {"msg":..,"status":..,"data":{what encode writes}}.
 */
public abstract class BaseDealPacket {
    protected int phoneVersionCode;

    public abstract void dealDecode(int header, int cmd, String data);

    public abstract byte[] dealEncode(String msg, int status, int cmd, int mobileVersion);

    abstract void decode(int header, int cmd, String data);

    abstract void encode(JSONObject data);

    /**
     * Keeps the header as the phone's version, then reads the body.
     */
    protected void preDecode(int header, int cmd, String data) {
        phoneVersionCode = header;
        decode(header, cmd, data);
    }

    /**
     * The whole frame for cmd, with phoneVersionCode in its head.
     */
    protected byte[] preEncode(String msg, int status, int cmd) {
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            body.put("msg", msg);
            body.put("status", status);
            encode(data);
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = body.toString().getBytes(Charset.forName("UTF-8"));
        return ByteBuffer.allocate(12 + bytes.length).putInt(bytes.length).putInt(cmd)
                .putInt(phoneVersionCode).put(bytes).array();
    }
}
