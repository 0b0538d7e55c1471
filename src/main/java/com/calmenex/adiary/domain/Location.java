package com.calmenex.adiary.domain;

import android.location.LocationManager;

/**
 * A place on earth as the diary stores it: degrees in millionths, held as ints, and the accuracy
 * in metres. All zero when no fix is known.
 */
public class Location {

    private int latitude;
    private int longitude;
    private float accuracy;

    public Location() {
    }

    /**
     * The newest last known fix of the enabled providers, or an empty location when there is none.
     */
    public static Location readFrom(LocationManager lm) {
        Location location = new Location();
        android.location.Location best = null;
        for (String provider : lm.getProviders(true)) {
            android.location.Location fix = lm.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime()))
                best = fix;
        }
        if (best != null) {
            location.setLatitude((int) Math.round(best.getLatitude() * 1E6));
            location.setLongitude((int) Math.round(best.getLongitude() * 1E6));
            location.setAccuracy(best.getAccuracy());
        }
        return location;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
