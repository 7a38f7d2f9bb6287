/*
 * Holds the partner fields parsed from a couple reply. The coordinates are boxed Double, so an
 * unset value stays null rather than 0.0. Call hasLocation before unboxing getLatitude,
 * getLongitude or getAccuracy, because unboxing null throws a NullPointerException.
 */
package com.alrania.trustmateapp.data.api;

/**
 * The partner's profile and last known location.
 */
public class CoupleDetail {

    private String name;
    private String gender;
    private String photo;
    private String birthday;
    private String updatedAt;
    private Double latitude;
    private Double longitude;
    private Double accuracy;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    /**
     * False while the partner has shared no location, when latitude, longitude or accuracy is unset.
     */
    public boolean hasLocation() {
        return latitude != null && longitude != null && accuracy != null;
    }
}
