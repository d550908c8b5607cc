/*
 * Builds the online player's playlist by turning each AuthorClass returned by
 * LnaguageClass.GuranAya into a map with two keys.
 */
package com.allevia.quran;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The online player's playlist: the same items, in the same order, as the reciter's sura list.
 */
public class SongsManager {

    public SongsManager(int mode) {
    }

    /**
     * One map per sura: "songPath" is the local mp3 when downloaded, else its stream URL;
     * "songTitle" is the sura's Arabic name.
     */
    public ArrayList<HashMap<String, String>> getPlayList(Context ctx, String recitesServer, String suralist, String sdPath, String webLink) {
        ArrayList<HashMap<String, String>> songs = new ArrayList<>();
        // All five arguments go straight to GuranAya, a fresh LnaguageClass is made per call, and
        // an empty result gives an empty list.
        for (AuthorClass item : new LnaguageClass().GuranAya(ctx, recitesServer, suralist, sdPath, webLink)) {
            HashMap<String, String> song = new HashMap<>();
            song.put("songPath", item.ImgUrl);
            song.put("songTitle", item.arabicName);
            songs.add(song);
        }
        return songs;
    }
}
