/*
 * Holds the expected byte size of each expansion file; xAPKS has a single entry, so checks over it
 * cover one file.
 */
package com.allevia.quran;

/**
 * One APK expansion file of the app, with the exact size that it must have on disk.
 */
public final class XFile {
    /** The app's expansion files: the main file of version 8 (the zip of 001.mp3 .. 114.mp3). */
    public static final XFile[] xAPKS = {new XFile(160248370L)};

    public final long m_fileSize;

    public XFile(long fileSize) {
        m_fileSize = fileSize;
    }
}
