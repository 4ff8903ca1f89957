/*
 * Checks the rules under the manager on a 1000×1000 test map at zoom 0 centred on 0,0. These cover
 * which colliding labels are hidden, label box geometry, nearest-spot and nearest-fence choice,
 * polygon parsing and sub-fence merging, hub reply parsing, API key fallback, request signing,
 * unit conversion, bitmap loading and debug logging. setUp assigns the application to the
 * manager's static context, then builds a fresh manager whose UI style and config the tests change
 * directly.
 */
package com.tencent.recommendspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;

import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.collide.PointCollisionResolver;
import com.tencent.recommendspot.recospot.helper.TraHubUtil;
import com.tencent.recommendspot.recospot.model.TransportationHubModel;
import com.tencent.recommendspot.util.ApiKeyUtil;
import com.tencent.recommendspot.util.BitmapLoader;
import com.tencent.recommendspot.util.SpotGeoUtil;
import com.tencent.recommendspot.util.SpotLog;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** The rules the jobs rest on: label layout, nearest-spot choices, parsing, keys and utilities. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** At zoom 0 one screen pixel is exactly 360/256 degrees of longitude. */
    private static final double DEGREES_PER_PIXEL = 360.0 / 256;
    private Application app;
    private TencentMap map;
    private TMMRecommendedBoardManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TMMRecommendedBoardManager.mContext = app;
        // At zoom 0 with centre 0,0 on a 1000 px screen, longitude 0 lands at x 500, so a spot 200
        // px west is drawn at x 300.
        map = new TencentMap(1000, 1000, new CameraPosition(new LatLng(0, 0), 0));
        manager = new TMMRecommendedBoardManager(map);
    }

    /**
     * Places a spot at latitude 0 and pixelX pixels east of centre at zoom 0. Only title, distance
     * and score are set beyond the location.
     */
    private static TMMRecommendSpotBean.BoardingPointBean spot(String title, int pixelX, int distance, double score) {
        TMMRecommendSpotBean.BoardingPointBean bean = new TMMRecommendSpotBean.BoardingPointBean();
        TMMRecommendSpotBean.BoardingPointBean.LocationBean location = new TMMRecommendSpotBean.BoardingPointBean.LocationBean();
        location.setLng(pixelX * DEGREES_PER_PIXEL);
        bean.setLocation(location);
        bean.setTitle(title);
        bean.setDistance(distance);
        bean.setScore(score);
        return bean;
    }

    /** Lays out the spots and tells which are hidden, e.g. "01" when only the second is. */
    private String hidden(TMMRecommendSpotBean.BoardingPointBean... spots) {
        StringBuilder hidden = new StringBuilder();
        // layoutPoints returns one laid-out point per spot in input order, so each digit lines up
        // with its argument.
        for (PointLeftTopAndRightBottom laid : new PointCollisionResolver(map, manager.getUiStyle()).layoutPoints(Arrays.asList(spots))) {
            hidden.append(laid.isOverlap ? "1" : "0");
        }
        return hidden.toString();
    }

    @Test
    public void collidingLabelsHideByScoreThenDistance() {
        // Text measures 0x0 in this graphics mode: every box is 12 px wide around its dot.
        manager.getUiStyle().setDotIcon(R.mipmap.pickup_cirlce_icon, 5).setBorderSize(1).setDistance(0);
        // At 12 px apart the two 12 px boxes touch. With equal scores, the farther B (20 m) is
        // hidden.
        assertEquals("01", hidden(spot("A", 0, 10, 0.5), spot("B", 12, 20, 0.5)));
        // Swapping the distances hides A instead.
        assertEquals("10", hidden(spot("A", 0, 20, 0.5), spot("B", 12, 10, 0.5)));
        // With equal score and distance, the later spot is hidden.
        assertEquals("01", hidden(spot("A", 0, 10, 0.5), spot("B", 12, 10, 0.5)));
        // When scores differ, the higher-scored spot is hidden even though it is nearer: B here, A
        // in the next line.
        assertEquals("01", hidden(spot("A", 0, 10, 0.5), spot("B", 12, 5, 1)));
        assertEquals("10", hidden(spot("A", 0, 10, 1), spot("B", 12, 20, 0.5)));
        // At 13 px apart the boxes no longer meet, so neither is hidden.
        assertEquals("00", hidden(spot("A", 0, 10, 0.5), spot("B", 13, 20, 0.5)));
        // C collides with both; once hidden by B it no longer hides A.
        assertEquals("001", hidden(spot("A", 0, 30, 0.5), spot("B", 24, 10, 0.5), spot("C", 12, 20, 0.5)));
        // A line limit of 0 yields no laid-out points at all.
        assertEquals(0, new PointCollisionResolver(map, manager.getUiStyle().setMaxWordsPerLine(0)).layoutPoints(Arrays.asList(spot("A", 0, 1, 0))).size());
        // A null list gives null, not an empty list.
        assertNull(new PointCollisionResolver(map, manager.getUiStyle()).layoutPoints(null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelBoxesSitBesideTheDotOnOneOrTwoLines() {
        // In NATIVE mode text has real size. Gate at x 300 gets its label to the right of the dot,
        // and the long title at x 700 gets it to the left.
        TMMRecommendedBoardManager.TMMUIStyle style = manager.getUiStyle();
        List<PointLeftTopAndRightBottom> laid = new PointCollisionResolver(map, style)
                .layoutPoints(Arrays.asList(spot("Gate", -200, 1, 0), spot("Library East Entrance", 200, 2, 0)));
        // edge is how far the box reaches past the dot's centre on the side away from the text.
        int edge = style.getDotIconRadius() + style.getBorderSize();
        Paint paint = new Paint();
        paint.setTextSize(style.getTextSize());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect one = new Rect();
        Rect first = new Rect();
        paint.getTextBounds("Gate", 0, 4, one);
        // A long title wraps, and only its first getMaxWordsPerLine characters set the box width.
        paint.getTextBounds("Library East Entrance", 0, style.getMaxWordsPerLine(), first);

        PointLeftTopAndRightBottom right = laid.get(0);
        assertEquals(300 - edge, right.leftTop.x);
        assertEquals(300 + edge + style.getDistance() + one.width(), right.rightBottom.x);
        // One line's height is the text height rounded down to an even number plus three borders.
        // Anchor Y 0.5 centres the dot vertically.
        assertEquals(one.height() / 2 * 2 + 3 * style.getBorderSize(), right.rightBottom.y - right.leftTop.y);
        assertEquals(0.5f, right.getAnchorY(), 0);

        PointLeftTopAndRightBottom left = laid.get(1);
        assertEquals(700 + edge, left.rightBottom.x);
        assertEquals(700 - edge - style.getDistance() - first.width(), left.leftTop.x);
        // A two-line label adds one more text height, and anchor Y 0.25 puts the dot a quarter of
        // the way down.
        assertEquals(first.height() / 2 * 2 + 3 * style.getBorderSize() + first.height(), left.rightBottom.y - left.leftTop.y);
        assertEquals(0.25f, left.getAnchorY(), 0);
        // Anchor X falls on the dot's side: left of centre for a right-hand label, right of centre
        // for a left-hand one.
        assertTrue(left.getAnchorX() > 0.5f && right.getAnchorX() < 0.5f);
    }

    private static PointLeftTopAndRightBottom point(double lat, int distance, boolean overlap) {
        // Empty boxes at latitude lat and longitude 0, carrying only a distance and the overlap
        // flag.
        PointLeftTopAndRightBottom point = new PointLeftTopAndRightBottom(new Point(), new Point(), 0, "p", new LatLng(lat, 0), distance, 0);
        point.isOverlap(overlap);
        return point;
    }

    private static TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean fence(String id, int... distances) {
        // A hit sub-fence whose spots carry only distances.
        TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean fence = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean();
        fence.setId(id);
        List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean> spots = new ArrayList<>();
        for (int distance : distances) {
            TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean spot = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean();
            spot.setDistance(distance);
            spots.add(spot);
        }
        fence.setData(spots);
        return fence;
    }

    @Test
    public void nearestSpotAndFenceChoicesKeepTheThresholdAndTheEarlierTie() {
        TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config = manager.getManagerConfig();
        // Latitudes 0.0006 and 0.0004 degrees are about 67 m and 44 m from the equator's origin.
        List<PointLeftTopAndRightBottom> points = Arrays.asList(point(0.0006, 60, false), point(0.0001, 30, true), point(0.0004, 45, false), point(0.0005, 45, false));
        // Index 1 is nearest but overlapped, so it is skipped. Indexes 2 and 3 tie at 45 m and the
        // earlier wins. By position, 0.0004 is nearer the origin than 0.0005.
        assertSame(points.get(2), TraHubUtil.findNearestNonOverlapByDistance(points, config));
        assertSame(points.get(2), TraHubUtil.findNearestNonOverlapByLatLng(points, new LatLng(0, 0), config));
        // A 40 m threshold rules out every non-overlapped point: the best is 45 m by distance,
        // about 44 m by position.
        config.setAbsorbThreshHold(40);
        assertNull(TraHubUtil.findNearestNonOverlapByDistance(points, config));
        assertNull(TraHubUtil.findNearestNonOverlapByLatLng(points, new LatLng(0, 0), config));
        assertSame(points.get(2), TraHubUtil.findNearestNonOverlapByDistance(points, null));
        // With a null config the 40 m threshold set above does not apply. From latitude 0.001,
        // point 0 at 0.0006 is about 44 m away and is chosen.
        assertSame(points.get(0), TraHubUtil.findNearestNonOverlapByLatLng(points, new LatLng(0.001, 0), null));
        // 0.000002 off in each coordinate is inside a range of 0.000003. 0.000004 off in latitude
        // alone is not.
        assertTrue(TraHubUtil.isWithinRange(points.get(0), new LatLng(0.000602, 0.000002), 0.000003));
        assertEquals(false, TraHubUtil.isWithinRange(points.get(0), new LatLng(0.000604, 0), 0.000003));

        List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> fences = Arrays.asList(fence("a", 50, 30), fence("b", 10), fence("c", 10));
        // Fence a's nearest spot is at 30 m, while b and c tie at 10 m. The earlier, index 1,
        // wins.
        assertEquals(1, TraHubUtil.findNearestFenceIndex(TraHubUtil.extractHitData(fences)));
        // A fence with no spots does not win, and indexes still count it, so b is index 1.
        assertEquals(1, TraHubUtil.findNearestFenceIndex(TraHubUtil.extractHitData(Arrays.asList(fence("a"), fence("b", 10), fence("c", 20)))));
    }

    @Test
    public void polygonsParseAndHitSubFencesMergeById() {
        // A trailing semicolon adds no empty pair.
        LatLng[] latLngs = TraHubUtil.parseLatLngs("39.9,116.3;39.8,116.4;");
        assertEquals(2, latLngs.length);
        assertEquals(116.4, latLngs[1].longitude, 0);
        // A string with no semicolon gives null even though it holds one valid pair.
        assertNull(TraHubUtil.parseLatLngs("39.9,116.3"));

        List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> all = new ArrayList<>(Arrays.asList(fence("north")));
        // Only ids not already present are added, so north and square each appear once after both
        // merges.
        TraHubUtil.mergeHitSubFences(all, Arrays.asList(fence("north"), fence("square")));
        TraHubUtil.mergeHitSubFences(all, Arrays.asList(fence("square")));
        assertEquals(2, all.size());
        // Merging a null list returns null.
        assertNull(TraHubUtil.mergeHitSubFences(all, null));
    }

    @Test
    public void hubParserReturnsNullForBrokenHubsAndTheStatusForErrors() {
        // Parsing is tested with both constructor arguments null.
        TransportationHubModel model = new TransportationHubModel(null, null);
        // An unparsable body gives null.
        assertNull(model.parseTransportationHub("not json"));
        // A non-zero top-level status keeps the bean with its status and message and no data.
        TMMTraHubBean error = model.parseTransportationHub("{\"status\":311,\"message\":\"bad key\"}");
        assertEquals(311, error.getStatus());
        assertEquals("bad key", error.getMessage());
        assertNull(error.getData());
        // Data without an inner status or hub detail gives null.
        assertNull(model.parseTransportationHub("{\"status\":0,\"data\":{\"detail\":{}}}"));
        // A hub hit whose hit_sub_fence list is empty also gives null.
        assertNull(model.parseTransportationHub("{\"status\":0,\"data\":{\"status\":0,\"detail\":{\"hit_hub_of_traffic\":1,\"data\":{\"name\":\"h\",\"hit_sub_fence\":[]}}}}"));
        // A miss keeps the bean, with the flag 0 and no hub data.
        TMMTraHubBean outside = model.parseTransportationHub("{\"status\":0,\"data\":{\"status\":0,\"detail\":{\"hit_hub_of_traffic\":0}}}");
        assertEquals(0, outside.getData().getDetail().getHit_hub_of_traffic());
        assertNull(outside.getData().getDetail().getData());
    }

    @Test
    public void apiKeysFallBackFromHubKeysToRecospotToTheSdkKey() {
        Bundle metaData = new Bundle();
        // Metadata on the shadowed package info is what ApiKeyUtil reads.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        metaData.putString("TencentMapSDK", "sdk");
        // With only the SDK key, the car preview key falls back to it but the hub key stays null.
        assertEquals("sdk", ApiKeyUtil.getCarPreviewKey(app));
        assertNull(ApiKeyUtil.getHubKey(app));
        // The recospot key then serves all three getters.
        metaData.putString("com.tencent.map.recospot.api_key", "reco");
        assertEquals("reco", ApiKeyUtil.getCarPreviewKey(app));
        assertEquals("reco", ApiKeyUtil.getHubKey(app));
        assertEquals("reco", ApiKeyUtil.getSubhubKey(app));
        // Dedicated hub and sub-hub keys take precedence over the recospot key.
        metaData.putString("com.tencent.map.hub.api.key", "hub");
        metaData.putString("com.tencent.map.subhub.api.key", "subhub");
        assertEquals("hub", ApiKeyUtil.getHubKey(app));
        assertEquals("subhub", ApiKeyUtil.getSubhubKey(app));
        // A null context gives an empty string.
        assertEquals("", ApiKeyUtil.getCarPreviewKey(null));
    }

    @Test
    public void signatureIsMd5OfPathSortedParametersAndSecret() {
        // This is the standard MD5 test value for "abc", in lowercase hex.
        assertEquals("9098b617171e5464c43a69093fed6963", ApiKeyUtil.md5Hex("abc".getBytes()));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("location", "39.9,116.3");
        params.put("key", "k");
        // The signed text is the path, then key=value pairs in TreeMap key order joined by &, then
        // the secret appended with no separator.
        assertEquals(ApiKeyUtil.md5Hex("/ws/tpp/v1/search?key=k&location=39.9,116.3sk".getBytes()), ApiKeyUtil.sign("/ws/tpp/v1/search?", params, "sk"));
        // With no parameters the text is just the path and the secret.
        assertEquals(ApiKeyUtil.md5Hex("/p?sk".getBytes()), ApiKeyUtil.sign("/p?", new TreeMap<>(), "sk"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void geoUtilitiesConvertUnitsAndMeasure() {
        // xhdpi means density 2, so 3 dp becomes 6 px and 13 sp becomes 26 px.
        assertEquals(6, SpotGeoUtil.dpToPx(app, 3));
        assertEquals(26, SpotGeoUtil.spToPx(app, 13));
        // 0.01° of latitude on a 6371 km sphere is 1111.95 m.
        assertEquals(1111.95, SpotGeoUtil.distance(new LatLng(39.98, 116.3), new LatLng(39.99, 116.3)), 0.01);
        // Scaling ignores aspect ratio: 200×100 becomes 50×50.
        Bitmap scaled = SpotGeoUtil.scaleBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
    }

    @Test
    public void bitmapsLoadFromAssetsThenTheNaviFolder() {
        // The asset root is searched first, then the navi folder, and a missing file gives null.
        assertEquals(8, BitmapLoader.loadBitmap(app, "root_icon.png").getWidth());
        assertEquals(12, BitmapLoader.loadBitmap(app, "navi_icon.png").getWidth());
        assertNull(BitmapLoader.loadBitmap(app, "missing.png"));
    }

    @Test
    public void debugLogIsWrittenOnlyWhenEnabled() {
        // Written before debug is enabled, so it is dropped.
        SpotLog.logDebug("off");
        SpotLog.debugEnabled = true;
        SpotLog.logDebug("on");
        SpotLog.logDebugWithTag("tag_reco", "tagged");
        // Resets the static flag so later tests are not affected.
        SpotLog.debugEnabled = false;
        assertEquals(1, ShadowLog.getLogsForTag("recoSpot").size());
        assertEquals("on", ShadowLog.getLogsForTag("recoSpot").get(0).msg);
        assertEquals("tagged", ShadowLog.getLogsForTag("tag_reco").get(0).msg);
    }
}
