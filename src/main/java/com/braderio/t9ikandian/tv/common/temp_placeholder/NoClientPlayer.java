package com.braderio.t9ikandian.tv.common;

import android.content.Context;

import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;

/**
 * TEMP placeholder until issue 4 lands: stands in for tv/common/NoClientPlayer.java, which is still
 * excluded from the build (this file sits in another folder so the exclusion does not hit it).
 * Delete this file when issue 4's NoClientPlayer joins the build.
 */
public class NoClientPlayer {
    private static NoClientPlayer instance;

    public static NoClientPlayer getInstance() {
        if (instance == null) {
            instance = new NoClientPlayer();
        }
        return instance;
    }

    public void play(Context context, NewPlayPacket packet) {
        Logger.info("NoClientPlayer", "placeholder: play " + packet.getPackageName());
    }
}
