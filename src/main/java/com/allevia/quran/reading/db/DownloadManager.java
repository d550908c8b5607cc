/*
 * Helpers for downloaded files. getImageBitmap decodes an image file through the content resolver.
 * DecompressFast holds an archive path and a target folder and creates folders under it for the
 * extractor in DownloadFileAsync. OnFileDownloadListener types the listener that DownloadFileAsync
 * receives.
 */
package com.allevia.quran.reading.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public final class DownloadManager {

    /**
     * @param context the context
     * @param fileName the absolute path of the image file
     * @return Bitmap
     */
    public static Bitmap getImageBitmap(Context context, String fileName) {

        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        try {
            parcelFileDescriptor = context
                    .getContentResolver()
                    .openFileDescriptor(Uri.fromFile(new File(fileName)), "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor
                    .getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            bitmap = image;

        } catch (Exception e) {
        }

        finally {
            // Any failure above is swallowed and leaves bitmap null, so callers must handle a null
            // result. This close also runs after the close in the try block.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    public final static class DecompressFast  {
        public final String _zipFile;
        public final String _location;

        public DecompressFast(String zipFile, String location) {
            _zipFile = zipFile;
            _location = location;

            _dirChecker("");
        }

        /**
         * Appends dir to _location with no separator, so _location must end with one. mkdirs also
         * creates any missing parent folders.
         */
        public final void _dirChecker(String dir) {
            File f = new File(_location + dir);

            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }

    /**
     * Declares no methods; DownloadFileAsync casts its listener to QuranReadingActivity.
     */
    public interface OnFileDownloadListener {
    }
}
