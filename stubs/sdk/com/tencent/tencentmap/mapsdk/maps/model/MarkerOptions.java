// Stand-in for the map SDK's MarkerOptions.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    final LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in draws nothing, so the anchor is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
