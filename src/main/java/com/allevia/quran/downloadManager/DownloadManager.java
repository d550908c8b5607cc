/*
 * startDownloading moves the head of downloadQueue into actualDownloading and starts a
 * DownloadTask_picture for it. The task reports back through onProgress and onFinished, which
 * arrive on the main thread as AsyncTask callbacks. onFinished chains to the next item until the
 * queue is empty. running keeps a second chain from starting, and stopDownloading resets all
 * shared state at once.
 */
package com.allevia.quran.downloadManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The app's download queue: items are downloaded one at a time, in the order they were queued,
 * and every listener is told of each one's progress and end.
 */
public class DownloadManager {
    public static DownloadManager manager;

    public final Queue<DownloadItem> downloadQueue = new LinkedList<>();
    public final List<DownloadManagerListener> listeners = new ArrayList<>();
    /**
     * True from the first startNext until the queue drains or stopDownloading runs; while it is
     * true, startDownloading returns at once and newly queued items wait for the running chain.
     */
    public boolean running = false;
    public DownloadItem actualDownloading;
    public DownloadTask_picture task_picture;

    /** Starts the first queued item, unless a download is already running. */
    public void startDownloading() {
        if (running || downloadQueue.isEmpty()) {
            return;
        }
        running = true;
        startNext();
    }

    /** Drops the queue and cancels the running download. */
    public void stopDownloading() {
        downloadQueue.clear();
        if (task_picture != null) {
            task_picture.cancel(true);
        }
        task_picture = null;
        actualDownloading = null;
        running = false;
    }

    void onProgress(int percent) {
        // Iterating a copy lets a listener add or remove itself inside the callback without a
        // ConcurrentModificationException.
        for (DownloadManagerListener listener : new ArrayList<>(listeners)) {
            listener.onProgressUpdate(percent, actualDownloading.name);
        }
    }

    /** Called when the running item has ended: tells the listeners and takes the next one. */
    void onFinished(boolean success) {
        // last and name are captured before startNext replaces actualDownloading, so listeners get
        // the item that just ended and learn whether it was the final one.
        boolean last = downloadQueue.isEmpty();
        String name = actualDownloading.name;
        if (last) {
            task_picture = null;
            actualDownloading = null;
            running = false;
        } else {
            startNext();
        }
        // Listeners are told only after the next download has already started, or after the state
        // was cleared on the last item.
        for (DownloadManagerListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadFinish(success, name, last);
        }
    }

    private void startNext() {
        actualDownloading = downloadQueue.remove();
        task_picture = new DownloadTask_picture(actualDownloading, this);
        task_picture.execute(new Void[0]);
    }
}
