/*
 * Wraps AudioManager for the music stream as one shared instance. getInstance creates the instance
 * once and, whenever it is given a context, replaces its AudioManager. The getters and the setter
 * then read or change the stream volume through it.
 */
package com.braderio.t9ikandian.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media (music stream) volume. ServerService creates it; callers without a context keep the
 * audio manager the last context gave.
 */
public class VolumeManager {
    private static VolumeManager instance;
    private AudioManager audioManager;

    public static synchronized VolumeManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeManager();
        }
        if (context != null) {
            instance.audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    /**
     * The first getInstance call must pass a non-null context; until then audioManager is null.
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // FLAG_SHOW_UI shows the system volume panel on each change. The volume is an index from 0
        // to getMaxVolume().
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }
}
