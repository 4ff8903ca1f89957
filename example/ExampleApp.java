/*
 * Runs one scripted session of a map app under Robolectric against a location web service loaded
 * from a JSON data file. It points MapApiUrls at that service, puts an API key into the app's
 * meta-data, builds a board manager on a 1080 by 1920 map, and registers four listeners that print
 * every callback they get. It then stops the camera near spots, stops it again inside a station,
 * asks for one sub-hub by id, and clicks the last marker. After each step it prints the markers
 * and the first polygon. Each step waits a fixed second while draining the main looper, so
 * callbacks posted there are printed before the next step starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.recommendspot.TMMRBDataManager;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.RecommendSpotInfo;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubModel;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import webservice.LocationWebService;

/**
 * The example: plays a map app and its user against the location web service stand-in, under
 * Robolectric as the Android host. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleApp {
    /**
     * The manager and the printouts share this map. The camera starts at zoom 17; stop() moves it,
     * and printMarkers() reads the markers and polygons the manager left on it.
     */
    private final TencentMap map = new TencentMap(1080, 1920, new CameraPosition(new LatLng(39.98, 116.30), 17));
    /**
     * Assigned in run() only after the context and meta-data are in place; stop() uses it, so
     * stop() must not be called before that.
     */
    private TMMRecommendedBoardManager manager;

    @Test
    public void run() throws Exception {
        // A null second argument starts the service without a secret key, as
        // AppTestBase.startService(null) does.
        LocationWebService service = new LocationWebService(new File("stubs/service/location-data.json"), null);
        // All three addresses are reassigned before the manager exists, so each request it makes
        // uses the service's addresses instead of the defaults.
        MapApiUrls.tppSearchUrl = service.url("/ws/tpp/v1/search");
        MapApiUrls.tlsSearchUrl = service.url("/ws/tls/v1/tpp/search");
        MapApiUrls.fencesUrl = service.url("/ws/tls/v1/tpp/fences");

        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.tencent.map.recospot.api_key", "example-key");
        // Robolectric's package-manager shadow exposes the mutable package info. The whole
        // meta-data bundle is replaced, so afterwards it holds only this one key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // This is a static field, set before the constructor runs so the context is already in
        // place when the manager is built on the next line.
        TMMRecommendedBoardManager.mContext = app;
        manager = new TMMRecommendedBoardManager(map);
        manager.registerRecommendSpotListener(new TMMRBDataManager.TMMRecommendedBoardListener() {
            // Prints each point's title, coordinate, distance and score in list order; an empty
            // list prints nothing.
            public void onRecommendspotSuc(List<TMMRecommendSpotBean.BoardingPointBean> list) {
                for (TMMRecommendSpotBean.BoardingPointBean spot : list) {
                    System.out.println("  spot: " + spot.getTitle() + " at " + spot.getLocation().getLat() + "," + spot.getLocation().getLng()
                            + ", " + spot.getDistance() + " m, score " + spot.getScore());
                }
            }

            public void onRecommendspotFail(int errcode, String errMessage) {
                System.out.println("  spots failed: " + errcode + " " + errMessage);
            }
        });
        manager.registerTraHubListener(new TMMRBDataManager.TMMTransportationHubListener() {
            public void onSubTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean hub) {
                // A null hub is printed as none and returns before any of its fields is read.
                if (hub == null) {
                    System.out.println("  hub: none");
                    return;
                }
                System.out.println("  hub: " + hub.getName());
                // Lists every sub-fence first, then the hit sub-fences with their point counts.
                for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.SubFenceBean fence : hub.getSub_fence()) {
                    System.out.println("    sub-fence " + fence.getId() + ": " + fence.getName());
                }
                for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean fence : hub.getHit_sub_fence()) {
                    System.out.println("    hit sub-fence " + fence.getName() + " with " + fence.getData().size() + " spots");
                }
            }

            public void onFail(int errorCode, String errMessage) {
                System.out.println("  hub failed: " + errorCode + " " + errMessage);
            }
        });
        manager.registerSubHubListener(new TMMRBDataManager.TMMSubHubListener() {
            public void onSubHubSuc(TMMSubTraHubBean.DataBeanX data) {
                System.out.println("  sub-hub: " + data.getDetail().getName());
                for (TMMSubTraHubBean.DataBeanX.DetailBean.DataBean spot : data.getDetail().getData()) {
                    System.out.println("    spot: " + spot.getTitle() + ", " + spot.getDistance() + " m");
                }
            }

            public void onSubHubFail(int code, String errMsg) {
                System.out.println("  sub-hub failed: " + code + " " + errMsg);
            }
        });
        manager.setOnAttachRecommendSpotListener(new TMMRBDataManager.TMMRecommendSpotListener() {
            public void onAttachRecommendSpot(RecommendSpotInfo info) {
                System.out.println("  absorbed to: " + info.getTitle() + " at " + info.getLatLng());
            }

            public void onMovedInTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean hub) {
                System.out.println("  moved into hub: " + hub.getName());
            }

            public void onMovedOutTraHub() {
                System.out.println("  moved out of the hub");
            }

            public void attachedRecommendSpotFailed(int errcode) {
                System.out.println("  absorb failed: " + errcode);
            }
        });

        System.out.println("Camera stop near spots at 39.9801,116.3001, zoom 17");
        // Each stop moves the camera, forwards both camera events and waits a second; the markers
        // are printed only after that wait.
        stop(new LatLng(39.9801, 116.3001));
        printMarkers();

        System.out.println("Camera stop inside Central Station at 39.9941,116.3152");
        stop(new LatLng(39.9941, 116.3152));
        printMarkers();

        System.out.println("Sub-hub f-south");
        // Asks for one sub-area by its id. The answer reaches the sub-hub listener during the
        // wait, and any marker changes show in the printout after it.
        manager.getSubHubDataById("f-south");
        waitForNetwork();
        printMarkers();

        // Takes the last marker; with no markers, get(-1) throws IndexOutOfBoundsException. Its
        // tag must be a PointLeftTopAndRightBottom, or the cast on the next line fails.
        Marker marker = map.getMarkers().get(map.getMarkers().size() - 1);
        System.out.println("Click on the marker " + ((PointLeftTopAndRightBottom) marker.getTag()).title);
        // Simulates the user's tap. The camera target printed next shows where the click left the
        // camera.
        map.clickMarker(marker);
        System.out.println("  camera now at " + map.getCameraPosition().target);
        service.stop();
    }

    /** The user lets the map come to rest at a point; the app forwards the camera events. */
    private void stop(LatLng target) {
        // The map's camera is moved first, so getCameraPosition() below returns the new target
        // with the zoom left unchanged.
        map.moveCamera(CameraUpdateFactory.newLatLng(target));
        // Both events carry the same position: the change event first, then the finish event.
        manager.onCamerChangeListener(map.getCameraPosition());
        manager.onCameraChangeFinish(map.getCameraPosition());
        waitForNetwork();
    }

    private void waitForNetwork() {
        // This is a fixed one-second window, not a condition: it returns after a second whether or
        // not any answer arrived.
        long until = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < until) {
            // Runs every task queued on the main looper, so callbacks posted there run on this
            // thread. The yield gives other threads room to deliver their answers.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private void printMarkers() {
        for (Marker marker : map.getMarkers()) {
            // Every marker must carry a PointLeftTopAndRightBottom tag; any other tag type throws
            // ClassCastException here.
            PointLeftTopAndRightBottom spot = (PointLeftTopAndRightBottom) marker.getTag();
            System.out.println("  marker: " + spot.title + " at " + marker.getPosition() + ", icon "
                    + marker.getIcon().getBitmap().getWidth() + "x" + marker.getIcon().getBitmap().getHeight() + " px");
        }
        // Only the first polygon's point count is printed, and nothing is printed when the map has
        // no polygons.
        if (!map.getPolygons().isEmpty()) System.out.println("  polygon with " + map.getPolygons().get(0).getPoints().size() + " points");
    }
}
