package com.braderio.t9ikandian.tv.network.packet;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Base of the phone packets. A frame, both ways, is three big-endian ints (body length, cmd,
 * phone version) followed by the UTF-8 JSON body.
 */
public abstract class BaseDealPacket {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The phone version: the header of the last decoded frame, or the one a reply is sent with.
     */
    protected int phoneVersionCode;

    public abstract void dealDecode(int header, int cmd, String data);

    public abstract byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode);

    abstract void decode(int header, int cmd, String data);

    abstract void encode(JSONObject jsonObject);

    /**
     * Keeps the header as the phone version, then reads the body.
     */
    protected void preDecode(int header, int cmd, String data) {
        // Set before decode, so a subclass can read it while decoding.
        phoneVersionCode = header;
        decode(header, cmd, data);
    }

    /**
     * Builds the reply frame: {"msg":..,"status":..,"data":{what encode writes}} under a head of
     * body length, cmd and phoneVersionCode.
     */
    protected byte[] preEncode(String msg, int status, int cmd) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Runs before the envelope is filled, so subclasses write only their own fields inside
        // "data".
        encode(data);
        try {
            json.put("msg", msg);
            json.put("status", status);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The length counts UTF-8 bytes, not chars, because the body may hold non-ASCII text.
        byte[] body = json.toString().getBytes(UTF_8);
        // The head is 12 bytes of three big-endian ints, ByteBuffer's default order. A 40-byte
        // body gives a 52-byte frame.
        return ByteBuffer.allocate(12 + body.length).putInt(body.length).putInt(cmd)
                .putInt(phoneVersionCode).put(body).array();
    }
}
