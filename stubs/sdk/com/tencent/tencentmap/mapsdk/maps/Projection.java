// Stand-in for the map SDK's Projection: Web Mercator at the map's current camera zoom
// (256 * 2^zoom pixels around the world), the camera target at the map's centre proportion.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Projection {
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (mercatorX(latLng) - mercatorX(camera.target)) * world + map.centerX * map.width;
        double y = (mercatorY(latLng) - mercatorY(camera.target)) * world + map.centerY * map.height;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
