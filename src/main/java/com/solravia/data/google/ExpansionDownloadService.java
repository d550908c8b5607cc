/*
 * Subclass of the library DownloaderService whose only change is to name ExpansionAlarmReceiver as
 * the receiver for its retry alarms.
 */
package com.solravia.data.google;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion file for DownloadActivity. The licence key and salt that the download
 * would need are the publisher's; the project has none, and the licence check refuses.
 */
public class ExpansionDownloadService extends DownloaderService {
    @Override
    public String getAlarmReceiverClassName() {
        return ExpansionAlarmReceiver.class.getName();
    }
}
