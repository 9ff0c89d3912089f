package com.braderio.t9ikandian.tv.entity;

/**
 * Response of the update check: a result code (1 means success) and the offered version.
 */
public class UpdateModel {

    private int result;
    /**
     * Read this only when result is 1, since it may be null otherwise.
     */
    private UpdateInfo info;

    public int getResult() {
        return result;
    }

    public UpdateInfo getInfo() {
        return info;
    }
}
