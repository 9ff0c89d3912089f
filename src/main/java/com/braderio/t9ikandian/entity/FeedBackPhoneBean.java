package com.braderio.t9ikandian.entity;

/**
 * A phone brand or model offered in the feedback screen: its icon resource and display name.
 */
public class FeedBackPhoneBean {

    public int imageRes;
    public String phoneName;

    /**
     * Both values are stored as given, with no check.
     */
    public FeedBackPhoneBean(int imageRes, String phoneName) {
        this.imageRes = imageRes;
        this.phoneName = phoneName;
    }
}
