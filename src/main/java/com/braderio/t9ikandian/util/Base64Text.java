/*
 * Wraps Base64Codec to exchange Base64 text as Strings using the platform default charset.
 */
package com.braderio.t9ikandian.util;

public class Base64Text
{
    public static String encode(byte[] buf) throws Exception
    {
        return new String(Base64Codec.encode(buf));
    }

    public static byte[] decode(String buf) throws Exception
    {
        return Base64Codec.decode(buf.getBytes());
    }
}
