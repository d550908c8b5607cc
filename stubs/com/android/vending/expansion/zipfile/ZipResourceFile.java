/*
 * Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile), which no
 * package registry serves. It reads the zip's central directory itself, so that stored entries can
 * be handed out as file descriptors at their data offsets, and entries can be streamed and
 * checked against their CRCs.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZipResourceFile {

    /** One entry of the central directory; mOffset is where its data starts in mFile. */
    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final int mMethod;
        public final long mCRC32;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mOffset;

        ZipEntryRO(File file, String fileName, int method, long crc32, long compressedLength,
                   long uncompressedLength, long offset) {
            mFile = file;
            mFileName = fileName;
            mMethod = method;
            mCRC32 = crc32;
            mCompressedLength = compressedLength;
            mUncompressedLength = uncompressedLength;
            mOffset = offset;
        }
    }

    private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds the entries of another zip; an entry of the same name replaces the earlier one. */
    public void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            // The end record is 22 bytes plus a comment of at most 65535 bytes.
            int scan = (int) Math.min(f.length(), 22 + 65535);
            byte[] tail = new byte[scan];
            f.seek(f.length() - scan);
            f.readFully(tail);
            ByteBuffer end = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = scan - 22;
            while (eocd >= 0 && end.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            if (eocd < 0) {
                throw new IOException("Not a zip file: " + zipFileName);
            }
            int count = end.getShort(eocd + 10) & 0xffff;
            byte[] directory = new byte[end.getInt(eocd + 12)];
            f.seek(end.getInt(eocd + 16) & 0xffffffffL);
            f.readFully(directory);
            ByteBuffer cd = ByteBuffer.wrap(directory).order(ByteOrder.LITTLE_ENDIAN);
            byte[] local = new byte[30];
            ByteBuffer lh = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
            int p = 0;
            for (int i = 0; i < count; i++) {
                if (cd.getInt(p) != 0x02014b50) {
                    throw new IOException("Bad central directory in " + zipFileName);
                }
                int nameLength = cd.getShort(p + 28) & 0xffff;
                String name = new String(directory, p + 46, nameLength, StandardCharsets.UTF_8);
                long localOffset = cd.getInt(p + 42) & 0xffffffffL;
                // The data follows the local header, whose name and extra field lengths may
                // differ from the central directory's.
                f.seek(localOffset);
                f.readFully(local);
                long dataOffset = localOffset + 30 + (lh.getShort(26) & 0xffff) + (lh.getShort(28) & 0xffff);
                mEntries.put(name, new ZipEntryRO(file, name, cd.getShort(p + 10) & 0xffff,
                        cd.getInt(p + 16) & 0xffffffffL, cd.getInt(p + 20) & 0xffffffffL,
                        cd.getInt(p + 24) & 0xffffffffL, dataOffset));
                p += 46 + nameLength + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[0]);
    }

    /** Only stored (uncompressed) entries can be read in place; others give null. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null || entry.mMethod != 0) {
            return null;
        }
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY),
                    entry.mOffset, entry.mUncompressedLength);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The entry's uncompressed bytes, or null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        final ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        FileInputStream file = new FileInputStream(entry.mFile);
        file.getChannel().position(entry.mOffset);
        InputStream data = new FilterInputStream(file) {
            long left = entry.mCompressedLength;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int n = super.read(b, off, (int) Math.min(len, left));
                if (n > 0) {
                    left -= n;
                }
                return n;
            }
        };
        return entry.mMethod == 0 ? data : new InflaterInputStream(data, new Inflater(true));
    }
}
