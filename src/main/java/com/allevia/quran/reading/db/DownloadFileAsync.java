/*
 * Downloads one zip archive over HTTP into a folder and shows progress in a dialog on the
 * QuranReadingActivity passed as listener, then unpacks the archive and restarts that activity.
 * onPreExecute builds the dialog and stores its views in the activity's fields. doInBackground
 * follows redirects through getConnection, streams the body into a file named temp and publishes
 * percentages, which onProgressUpdate writes into those views. onPostExecute renames temp,
 * extracts it with DecompressFast, and then either restarts the activity or shows an error dialog.
 * dbFile is set on the background thread and read in onPostExecute.
 */
package com.allevia.quran.reading.db;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.allevia.hwarch.R;
import com.allevia.quran.App;
import com.allevia.quran.reading.activity.QuranReadingActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

    public final DownloadManager.OnFileDownloadListener listener;
    public final String fileName;
    public final String fileurl;
    public File dbFile;
    public final String mParentDirPath;


    /**
     * The folder is parent joined to dirName with a slash, and the file name is whatever follows
     * the URL's last slash. A URL ending in /files/quran_db.zip gives quran_db.zip, and one with
     * no slash gives the whole URL, since lastIndexOf returns -1.
     */
    public DownloadFileAsync(String url,String parent, String dirName, String ext,
                             DownloadManager.OnFileDownloadListener listener) {

        this.listener = listener;
        this.fileurl = url;
        mParentDirPath = parent+"/"+dirName;

        fileName = url.substring(url.lastIndexOf("/") + 1);

    }

    @Override
    public final Boolean doInBackground(String... args) {
        int count;
        try {
            // getConnection has already read the response code, which opens the connection, so
            // connect() adds nothing and the check below sees the reply after any redirects.
            HttpURLConnection connection = getConnection(fileurl);
            URL url = connection.getURL();
            connection.connect();

            // Check for a successful response.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new FileNotFoundException("No file to download. Server replied HTTP code: "
                        + connection.getResponseCode());
            }

            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());

            File dirPath = new File(mParentDirPath);
            if (!dirPath.exists())
                dirPath.mkdirs();

            // Bytes go to a file named temp first. onPostExecute renames it only after a
            // successful run, so a partial download does not take the archive's name.
            dbFile = new File(dirPath, "temp");
            FileOutputStream output = new FileOutputStream(dbFile);

            byte[] data = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per 1024-byte chunk. Returning here leaves temp on
                // disk, and AsyncTask then calls onCancelled rather than onPostExecute.
                if (isCancelled()) {
                    input.close();
                    output.close();
                    return null;
                }

                // total is a long, so total * 100 stays in long arithmetic. With 512000 of 2048000
                // bytes read, the published value is 25.
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / fileLength));

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // n labels which of two downloads this is: a URL ending in quran_db.zip shows 1/2 in the
        // title, and any other URL shows 2/2.
        int n = 1;
        if(fileurl.endsWith("quran_db.zip"))
            n = 1;
        else n = 2;
        if (listener != null) {
            // The listener must be a QuranReadingActivity; any other implementation fails this
            // cast.
            QuranReadingActivity activity = (QuranReadingActivity) listener;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(R.layout.progress_dialog);
            builder.setTitle(activity.getString(R.string.downloading) + " " + n + "/2");
            builder.setMessage(activity.getString(R.string.loading_db_message));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.cancel), new QuranReadingActivity.FinishClickListener(activity));
            // While the activity is finishing, no dialog is shown and the progress views are not
            // looked up, so onProgressUpdate checks each view for null before using it.
            if (!activity.isFinishing()) {
                (activity.dialog = builder.create()).show();
                activity.textProgress = activity.dialog.findViewById(R.id.tv_progress);
                activity.textTotal = activity.dialog.findViewById(R.id.tv_total);
                activity.progressBar = activity.dialog.findViewById(R.id.progress);
            }
        }

    }

    @Override
    public final void onProgressUpdate(String... values) {
        if (listener != null) {
            // values[0] is the percentage string from doInBackground. Locale.ENGLISH keeps the
            // digits in ASCII whatever the device locale.
            int progress = Integer.parseInt(values[0]);
            QuranReadingActivity activity = (QuranReadingActivity) listener;
            if (activity.textProgress != null) {
                activity.textProgress.setText(String.format(Locale.ENGLISH, "%d", progress) + "%");
            }
            if (activity.textTotal != null) {
                activity.textTotal.setText(activity.getString(R.string.download_total, progress));
            }
            if (activity.progressBar != null) {
                activity.progressBar.setProgress(progress);
            }
        }

    }

    @Override
    public final void onPostExecute(Boolean result) {

        if (listener != null) {
            if (result) {
                File sumFile = new File(mParentDirPath, fileName);
                dbFile.renameTo(sumFile);

                // Any exception here (a path outside the folder, a broken archive) takes the
                // failure path below instead of the restart.
                try {
                    String canonicalPath = sumFile.getCanonicalPath();
                    if (!canonicalPath.startsWith(mParentDirPath)) {
                        throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                    }
                    DecompressFast.decompress(mParentDirPath+"/"+fileName, mParentDirPath);
                    QuranReadingActivity activity = (QuranReadingActivity) listener;
                    if (activity.dialog != null) {
                        activity.dialog.dismiss();
                    }
                    // Restart the activity so it opens with the downloaded files.
                    activity.finish();
                    activity.startActivity(activity.getIntent());
                }catch (Exception e){
                    // Re-entering with false reuses the failure branch. That branch does not call
                    // onPostExecute again, so this goes at most one level deep.
                    onPostExecute(false);
                }

            } else {
                QuranReadingActivity activity = (QuranReadingActivity) listener;
                // App.isConnected chooses the dialog: without a connection the user is asked to
                // reconnect, otherwise a download-failed dialog appears.
                if (!App.isConnected(activity)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.network_problem));
                    builder.setMessage(R.string.connect_restart);
                    builder.setPositiveButton(R.string.Ok, new QuranReadingActivity.FinishClickListener(activity));
                    builder.setCancelable(false);
                    try {
                        builder.show();
                    } catch (Exception ignored) {
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.download_failed));
                    builder.setMessage(R.string.download_error);
                    builder.setPositiveButton(R.string.Ok, new QuranReadingActivity.FinishClickListener(activity));
                    builder.setNegativeButton(R.string.exit, new QuranReadingActivity.FinishClickListener(activity));
                    builder.setCancelable(false);
                    try {
                        builder.show();
                    } catch (Exception ignored) {
                    }
                }
                // After the error dialog, the progress dialog is dismissed and a Snackbar is shown
                // on mContentView, but only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    if (activity.dialog != null) {
                        activity.dialog.dismiss();
                    }
                    View contentView = activity.mContentView;
                    Snackbar.make(contentView, R.string.download_error, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens a GET connection and reads its status. For 301, 302, 303 or 307 it recurses on the
     * Location header, one call per hop, and returns the first connection whose reply is not one
     * of these. 307 is written as a number because HttpURLConnection has no constant for it.
     */
    public static HttpURLConnection getConnection(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");

        int status = conn.getResponseCode();
        boolean redirect = status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER ||
                status == 307);
        if (redirect) {
            // get redirect url from "location" header field
            String newUrl = conn.getHeaderField("Location");
            System.out.println("Redirect to URL : " + newUrl);
            conn = getConnection(newUrl);
        }
        return conn;
    }

    public static final class DecompressFast {

        @SuppressWarnings("all")
        public static void decompress(String zipFile, String location) throws Exception {
            // Building DownloadManager.DecompressFast creates the target folder. The slash added
            // to location makes _location a prefix that entry names are appended to.
            DownloadManager.DecompressFast decompressFast = new DownloadManager.DecompressFast(zipFile, location+"/");
            try {
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    // Each entry's canonical path must start with _location, or an exception stops
                    // the extraction. For location /a/b and entry x.db, the path /a/b/x.db passes.
                    String canonicalPath = new File(decompressFast._location, ze.getName()).getCanonicalPath();
                    if (!canonicalPath.startsWith(decompressFast._location)) {
                        throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                    }
                    if (ze.isDirectory()) {
                        decompressFast._dirChecker(ze.getName());
                    } else {
                        // A file entry is written to _location plus its name, so its folder must
                        // already exist, either as _location itself or from an earlier directory
                        // entry.
                        FileOutputStream fout = new FileOutputStream(decompressFast._location + ze.getName());
                        BufferedOutputStream bufout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = zin.read(buffer)) != -1) {
                            bufout.write(buffer, 0, read);
                        }
                        bufout.close();
                        zin.closeEntry();
                        fout.close();
                    }

                }
                zin.close();
                // The archive is deleted only after every entry has been extracted. On any error
                // it stays on disk, and the error goes to the caller.
                new File(decompressFast._zipFile).delete();
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
