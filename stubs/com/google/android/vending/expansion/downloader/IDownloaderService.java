/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no package registry serves and which needs a Google Play licence server. This stand-in
 * downloads nothing: its licence check always refuses (state 15, unlicensed).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Asks the service to send its current state to the client again. */
    void requestDownloadStatus();

    /** 1 allows downloading over cellular, 0 waits for Wi-Fi. */
    void setDownloadFlags(int flags);

    void requestContinueDownload();

    /** Gives the service the messenger that its state changes go to. */
    void onClientUpdated(Messenger clientMessenger);
}
