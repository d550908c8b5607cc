/*
 * Plain holder shared by the loaders and DuaGroupActivity; only fav can change after construction,
 * through setFav when a bookmark is toggled.
 */
package com.allevia.quran.hisnul_muslim_english.model;

/**
 * A dua, or a dua group (then only the id, which is the group's, and the title are set).
 */
public class Dua {

    private final int id;
    private String title;
    private boolean fav;
    private String arDua;
    private String enTranslation;
    private String enReference;

    /**
     * Leaves title null, so getTitle means nothing for a single dua.
     */
    public Dua(int id, boolean fav, String arDua, String enTranslation, String enReference) {
        this.id = id;
        this.fav = fav;
        this.arDua = arDua;
        this.enTranslation = enTranslation;
        this.enReference = enReference;
    }

    /**
     * Leaves fav false and the three dua texts null, so only getId and getTitle carry meaning for
     * a group.
     */
    public Dua(int groupId, String enTitle) {
        this.id = groupId;
        this.title = enTitle;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public String getArDua() {
        return arDua;
    }

    public String getEnTranslation() {
        return enTranslation;
    }

    public String getEnReference() {
        return enReference;
    }
}
