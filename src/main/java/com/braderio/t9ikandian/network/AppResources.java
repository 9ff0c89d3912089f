package com.braderio.t9ikandian.network;

/**
 * Holds the numeric animation resource id that ImageLoader passes to Glide's animate.
 */
public final class AppResources {

    public static final class Anim {

        public static final int anim_alpha = 2131034122;
    }
}
