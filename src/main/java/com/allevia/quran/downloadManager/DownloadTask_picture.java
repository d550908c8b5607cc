/*
 * Runs one HTTP request off the main thread. doInBackground streams the response into a temporary
 * file and renames it onto the target only after a full, uncancelled read. The Boolean result and
 * the percent values are delivered on the main thread to the manager, which notifies listeners and
 * starts the next item.
 */
package com.allevia.quran.downloadManager;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one queued item into its path (through a temporary file, so a broken download leaves
 * no partial file), then hands the manager the next item.
 */
public class DownloadTask_picture extends AsyncTask<Void, Integer, Boolean> {
    private final DownloadItem item;
    private final DownloadManager manager;

    public DownloadTask_picture(DownloadItem item, DownloadManager manager) {
        this.item = item;
        this.manager = manager;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File target = new File(item.path);
        // The target name only appears once renameTo succeeds; for example, a.jpg is written as
        // a.jpg.part first.
        File temp = new File(item.path + ".part");
        try {
            File folder = target.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before the temporary file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the length is unknown, so the total > 0 check below
            // then skips progress entirely.
            long total = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                // cancel(true) from stopDownloading is seen here between chunks; the loop stops,
                // and the partial file is deleted after the streams close.
                if (isCancelled()) {
                    break;
                }
                output.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow on large files; for example,
                    // 4096 of 8192 bytes gives 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            output.close();
            input.close();
            connection.disconnect();
            if (isCancelled()) {
                temp.delete();
                return false;
            }
            // The task's result is whether the rename succeeded, so a finished download that
            // cannot be moved still reports false.
            return temp.renameTo(target);
        } catch (Exception e) {
            temp.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        manager.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        manager.onFinished(success);
    }
}
