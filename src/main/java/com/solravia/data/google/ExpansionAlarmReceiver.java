/*
 * On each broadcast, asks the downloader library to start ExpansionDownloadService if a download
 * is still needed, with no pending intent for its notification.
 */
package com.solravia.data.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Restarts the expansion download when the downloader's retry alarm goes off.
 */
public class ExpansionAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderService.startDownloadServiceIfRequired(context, null, ExpansionDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
