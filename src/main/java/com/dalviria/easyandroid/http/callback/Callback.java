package com.dalviria.easyandroid.http.callback;

/**
 * Progress callback of a download, called on the main thread.
 */
public abstract class Callback {

    /**
     * @param progress share done, 0..1
     * @param total    length in bytes (-1 when unknown)
     * @param id       id of the download
     */
    public abstract void inProgress(float progress, long total, int id);
}
