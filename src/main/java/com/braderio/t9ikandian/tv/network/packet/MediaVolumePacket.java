/*
 * Carries media volume between phone and TV: decode takes a requested volume and key from the
 * phone's JSON, while encode reports the TV's current music-stream volume, its maximum and a mute
 * flag, all read live from AudioManager. The decoded fields and the encoded values are separate,
 * and encode does not read curVolume or key.
 */
package com.braderio.t9ikandian.tv.network.packet;

import android.content.Context;
import android.media.AudioManager;

import com.braderio.t9ikandian.tv.component.service.ServerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：媒体音量指令
 */

public class MediaVolumePacket extends BaseDealPacket {

    /**
     * Starts at -1 and keeps that value only if the JSON text fails to parse; a body that parses
     * but lacks "curVolume" gives 0 through optInt.
     */
    private int curVolume = -1;
    private int key;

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
            curVolume = jsonObject.optInt("curVolume");
            key = jsonObject.optInt("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {
        // ServerService.instance must already exist when encode runs, because it is the context
        // used to reach the AudioManager.
        AudioManager audio = (AudioManager) ServerService.instance.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mute is inferred from a music-stream volume of 0, not read from a separate mute setting.
        boolean isMute = curVolume == 0;

        try {
            jsonObject.put("maxVolume", maxVolume);
            jsonObject.put("curVolume", curVolume);
            jsonObject.put("isMute", isMute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCurVolume() {
        return curVolume;
    }

    public int getKey() {
        return key;
    }

}
