/*
 * Immutable record passed from the DownloadManager queue to the DownloadTask_picture that fetches
 * it; its fields never change after the constructor.
 */
package com.allevia.quran.downloadManager;

/**
 * One queued download: the file at url goes to path; name is what progress and results report.
 */
public class DownloadItem {
    public final String url;
    public final String path;
    public final String name;

    public DownloadItem(String url, String path, String name) {
        this.url = url;
        this.path = path;
        this.name = name;
    }
}
