// Stand-in for the map SDK's Polygon: stays in the map's list until removed.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Polygon {
    private final List<Polygon> onMap;
    private final PolygonOptions options;

    public Polygon(List<Polygon> onMap, PolygonOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    /** Ray casting over the options' points, latitude as y and longitude as x. */
    public boolean contains(LatLng p) {
        List<LatLng> pts = options.points;
        boolean inside = false;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            LatLng a = pts.get(i), b = pts.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void remove() {
        onMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }
}
