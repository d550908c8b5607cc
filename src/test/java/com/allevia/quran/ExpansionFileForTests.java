/*
 * Builds the zip in memory with ZipOutputStream, changes the central directory offset in its end
 * record, and writes the entries at the start of the file and the directory at its end, so the
 * file is exactly SIZE bytes long. obb also registers a folder under the app's files directory as
 * external storage before resolving getObbDir. The static block replaces the JVM-wide
 * ProxySelector as soon as the class loads, so it holds for every test that runs afterwards in
 * that JVM.
 */
package com.allevia.quran;

import android.content.Context;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data: the expansion file main.8.&lt;package&gt;.obb, a zip of stored small mp3 entries
 * 001.mp3 .. 114.mp3 padded to the exact size that the app checks. The padding is a gap between
 * the entries and the central directory, so the file is sparse and quick to write.
 */
public final class ExpansionFileForTests {
    /**
     * The total file length; the directory is placed so that the file ends exactly here.
     */
    public static final long SIZE = 160248370L;
    /**
     * Duration in milliseconds that every shadowed MediaPlayer source reports; tests move the
     * clock on by this much to finish one sura.
     */
    public static final int SURA_MS = 300;

    static {
        // The ad carousel reports to a remote address: every connection that does not stay on this
        // machine goes through a proxy here where nothing listens, so it fails.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
    }

    /** Where the app looks for the file: the OBB folder on the external storage, as on a device. */
    public static File obb(Context context) {
        ShadowEnvironment.addExternalDir(new File(context.getFilesDir(), "sdcard").getPath());
        return new File(context.getObbDir(), "main.8." + context.getPackageName() + ".obb");
    }

    /** Writes the file into the OBB folder; a damaged one has one byte of 002.mp3 changed. */
    public static File make(Context context, boolean damaged) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= 114; i++) {
                byte[] mp3 = String.format("ID3 sura %03d", i).getBytes("US-ASCII");
                ZipEntry entry = new ZipEntry(String.format("%03d.mp3", i));
                // STORED keeps the bytes uncompressed, so changing one byte of the array later
                // changes the entry's data directly. ZipOutputStream needs the size and CRC of a
                // stored entry before putNextEntry.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(mp3.length);
                CRC32 crc = new CRC32();
                crc.update(mp3);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(mp3);
                zip.closeEntry();
            }
        }
        byte[] zip = bytes.toByteArray();
        ByteBuffer end = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The zip has no archive comment, so the end-of-central-directory record is its last 22
        // bytes, and the field at offset 16 holds the offset where the directory starts.
        int eocd = zip.length - 22;
        int directoryOffset = end.getInt(eocd + 16);
        // The directory keeps its length but moves so that it ends at SIZE: a 20,000-byte zip
        // whose directory starts at 10,000 gets the directory at SIZE minus 10,000.
        long movedOffset = SIZE - (zip.length - directoryOffset);
        end.putInt(eocd + 16, (int) movedOffset);
        if (damaged) {
            // Offset 11 is the final '2' of "ID3 sura 002". The entry's CRC still matches the old
            // bytes, so a check of that entry fails.
            zip[new String(zip, "US-ASCII").indexOf("ID3 sura 002") + 11] = 'X';
        }
        File file = obb(context);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncating first clears any earlier file; the seek past the end then leaves the gap
            // unwritten while the second write extends the file to SIZE.
            out.setLength(0);
            out.write(zip, 0, directoryOffset);
            out.seek(movedOffset);
            out.write(zip, directoryOffset, zip.length - directoryOffset);
        }
        // MediaPlayer is given each entry as (file descriptor, offset, length) of the zip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SURA_MS, 0));
        return file;
    }
}
