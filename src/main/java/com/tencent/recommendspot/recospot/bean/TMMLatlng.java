package com.tencent.recommendspot.recospot.bean;

/**
 * Request location. toString gives "lat,lng", the text the web service reads as location.
 */
public class TMMLatlng {
    private double lat;
    private double lng;

    public TMMLatlng() {
    }

    public TMMLatlng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
