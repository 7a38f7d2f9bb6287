/*
 * An immutable snapshot of the cached partner profile. Its six fields follow the profile table's
 * column order, which CoupleDataManager relies on when it builds a profile from a cursor by index.
 * getProfile returns one with every field null when nothing is stored, so a null getName means no
 * profile is cached.
 */
package com.alrania.trustmateapp.data.local;

/**
 * The partner's profile as cached in the local database.
 */
public class CoupleProfile {

    private final String name;
    private final String mateId;
    private final String gender;
    private final String photo;
    private final String thumbnail;
    private final String birthday;

    public CoupleProfile(String name, String mateId, String gender, String photo, String thumbnail, String birthday) {
        this.name = name;
        this.mateId = mateId;
        this.gender = gender;
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public String getMateId() {
        return mateId;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBirthday() {
        return birthday;
    }
}
