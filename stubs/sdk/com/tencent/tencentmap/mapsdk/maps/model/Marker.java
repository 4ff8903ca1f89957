// Stand-in for the map SDK's Marker: stays in the map's list until removed.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> onMap;
    private final MarkerOptions options;
    private Object tag;

    public Marker(List<Marker> onMap, MarkerOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    /**
     * An empty body in this stub, so the call changes nothing; in the map SDK it turns the
     * marker's info window on or off.
     */
    public void setInfoWindowEnable(boolean enable) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
