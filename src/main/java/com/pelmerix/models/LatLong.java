/*
 * A coordinate pair held as primitive floats, so both default to 0 rather than null; a float keeps
 * about seven significant digits.
 */
package com.pelmerix.models;

public class LatLong {
    private float latitude;
    private float longitude;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
