/*
 * A process-wide singleton plays one raw sound resource per call on its own MediaPlayer, which
 * releases itself when the sound ends. The voice-tip preference gates every call, and
 * setVoiceEnabled writes that same preference.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.media.MediaPlayer;

import com.braderio.t9ikandian.R;

/**
 * Plays the short prompt sounds while voice prompts are on (PreferenceStore.isVoiceTip).
 */
public class SoundPlayer {
    public static final int SOUND_CONTROL_TV = R.raw.sound_control_tv;
    public static final int SOUND_DOWNLOADING_PLAY = R.raw.sound_downloading_play;

    private static SoundPlayer instance;
    private final Context context;

    private SoundPlayer(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity passed in
        // by the first caller.
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public void setVoiceEnabled(boolean enabled) {
        PreferenceStore.setVoiceTip(context, enabled);
    }

    public void playSound(int soundResId) {
        // The preference is read on every call, so a change through setVoiceEnabled applies from
        // the next sound.
        if (!PreferenceStore.isVoiceTip(context)) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and the sound is
        // then skipped.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player frees itself when it finishes, so overlapping sounds each run on
                    // their own player.
                    mp.release();
                }
            });
            player.start();
        }
    }
}
