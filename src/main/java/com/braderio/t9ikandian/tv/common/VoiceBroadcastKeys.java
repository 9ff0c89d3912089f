package com.braderio.t9ikandian.tv.common;

/**
 * The broadcast a voice order of the help type sends, so a screen can show the voice help.
 */
public class VoiceBroadcastKeys {
    /**
     * Senders and receivers must use this exact action string.
     */
    public static final String ACTION = "com.braderio.t9ikandian.action.VOICE_ORDER";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_VALUE = "voice_help";
    public static final String EXTRA_KEY = "key";
}
