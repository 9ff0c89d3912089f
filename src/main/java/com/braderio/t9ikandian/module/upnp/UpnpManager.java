/*
 * A single shared player takes remote-control commands from any thread and replays each one on the
 * main looper through one Handler, so push, seek, resume, pause and stop run in the order they
 * were posted and never overlap. The mediaPlayer field holds the one loaded player: push replaces
 * it and stop clears it, and getPosition reads it directly from the caller's thread. The volume
 * methods are not queued; each call goes straight to the music stream through AudioManager.
 */
package com.braderio.t9ikandian.module.upnp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.braderio.t9ikandian.application.TvServiceApp;

import java.io.IOException;

/**
 * The DLNA renderer's player: plays a pushed link with MediaPlayer on the main thread and sets
 * the media volume through AudioManager.
 */
public class UpnpManager {
    /**
     * Created lazily in getInstance, which is synchronized so two first calls at the same moment
     * still build only one manager.
     */
    private static UpnpManager instance;
    /**
     * All player work is posted here, so MediaPlayer is only touched on the main thread whatever
     * thread the command arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because getPosition reads it on the caller's thread while the posted runnables
     * write it on the main thread; null when nothing is loaded.
     */
    private volatile MediaPlayer mediaPlayer;

    public static synchronized UpnpManager getInstance() {
        if (instance == null) {
            instance = new UpnpManager();
        }
        return instance;
    }

    /**
     * Stops what is playing and plays the link once it is prepared.
     */
    public void push(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Releasing first keeps at most one player alive, so pushing a second link stops
                // the first before the new one starts preparing.
                release();
                MediaPlayer player = new MediaPlayer();
                // prepareAsync returns at once, and playback begins only here when the source is
                // ready, so a slow link does not block the main thread.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                try {
                    player.setDataSource(url);
                    player.prepareAsync();
                    // Stored only after setDataSource succeeds; on IOException release() has
                    // already left the field null and the failed player is released locally.
                    mediaPlayer = player;
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                }
            }
        });
    }

    public void seekTo(final long position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // The long position is narrowed to the int milliseconds that
                    // MediaPlayer.seekTo takes.
                    mediaPlayer.seekTo((int) position);
                }
            }
        });
    }

    public void resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        });
    }

    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // pause is called only while playing, so a pause that arrives while the link is
                // still preparing is dropped, and onPrepared then starts it anyway.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }

    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // stop shares release() with push, so afterwards getPosition returns 0 and seek,
                // resume and pause do nothing until the next push.
                release();
            }
        });
    }

    /**
     * The playing position in milliseconds; 0 when nothing plays.
     */
    public long getPosition() {
        // Read once into a local so the null check and the call use the same player even if the
        // main thread swaps the field in between.
        MediaPlayer player = mediaPlayer;
        return player == null ? 0 : player.getCurrentPosition();
    }

    public float getCurrentVolume() {
        // The music stream's index, an int from 0 to getMaxVolume(), widened to float.
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int index) {
        // Flags 0 show no system volume panel; index is meant to lie within 0..getMaxVolume().
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    public int getMaxVolume() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMute(boolean mute) {
        // Muting goes through adjustStreamVolume instead of setVolume(0), so the stream's stored
        // index is not overwritten.
        audio().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    private AudioManager audio() {
        // Looked up on each call from the application context that TvServiceApp holds.
        return (AudioManager) TvServiceApp.context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void release() {
        // The null check makes a second release do nothing, so repeated stop calls, or stop
        // followed by push, are fine.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
