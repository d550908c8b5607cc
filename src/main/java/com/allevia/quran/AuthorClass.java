/*
 * Plain data holder with two constructors that fill different subsets of its public fields. Any
 * field the chosen constructor does not set stays null, or false for isDownloaded.
 */
package com.allevia.quran;

public final class AuthorClass {

     public String iconPath;
     public String RealName;
     public String ServerName;
     public String EnglishName;
     public String EnglishDescription;
     public boolean isDownloaded;
     public String Web_link;
     public String fav;
     public String ImgUrl;

     public String ayaindex;
     public String uIndex;
     public String arabicName;

    /**
     * Sets the naming, link, favorite and image fields. ayaindex, uIndex, arabicName and
     * EnglishDescription stay null, and isDownloaded stays false.
     */
    public AuthorClass(String serverName, String realName, String englishName, String webLink, String fav,  String imgUrl, String iconPath) {
        ServerName = serverName;
        RealName = realName;
        EnglishName = englishName;
        Web_link = webLink;
        this.fav = fav;
        ImgUrl = imgUrl;
        this.iconPath = iconPath;
    }

    /**
     * Sets the index, name, description, download flag and image fields. ServerName, RealName,
     * Web_link, fav and iconPath stay null.
     */
    public AuthorClass(String ayaindex, String uIndex, String arabicName, String englishName, String englishDescription, boolean isDownloaded, String imgUrl) {
        this.ayaindex = ayaindex;
        this.uIndex = uIndex;
        this.arabicName = arabicName;
        this.EnglishName = englishName;
        this.EnglishDescription = englishDescription;
        this.isDownloaded = isDownloaded;
        ImgUrl = imgUrl;
    }
}
