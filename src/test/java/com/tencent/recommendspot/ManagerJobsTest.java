/*
 * Drives the recommended-board manager end to end against a local HTTP service and a test map, one
 * test per job: spot search, error codes, signed requests, transport hubs, sub-hubs, default
 * marker drawing, label collisions, absorb failures, repeated camera stops, marker clicks and the
 * on/off switches. Each test acts through a manager call or a camera stop. It then waits for event
 * strings such as "spots:", "hub:", "attach:" or "...Fail:<code>" from the listener callbacks, and
 * checks the recorded beans and the map's markers and polygons. Some tests point the static
 * MapApiUrls fields at a missing path or a throwaway server to force failures. Those URLs, the
 * static zoom level and the manager's config and board option are shared state that tests change
 * partway through.
 */
package com.tencent.recommendspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.TMMLatlng;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The library's jobs as a map app drives them, one test a job, then the rules under them. */
public class ManagerJobsTest extends AppTestBase {

    /**
     * Casts each marker's tag to a laid-out point and collects its title in the map's marker
     * order, so a test can compare what is drawn. A marker tagged with any other type would throw
     * ClassCastException here.
     */
    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(((PointLeftTopAndRightBottom) marker.getTag()).title);
        return titles;
    }

    @Test
    public void recommendedSpotsReachEveryListenerWithTheirFields() throws Exception {
        // Hides transport hubs so this run checks only the spot search and its listener.
        manager.getManagerConfig().isTraHubVisiable(false);
        // limit(2) caps the reply at two spots, so the event lists exactly two titles in reply
        // order, and index 1 below is North Gate.
        manager.getRecommendSpot(manager.getBoardOption().limit(2).latlng(new TMMLatlng(39.9801, 116.3001)));
        awaitEvent("spots:Bus Stop 3;North Gate;");
        // spots holds the list given to the listener. North Gate's fields must match the service's
        // reply exactly, which is why every double is compared with a zero delta.
        TMMRecommendSpotBean.BoardingPointBean gate = spots.get(1);
        assertEquals("s1", gate.getId());
        assertEquals(39.9802, gate.getLocation().getLat(), 0);
        assertEquals(116.3, gate.getLocation().getLng(), 0);
        assertEquals(60, gate.getPark_time());
        assertEquals(0.9, gate.getScore(), 0);
        assertEquals(14, gate.getDistance());
        assertEquals(110108, gate.getAdcode());
        assertEquals(1, gate.getExt());

        // Clearing first means the next wait can match only the camera-stop result, not the
        // earlier event.
        events.clear();
        // A camera stop at zoom 16 sends a new search by itself, with no getRecommendSpot call,
        // and the new target brings a different pair of spots.
        stop(new LatLng(39.9790, 116.2990), 16);
        awaitEvent("spots:Parking Lot B;Library East Entrance;");
    }

    @Test
    public void spotErrorsGiveTheServerStatusOr2999Or1001() throws Exception {
        manager.getManagerConfig().isTraHubVisiable(false);
        TMMRecommendedBoardManager.TMMRecommendedBoardOption option = manager.getBoardOption().latlng(new TMMLatlng(39.98, 116.3));
        // The service does not serve this path, so the HTTP 404 is passed to the fail listener as
        // the code.
        MapApiUrls.tppSearchUrl = service.url("/ws/none");
        manager.getRecommendSpot(option);
        awaitEvent("spotsFail:404");

        // A reply body that is not JSON is reported as 2999.
        HttpServer notJson = answering("not json");
        MapApiUrls.tppSearchUrl = "http://127.0.0.1:" + notJson.getAddress().getPort() + "/ws/tpp/v1/search";
        manager.getRecommendSpot(option);
        awaitEvent("spotsFail:2999");

        // Once this server stops, its port refuses connections, and that connection failure is
        // reported as 1001.
        notJson.stop(0);
        manager.getRecommendSpot(option);
        awaitEvent("spotsFail:1001");
    }

    @Test
    public void signedRequestsPassOnlyWithTheServicesSecret() throws Exception {
        // The service is started with "secret" and the manager signs with the same value, so the
        // hub, sub-hub and spot requests that follow all succeed.
        startService("secret");
        manager.setWebServiceKey("secret");
        stop(IN_STATION, 17);
        awaitEvent("hub:Central Station");
        manager.getSubHubDataById("f-south");
        awaitEvent("sub:South Hall");
        manager.getManagerConfig().isTraHubVisiable(false);
        manager.getRecommendSpot(manager.getBoardOption());
        // Spot success is seen here as spots becoming non-null rather than as a titled event.
        await(() -> spots != null);

        // A different secret gives a signature the service rejects with status 111, which reaches
        // the fail listener.
        manager.setWebServiceKey("wrong");
        manager.getRecommendSpot(manager.getBoardOption());
        awaitEvent("spotsFail:111");
    }

    @Test
    public void transportHubIsReportedWithItsSubFencesAndSpots() throws Exception {
        // Stopping inside the station at zoom 17 gives a hub result, and hub holds the parsed hub
        // bean.
        stop(IN_STATION, 17);
        awaitEvent("hub:Central Station");
        // The polygon stays the server's string of semicolon-separated "lat,lng" pairs.
        assertEquals("39.9900,116.3100;39.9960,116.3100;39.9960,116.3200;39.9900,116.3200", hub.getPolygon());
        assertEquals(3, hub.getSub_fence().size());
        assertEquals("f-square", hub.getSub_fence().get(2).getId());
        // Hit sub-fences keep the server's order, with North Hall first and Station Square second.
        // North Hall's second spot is Taxi Rank at 36 m.
        TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean north = hub.getHit_sub_fence().get(0);
        assertEquals("North Hall", north.getName());
        assertEquals("Station Square", hub.getHit_sub_fence().get(1).getName());
        assertEquals("Taxi Rank", north.getData().get(1).getTitle());
        assertEquals(36, north.getData().get(1).getDistance());
        assertEquals(39.9942, north.getData().get(1).getLocation().getLat(), 0);
        // A first result inside a hub is laid out and absorbed too.
        assertEquals("North Hall Exit A", markerTitles().get(0));
        assertTrue(events.contains("attach:North Hall Exit A"));
    }

    @Test
    public void hubResultsBranchOnHitSubFencesAndZoom() throws Exception {
        // Uses the data manager directly, with the recorder on the inner hub, hub and spot
        // listeners, so each branch's whole event sequence can be compared in order.
        TMMRBDataManager data = new TMMRBDataManager(manager.getManagerConfig());
        data.registerInnerTraHubLisener(recorder);
        data.registerTraHubListener(recorder);
        data.registerRBListener(recorder);
        TMMRecommendedBoardManager.TMMRecommendedBoardOption option = manager.getBoardOption();

        data.getTransportationHub(option.latlng(new TMMLatlng(IN_STATION.latitude, IN_STATION.longitude)));
        awaitEvent("hub:Central Station");
        // Inside a hub with hit sub-fences the order is model, bean, then hub, and no spot search
        // follows.
        assertEquals("[model:Central Station, bean:1, hub:Central Station]", events.toString());

        events.clear();
        data.getTransportationHub(option.latlng(new TMMLatlng(IN_AIRPORT.latitude, IN_AIRPORT.longitude)));
        awaitEvent("spots:Airport Road;Terminal Bus;Cafe;");
        // At the airport a model is built but the hub is reported as null, and the code falls back
        // to a spot search whose three spots follow.
        assertEquals("[model:Airport Terminal, bean:1, hub:null, spots:Airport Road;Terminal Bus;Cafe;]", events.toString());

        events.clear();
        // zoomLevel is static. At 16, a point outside any hub (bean:0) still leads to a spot
        // search.
        TMMRecommendedBoardManager.zoomLevel = 16;
        data.getTransportationHub(option.latlng(new TMMLatlng(39.98, 116.3)));
        awaitEvent("spots:North Gate;Bus Stop 3;Side Door;");
        assertEquals("[bean:0, hub:null, spots:North Gate;Bus Stop 3;Side Door;]", events.toString());

        events.clear();
        // At 15.5 the same miss ends at hub:null with no spot search. settle gives any late
        // callback time to land before the full list is compared.
        TMMRecommendedBoardManager.zoomLevel = 15.5f;
        data.getTransportationHub(option);
        awaitEvent("hub:null");
        settle();
        assertEquals("[bean:0, hub:null]", events.toString());

        events.clear();
        // With the fences path missing, the 404 reaches the inner hub listener first and then the
        // public hub listener.
        MapApiUrls.fencesUrl = service.url("/ws/none");
        data.getTransportationHub(option);
        awaitEvent("hubFail:404");
        assertEquals("[innerFail:404, hubFail:404]", events.toString());
    }

    @Test
    public void subHubSpotsComeByFenceId() throws Exception {
        stop(IN_STATION, 17);
        awaitEvent("hub:Central Station");
        // Fetching by fence id replaces the hub's markers with that fence's two spots. It fills
        // the fence polygon with the same colour the hub polygon uses.
        manager.getSubHubDataById("f-south");
        awaitEvent("sub:South Hall");
        assertEquals("39.9900,116.3100;39.9930,116.3100;39.9930,116.3200;39.9900,116.3200", subHub.getDetail().getPolygon());
        assertEquals("Coach Bay", subHub.getDetail().getData().get(1).getTitle());
        assertEquals(39.9915, subHub.getDetail().getData().get(1).getLocation().getLat(), 0);
        assertEquals(234, subHub.getDetail().getData().get(0).getDistance());
        assertEquals("[South Hall Exit, Coach Bay]", markerTitles().toString());
        assertEquals(0x593977fe, map.getPolygons().get(0).getFillColor());

        // An id the service does not know gives status 312.
        manager.getSubHubDataById("f-unknown");
        awaitEvent("subFail:312");
        // With the service stopped, the connection failure gives 1001, the same code as for spot
        // search.
        service.stop();
        manager.getSubHubDataById("f-south");
        awaitEvent("subFail:1001");
    }

    @Test
    public void defaultUiDrawsMarkersAndTheHubAndAbsorbs() throws Exception {
        // Near the spots at zoom 17 the default UI draws one marker per spot in reply order and
        // absorbs the first, Bus Stop 3.
        stop(NEAR_SPOTS, 17);
        awaitEvent("attach:Bus Stop 3");
        assertEquals("[Bus Stop 3, North Gate, Side Door]", markerTitles().toString());
        // Marker icons are rendered bitmaps, so a non-zero width shows a label image was drawn.
        assertTrue(map.getMarkers().get(0).getIcon().getBitmap().getWidth() > 0);
        assertEquals(39.9801, attached.getLatLng().latitude, 0);
        assertEquals(116.30025, map.getCameraPosition().target.longitude, 0);
        assertTrue(map.getPolygons().isEmpty());

        // Entering the station draws the hub polygon. Its fill 0x593977fe is the stroke colour
        // 0xff3977fe with alpha lowered from 0xff to 0x59.
        stop(IN_STATION, 17);
        awaitEvent("in:Central Station");
        assertTrue(events.contains("attach:North Hall Exit A"));
        assertEquals("North Hall Exit A", markerTitles().get(0));
        assertEquals(39.9960, map.getPolygons().get(0).getPoints().get(1).latitude, 0);
        assertEquals(0x593977fe, map.getPolygons().get(0).getFillColor());
        assertEquals(0xff3977fe, map.getPolygons().get(0).getStrokeColor());

        // Leaving the station reports "out" and removes the polygon.
        stop(new LatLng(39.9850, 116.3000), 17);
        awaitEvent("out");
        assertTrue(map.getPolygons().isEmpty());

        // A hub hit that comes without the hub's data counts as leaving the hub.
        stop(IN_STATION, 17);
        awaitEvent("in:Central Station");
        events.clear();
        // This reply sets hit_hub_of_traffic to 1 but sends no hub data, and fencesUrl is aimed at
        // it for the next stop.
        HttpServer noHubData = answering("{\"status\":0,\"data\":{\"status\":0,\"detail\":{\"hit_hub_of_traffic\":1}}}");
        MapApiUrls.fencesUrl = "http://127.0.0.1:" + noHubData.getAddress().getPort() + "/ws/tls/v1/tpp/fences";
        stop(new LatLng(39.9860, 116.3000), 17);
        awaitEvent("out");
        noHubData.stop(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collidingLabelIsLeftOffTheMap() throws Exception {
        stop(NEAR_SPOTS, 17);
        awaitEvent("spots:Bus Stop 3;North Gate;Side Door;");
        awaitEvent("attach:North Gate");
        // With real text widths in NATIVE mode, Bus Stop 3's label collides and loses. It gets no
        // marker, and absorption goes to North Gate, the first spot still shown.
        assertEquals("[North Gate, Side Door]", markerTitles().toString());
    }

    @Test
    public void absorbFailuresCarryTheirCodes() throws Exception {
        manager.getManagerConfig().isTraHubVisiable(false);
        // Each step changes one input and uses a new target, because a stop at an unchanged target
        // sends no request. This stop expects code 0, and zoom 15 expects 1.
        stop(new LatLng(39.9830, 116.3000), 17);
        awaitEvent("attachFail:0");
        stop(new LatLng(39.9840, 116.3000), 15);
        awaitEvent("attachFail:1");
        // With absorption off the code is 3.
        manager.getManagerConfig().isAbsorbed(false);
        stop(NEAR_SPOTS, 17);
        awaitEvent("attachFail:3");
        manager.getManagerConfig().isAbsorbed(true);
        // limit(0) changes the board option the manager uses for camera stops, so the next stop
        // gets no spots and code 4.
        manager.getBoardOption().limit(0);
        stop(new LatLng(39.9860, 116.3000), 17);
        awaitEvent("attachFail:4");
        manager.getManagerConfig().isTraHubVisiable(true);
        // With hubs shown again and the fence lookup failing, the code is 2.
        MapApiUrls.fencesUrl = service.url("/ws/none");
        stop(new LatLng(39.9870, 116.3000), 17);
        awaitEvent("attachFail:2");
    }

    @Test
    public void cameraStopsRequestOnlyAtNewTargets() throws Exception {
        stop(NEAR_SPOTS, 17);
        // The camera stop stores its zoom in the static zoomLevel.
        assertEquals(17f, TMMRecommendedBoardManager.zoomLevel, 0);
        awaitEvent("attach:Bus Stop 3");
        int requests = service.requests.get();
        // Reporting the same position again and then stopping about a metre away sends no request.
        // Absorption still moves to North Gate using the spots already held.
        manager.onCameraChangeFinish(map.getCameraPosition());
        stop(new LatLng(39.98020, 116.30010), 17);
        awaitEvent("attach:North Gate");
        settle();
        assertEquals(requests, service.requests.get());

        stop(IN_STATION, 17);
        awaitEvent("in:Central Station");
        manager.onCameraChangeFinish(map.getCameraPosition());
        List<String> hubMarkers = markerTitles();
        manager.removeSpotMarkers();
        events.clear();
        requests = service.requests.get();
        // 39.9935, 116.3120 lies inside the station polygon (lat 39.99 to 39.996, lng 0.31 to 0.32
        // past 116). So this stop sends no request, yet it redraws the same hub markers and
        // replays the attach and in events.
        stop(new LatLng(39.9935, 116.3120), 17);
        settle();
        assertEquals(requests, service.requests.get());
        assertEquals(hubMarkers, markerTitles());
        assertEquals("[attach:North Hall Exit A, in:Central Station]", events.toString());
    }

    @Test
    public void clickedMarkerIsAttachedAndCentred() throws Exception {
        stop(NEAR_SPOTS, 17);
        awaitEvent("attach:Bus Stop 3");
        Marker gate = map.getMarkers().get(1);
        // The click is consumed (true), the clicked spot becomes the attached one, and the camera
        // moves to its latitude 39.9802.
        assertTrue(map.clickMarker(gate));
        assertEquals("North Gate", attached.getTitle());
        assertEquals(39.9802, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void switchesStopRequestsUiAndAbsorption() throws Exception {
        // Records each animation callback. The translate animator runs for 50 ms on a throwaway
        // view.
        manager.setPointAnimaListener(new TMMRecommendedBoardManager.TMMPointAnimaListener() {
            public void startLoadingAnima() {
                events.add("startLoading");
            }

            public void stopLoadingAnima() {
                events.add("stopLoading");
            }

            public void startRippleAnima() {
                events.add("ripple");
            }

            public void stopRippleAnima() {
            }

            public ObjectAnimator transactionAnimWithMarker() {
                events.add("translate");
                ObjectAnimator animator = ObjectAnimator.ofFloat(new View(app), "translationY", 0, -20).setDuration(50);
                animator.start();
                return animator;
            }
        });
        stop(NEAR_SPOTS, 17);
        awaitEvent("ripple");
        // Loading starts and stops around the request, then the marker translate runs, then the
        // ripple starts.
        assertTrue(events.indexOf("startLoading") < events.indexOf("stopLoading"));
        assertTrue(events.indexOf("stopLoading") < events.indexOf("translate"));
        assertTrue(events.indexOf("translate") < events.indexOf("ripple"));
        manager.removeSpotMarkers();
        assertTrue(map.getMarkers().isEmpty());

        int requests = service.requests.get();
        // While closed, neither an explicit request nor a camera stop reaches the service.
        manager.isOpen(false);
        manager.getRecommendSpot(manager.getBoardOption());
        stop(IN_STATION, 17);
        settle();
        assertEquals(requests, service.requests.get());
        manager.isOpen(true);

        manager.getManagerConfig().isTraHubVisiable(false);
        events.clear();
        // With hubs hidden, a zoom-15 stop yields only attachFail:1 and no spot events.
        stop(new LatLng(39.9795, 116.2995), 15);
        settle();
        assertEquals("[attachFail:1]", events.toString());

        // With the default UI off, spots are still delivered but no markers are drawn. Registering
        // an attach listener afterwards replays no attach event.
        manager.getManagerConfig().isRecommendSpotDefaultUI(false);
        events.clear();
        stop(new LatLng(39.9790, 116.2990), 17);
        awaitEvent("spots:Parking Lot B;Library East Entrance;North Gate;");
        settle();
        assertTrue(map.getMarkers().isEmpty());
        manager.setOnAttachRecommendSpotListener(recorder);
        assertFalse(events.toString().contains("attach"));

        // After destory, neither explicit requests nor camera stops reach the service.
        manager.destory();
        requests = service.requests.get();
        manager.getRecommendSpot(manager.getBoardOption());
        stop(NEAR_SPOTS, 17);
        settle();
        assertEquals(requests, service.requests.get());
    }
}
