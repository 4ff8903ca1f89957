/*
 * Shared JUnit setup for Robolectric tests of the board manager. Before each test it starts the
 * location service and points the three URL settings at it, installs an API key in the manifest
 * meta-data, and clears the static webServiceKey. It then builds a fresh map and manager and
 * registers one Recorder for four listener kinds; after each test the current service is stopped.
 * Tests move the camera with stop and then wait with await, awaitEvent or settle, which drain the
 * main looper so callbacks posted there reach the Recorder. The Recorder turns each callback into
 * a short string in events and keeps the latest payloads in fields for assertions.
 */
package com.tencent.recommendspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.RecommendSpotInfo;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubModel;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservice.LocationWebService;

/**
 * Plays the map app: the web service stand-in, the app's API key, the manager on a stand-in map,
 * and one recorder registered as every listener, writing what it hears into events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Fixed coordinates shared by the tests; NEAR_SPOTS and IN_STATION are the same points
     * ExampleApp stops at.
     */
    static final LatLng NEAR_SPOTS = new LatLng(39.9801, 116.3001);
    static final LatLng IN_STATION = new LatLng(39.9941, 116.3152);
    static final LatLng IN_AIRPORT = new LatLng(40.0013, 116.3351);

    /**
     * Replaced whenever startService runs; stopService stops whichever instance is current.
     */
    protected LocationWebService service;
    protected Application app;
    protected TencentMap map;
    protected TMMRecommendedBoardManager manager;
    /**
     * Ordered log of callbacks as strings such as spots:A;B;, hub:name or subFail:code. Nothing
     * here clears it, so it collects every callback of one test.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * The latest payloads from their callbacks; each stays null until its callback first fires in
     * a test.
     */
    protected List<TMMRecommendSpotBean.BoardingPointBean> spots;
    protected TMMTraHubBean.TraObjBean.DetailBean.TraHubBean hub;
    protected TMMSubTraHubBean.DataBeanX subHub;
    protected RecommendSpotInfo attached;
    protected final Recorder recorder = new Recorder();

    @Before
    public void startApp() throws Exception {
        // Starts with no secret key. A test that needs one calls startService again, which stops
        // this service first.
        startService(null);
        app = RuntimeEnvironment.getApplication();
        // Must follow the line above, because setMetaData reads app's package name and would throw
        // on a null app.
        setMetaData("com.tencent.map.recospot.api_key", "app-key");
        TMMRecommendedBoardManager.mContext = app;
        // Both static fields are set before each test builds its new manager, so the key comes
        // only from meta-data unless a test sets it.
        TMMRecommendedBoardManager.webServiceKey = null;
        map = new TencentMap(1080, 1920, new CameraPosition(NEAR_SPOTS, 17));
        manager = new TMMRecommendedBoardManager(map);
        manager.isOpen(true);
        manager.registerRecommendSpotListener(recorder);
        manager.registerTraHubListener(recorder);
        manager.registerSubHubListener(recorder);
        manager.setOnAttachRecommendSpotListener(recorder);
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected void startService(String secretKey) throws Exception {
        // Stops the previous service so only one runs at a time. The URLs below then switch to the
        // new one's addresses.
        if (service != null) service.stop();
        service = new LocationWebService(new File("stubs/service/location-data.json"), secretKey);
        MapApiUrls.tppSearchUrl = service.url("/ws/tpp/v1/search");
        MapApiUrls.tlsSearchUrl = service.url("/ws/tls/v1/tpp/search");
        MapApiUrls.fencesUrl = service.url("/ws/tls/v1/tpp/fences");
    }

    /** A server on this machine that answers every request with body. */
    protected HttpServer answering(String body) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at the root, so every path and method gets the same 200 answer.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        // Returned already running; the caller has to stop it, since nothing in @After does.
        return server;
    }

    /** Replaces the app manifest's meta-data with the given key/value pairs. */
    protected void setMetaData(String... pairs) {
        Bundle metaData = new Bundle();
        // Reads the arguments two at a time. For example, ("a","1","b","2") gives two entries,
        // while an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) metaData.putString(pairs[i], pairs[i + 1]);
        // Replaces the whole bundle, so any key not passed in is gone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** The user lets the map rest at target; the app forwards both camera events. */
    protected void stop(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLng(target));
        // The events carry this zoom, while the map itself keeps its old zoom, so the manager can
        // see a zoom the map does not have.
        CameraPosition position = new CameraPosition(target, zoom);
        manager.onCamerChangeListener(position);
        // Unlike ExampleApp's stop, this does not wait; the caller follows it with await,
        // awaitEvent or settle.
        manager.onCameraChangeFinish(position);
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; events: " + events);
            // Each round advances the looper's clock 10 ms and runs what falls due, then sleeps 5
            // ms of real time so network threads can post answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    protected void awaitEvent(String event) throws InterruptedException {
        // Exact string match; for example, a null hub is awaited as hub:null.
        await(() -> events.contains(event));
    }

    /** Lets any request in flight come back. */
    protected void settle() throws InterruptedException {
        // Fixed 300 ms with no condition, for checking that a late callback lands or that none
        // does.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Also implements InnerTraHubListener, which startApp does not register; its three methods log
     * model:, bean: and innerFail: only when a test wires them itself.
     */
    protected class Recorder implements TMMRBDataManager.TMMRecommendedBoardListener, TMMRBDataManager.TMMTransportationHubListener,
            TMMRBDataManager.TMMSubHubListener, TMMRBDataManager.TMMRecommendSpotListener, TMMRBDataManager.InnerTraHubListener {
        public void onRecommendspotSuc(List<TMMRecommendSpotBean.BoardingPointBean> list) {
            spots = list;
            StringBuilder titles = new StringBuilder("spots:");
            // Appends each title followed by a semicolon: titles A and B give spots:A;B;, and an
            // empty list gives spots: alone.
            for (TMMRecommendSpotBean.BoardingPointBean spot : list) titles.append(spot.getTitle()).append(';');
            events.add(titles.toString());
        }

        public void onRecommendspotFail(int errcode, String errMessage) {
            events.add("spotsFail:" + errcode);
        }

        public void onSubTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean) {
            hub = traHubBean;
            // A null hub is stored and logged as hub:null.
            events.add("hub:" + (traHubBean == null ? null : traHubBean.getName()));
        }

        public void onFail(int errorCode, String errMessage) {
            events.add("hubFail:" + errorCode);
        }

        public void onSubHubSuc(TMMSubTraHubBean.DataBeanX data) {
            subHub = data;
            // Calls getDetail() without a check, so a result without a detail throws
            // NullPointerException inside the callback.
            events.add("sub:" + data.getDetail().getName());
        }

        public void onSubHubFail(int code, String errMsg) {
            events.add("subFail:" + code);
        }

        public void onAttachRecommendSpot(RecommendSpotInfo info) {
            attached = info;
            events.add("attach:" + info.getTitle());
        }

        public void onMovedInTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean) {
            events.add("in:" + traHubBean.getName());
        }

        public void onMovedOutTraHub() {
            events.add("out");
        }

        public void attachedRecommendSpotFailed(int errcode) {
            events.add("attachFail:" + errcode);
        }

        public void onTraHubModel(TMMTraHubModel model) {
            events.add("model:" + model.getTitle());
        }

        public void onTraHubBean(TMMTraHubBean hubBean) {
            // Logs the hit flag, for example bean:1; the chain throws if data or detail is null.
            events.add("bean:" + hubBean.getData().getDetail().getHit_hub_of_traffic());
        }

        public void onTraHubFail(int errCode, String errMsg) {
            events.add("innerFail:" + errCode);
        }
    }
}
