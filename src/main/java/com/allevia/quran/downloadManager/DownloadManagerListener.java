package com.allevia.quran.downloadManager;

/**
 * Told on the main thread how the queued downloads go.
 */
public interface DownloadManagerListener {
    /** percent of the file being downloaded, and that item's name. */
    void onProgressUpdate(int percent, String name);

    /** success of the item that ended, its name, and whether it was the last one queued. */
    void onDownloadFinish(boolean success, String name, boolean isFinished);
}
