/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no package registry serves and which needs a Google Play licence server. This stand-in
 * downloads nothing: its licence check always refuses (state 15, unlicensed).
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    public static final int LVL_CHECK_REQUIRED = 1;

    private int mState;
    private int mFlags;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    sendState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_STATE:
                    sendState();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    // The flags are kept but change nothing here, while in the library flag 1 lets
                    // the download use cellular data.
                    mFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
            }
        }
    });

    /** The receiver that the real library's retry alarms go to; a refused licence sets none. */
    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the download service, which must first ask the licence server for the file's
     * location. The caller has found the expansion file missing.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // This stub always starts the service and reports that a licence check is needed, and it
        // ignores notificationClient. The library first checks the existing files and can report
        // that no download is needed.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    /** No licence server can be reached here, and nothing may pass it: the answer is always no. */
    private void checkLicence() {
        mState = IDownloaderClient.STATE_FETCHING_URL;
        sendState();
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        sendState();
    }

    private void sendState() {
        if (mClient != null && mState != 0) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
