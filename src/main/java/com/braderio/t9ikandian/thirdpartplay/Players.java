package com.braderio.t9ikandian.thirdpartplay;

import com.braderio.t9ikandian.thirdpartplay.playcontrol.AbsPlayControl;
import com.braderio.t9ikandian.thirdpartplay.playcontrol.LaunchPlayControl;

/**
 * Gives the player for an app.
 */
public class Players {

    /**
     * Every app is played by opening it with the video.
     */
    public static AbsPlayControl createPlayer(String packageName) {
        // packageName is not consulted; each call returns a new LaunchPlayControl.
        return new LaunchPlayControl();
    }
}
