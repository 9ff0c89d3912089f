package com.braderio.t9ikandian.utils;

import com.braderio.t9ikandian.tv.common.Logger;

/**
 * Turns the app's logging on and off (a long press on the home screen's wifi name).
 */
public class DebugManager {

    private static DebugManager instance;

    public static synchronized DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
        }
        return instance;
    }

    public void toggle() {
        // Flips Logger's static flag. This object keeps no state, so every instance acts alike.
        Logger.enabled = !Logger.enabled;
    }
}
