package com.braderio.t9ikandian.proxy.feedback;

import android.content.Intent;

import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.component.activity.FeedbackActivity;

/**
 * Entry to the feedback screens for callers that hold no activity.
 */
public enum FeedBackProxy {
    /**
     * This is an enum singleton: there is one service, created when the enum is first used.
     */
    INSTANCE;

    private final FeedBackService service = new FeedBackService();

    public FeedBackService getService() {
        return service;
    }

    public static class FeedBackService {

        /**
         * Opens FeedbackActivity in a new task from the application context.
         */
        public void feedBackIntent() {
            Intent intent = new Intent(TvServiceApp.context, FeedbackActivity.class);
            // This flag is required because the application context is not an activity; without it
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TvServiceApp.context.startActivity(intent);
        }
    }
}
