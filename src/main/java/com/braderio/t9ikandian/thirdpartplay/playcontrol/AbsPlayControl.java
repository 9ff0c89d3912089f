package com.braderio.t9ikandian.thirdpartplay.playcontrol;

import android.content.Context;

import com.braderio.t9ikandian.thirdpartplay.entity.PlayInfo;

/**
 * Plays a video in a third-party app.
 */
public abstract class AbsPlayControl {

    /**
     * Returns whether the app was started with the video.
     */
    public abstract boolean play(Context context, PlayInfo playInfo);
}
