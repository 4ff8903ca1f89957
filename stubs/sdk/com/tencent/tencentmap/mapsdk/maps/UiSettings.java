// Stand-in for the map SDK's UiSettings: the stand-in map has no gestures to configure.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    public void setGestureScaleByMapCenter(boolean byCenter) {
    }
}
