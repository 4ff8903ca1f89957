// Stand-in for the map SDK's TencentMap (the real SDK is not served by any registry): no
// rendering; it keeps the camera, markers and polygons that the library adds, so that an app or a
// test can read them back.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    final int width;
    final int height;
    float centerX = 0.5f;
    float centerY = 0.5f;
    private CameraPosition camera;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    /**
     * @param width  screen width in pixels
     * @param height screen height in pixels
     * @param camera starting camera
     */
    public TencentMap(int width, int height, CameraPosition camera) {
        this.width = width;
        this.height = height;
        this.camera = camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Where the camera target sits on the screen, as fractions of its width and height. */
    public void setCameraCenterProportion(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    /** The user's gesture: the camera jumps to the update's target at the same zoom. */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, camera.zoom);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The user's tap on a marker. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Markers and polygons now on the map. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public boolean isDestroyed() {
        return false;
    }

    public Projection getProjection() {
        return projection;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
