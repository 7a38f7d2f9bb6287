/*
 * An immutable value for one stored location, with all five fields final and set by the
 * constructor. CoupleDataManager writes it as one location row and rebuilds it from the newest
 * row. The constructor's parameter order mirrors the mate_id, date, latitude, longitude and
 * accuracy columns.
 */
package com.alrania.trustmateapp.data.local;

/**
 * A location of the partner, accuracy in whole metres.
 */
public class CoupleLocation {

    private final String mateId;
    private final String date;
    private final double latitude;
    private final double longitude;
    private final int accuracy;

    public CoupleLocation(String mateId, String date, double latitude, double longitude, int accuracy) {
        this.mateId = mateId;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public String getMateId() {
        return mateId;
    }

    public String getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }
}
