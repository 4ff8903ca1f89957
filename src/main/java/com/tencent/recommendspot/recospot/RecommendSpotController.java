/*
 * Turns boarding-point and transit-hub results into map overlays and tells a spot listener which
 * point the camera settled on. Data arrives through the success and failure callbacks. Each
 * success path lays the points out with a collision resolver and adds a marker for each titled
 * point that does not overlap. For hub data it also draws the active sub-fence polygon. It then
 * picks one point, animates the camera to it and reports it through attachSpot. The callbacks
 * share the spots, markers, polygon and selectedSpot fields and the hub fields. Camera moves set
 * animatingCamera, which onCameraPositionChanged uses to recognise that the camera has arrived at
 * selectedSpot.
 */
package com.tencent.recommendspot.recospot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.recommendspot.R;
import com.tencent.recommendspot.TMMRBDataManager;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.RecommendSpotInfo;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubModel;
import com.tencent.recommendspot.recospot.collide.PointCollider;
import com.tencent.recommendspot.recospot.collide.PointCollisionResolver;
import com.tencent.recommendspot.recospot.helper.TraHubConverter;
import com.tencent.recommendspot.recospot.helper.TraHubUtil;
import com.tencent.recommendspot.ui.StrokeTextView;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implemented as three listeners so one object handles the recommendation results, the hub results
 * and the sub-hub results, each with its own failure callback.
 */
public class RecommendSpotController implements TMMRBDataManager.TMMRecommendedBoardListener, TMMRBDataManager.InnerTraHubListener, TMMRBDataManager.TMMSubHubListener {


    protected TencentMap map;
    private Context context;
    private TMMRBDataManager.TMMRecommendSpotListener spotListener;
    private TMMRecommendedBoardManager.TMMPointAnimaListener animaListener;
    private View spotView;
    private LatLng cameraTarget;
    private TMMRecommendedBoardManager.TMMUIStyle uiStyle;
    private TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config;
    private boolean animatingCamera;
    private PointCollider collisionChecker;
    private RecommendSpotController.RippleAnimaListener rippleListener;
    /**
     * Margin passed to TraHubUtil.isWithinRange so the camera counts as arrived at selectedSpot
     * without exact coordinate equality.
     */
    private double tolerance = 0.000003;
    /**
     * The single hub or sub-fence outline on the map; drawHubPolygon removes any previous one
     * before adding, and clearPolygon removes and nulls it.
     */
    private Polygon polygon;

    /**
     * Laid-out points of the latest result, cleared and refilled by each success path; overlapping
     * or untitled entries stay here but get no marker.
     */
    private List<PointLeftTopAndRightBottom> spots = new ArrayList<>();
    /**
     * Current snap target; clearMarkers resets it to null.
     */
    private PointLeftTopAndRightBottom selectedSpot;
    /**
     * Set true on a hub hit and in showHitHubSpots; on a miss onMovedOutTraHub fires only while it
     * is true, then it drops to false, so an exit is reported once.
     */
    private boolean hubActive = false; //hubActive用于判断是否从枢纽区域出来
    /**
     * Created lazily by addSpotMarker; each marker's tag holds its PointLeftTopAndRightBottom so
     * the click handler can recover the spot.
     */
    private ArrayList<Marker> markers;

    List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> allHitSubFences = new ArrayList<>();//储存hit_hub_of_traffic=1下所有的命中子区域并集
    List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> hitSubFences = new ArrayList<>();//储存实时命中的子区域集合，当前子区域始终在index=0位置
    /**
     * Sub-fences of the latest hit hub, passed on to onMovedInTraHub and cleared and nulled on a
     * miss or reset.
     */
    List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.SubFenceBean> subFences;

    /**
     * Copied from the hit bean so showHitHubSpots can rebuild the hub for the listener even when
     * called from handleMapClick.
     */
    String hubName, hubPolygon;

    /**
     * Name of the sub-fence whose polygon is drawn; handleMapClick compares clicked sub-fences
     * against it.
     */
    private String selectedSubFenceName;


    /**
     * With a null map only context is stored, so map, config and animaListener stay null and no
     * click listener is set; isMapDestroyed then returns true, which stops each data callback at
     * its first check.
     */
    public RecommendSpotController(Context context, TencentMap map, TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config, TMMRecommendedBoardManager.TMMPointAnimaListener listener) {
        this.context = context;
        if (null == map) {
            return;
        }
        this.map = map;
        this.config = config;
        this.animaListener = listener;
        setupMarkerClick();
    }


    /**
     * 每次请求交通枢纽后，判断是否命中固定枢纽
     */
    private boolean hasHitHub(TMMTraHubBean traHubBean) {
        // True only when detail exists, hit_hub_of_traffic equals 1 and the hit_sub_fence list is
        // present and non-empty; any other value of the flag counts as a miss.
        if (null != traHubBean && null != traHubBean.getData() && null != traHubBean.getData().getDetail()) {
            if (1 != traHubBean.getData().getDetail().getHit_hub_of_traffic()) {
                return false;
            } else if (null == traHubBean.getData().getDetail().getData() || null == traHubBean.getData().getDetail().getData().getHit_sub_fence() || traHubBean.getData().getDetail().getData().getHit_sub_fence().size() == 0) {
                return false;
            }

            return true;
        }
        return false;

    }

    private void addSpotMarker(View spotView, PointLeftTopAndRightBottom absorbedPoint) {
        // The icon is built from the inflated view, and the anchor comes from the point's layout
        // so the label sits on the side the collision resolver chose.
        Marker marker = map.addMarker(new MarkerOptions(absorbedPoint.latLng)
                .icon(BitmapDescriptorFactory.fromView(spotView))
                .anchor(absorbedPoint.getAnchorX(), absorbedPoint.getAnchorY()));

        // If addMarker yields null, nothing is tagged or stored for this point.
        if (null == marker) {
            return;
        }

        marker.setInfoWindowEnable(false);
        // The tag is what onMarkerClick checks to tell spot markers from other markers on the map.
        marker.setTag(absorbedPoint);

        if (null == markers) {
            markers = new ArrayList<>();
        }
        markers.add(marker);

    }


    /**
     * 添加标记点到地图上
     */
    private void addSpotMarkers(List<PointLeftTopAndRightBottom> spots) {
        if (null == spots) {
            return;
        }
        for (PointLeftTopAndRightBottom rect : spots) {
            // Direction alternates by index parity: indexes 0 and 2 give 0, indexes 1 and 3 give
            // 1.
            if (!rect.isOverlap && rect.title != null) {
                addSpotMarker(createSpotView(rect.title, rect.index % 2 == 0 ? 0 : 1), rect);
            }
        }
    }

    /*
     * 自动吸附，屏蔽移动事件
     * */
    private void animateCameraToSpot(LatLng latLng) {
        // The flag lets onCameraPositionChanged treat arrival near selectedSpot as the end of this
        // move, not a new drag to snap.
        animatingCamera = true;
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), new TencentMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // 在动画结束后添加视觉提示
                if (null != animaListener && !isMapDestroyed()) {
                    ObjectAnimator animator = animaListener.transactionAnimWithMarker();
                    if (null != animator) {
                        if (null == rippleListener) {
                            rippleListener = new RippleAnimaListener();
                        }
                        // One RippleAnimaListener is reused for every animator; it starts the
                        // ripple once the marker animation ends.
                        animator.addListener(rippleListener);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void moveCameraTo(LatLng cameraTarget) {
        // Same flag as animateCameraToSpot, but no marker or ripple animation follows this move.
        animatingCamera = true;
        map.animateCamera(CameraUpdateFactory.newLatLng(cameraTarget), TMMRecommendedBoardManager.defaultRadius, new TencentMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    class RippleAnimaListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Skips the ripple if the map was destroyed while the marker animation ran.
            if (!isMapDestroyed()) {
                animaListener.startRippleAnima();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * 创建地图上的标记点视图
     *
     * @param address       标题
     * @param directionType 方向类型
     * @return 标记点视图
     */
    private View createSpotView(String address, int directionType) {
        // Each call inflates a new view and overwrites spotView, so the field holds only the last
        // label built.
        spotView = LayoutInflater.from(context).inflate(R.layout.tmm_recommend_spot_layout, null);
        StrokeTextView tvTitle = spotView.findViewById(R.id.tv_rs_title_txt);
        tvTitle.setTitle(address);
        tvTitle.setUiStyle(uiStyle);
        tvTitle.setDirectionType(directionType);
        tvTitle.refresh();
        return spotView;
    }

    private void setupMarkerClick() {
        map.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers tagged with a spot are consumed (true); any other marker returns
                // false and is left to the map's default handling.
                if (null != marker && marker.getTag() instanceof PointLeftTopAndRightBottom) {
                    PointLeftTopAndRightBottom spot = (PointLeftTopAndRightBottom) marker.getTag();
                    // cameraTarget is set before the move so that, when the camera lands exactly
                    // on the spot, the equality check in onCameraPositionChanged returns at once.
                    RecommendSpotController.this.cameraTarget = spot.latLng;
                    selectedSpot = spot;
                    moveCameraTo(cameraTarget);
                    attachSpot(selectedSpot);
                    return true;
                }
                return false;
            }
        });
    }

    public void setConfig(TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config) {
        this.config = config;
    }

    public void setUiStyle(TMMRecommendedBoardManager.TMMUIStyle uiStyle) {
        this.uiStyle = uiStyle;
    }

    public void setAnimaListener(TMMRecommendedBoardManager.TMMPointAnimaListener animaListener) {
        this.animaListener = animaListener;
    }

    public void setSpotListener(TMMRBDataManager.TMMRecommendSpotListener spotListener) {
        this.spotListener = spotListener;
    }

    public void clearSpotListener() {
        spotListener = null;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public boolean onCameraPositionChanged(CameraPosition cameraPosition) {
        // A position equal to the last recorded target needs no work and is reported as handled.
        if (null != cameraTarget && cameraTarget.getLatitude() == cameraPosition.target.getLatitude() && cameraTarget.getLongitude() == cameraPosition.target.getLongitude()) {
            return true;
        }

        cameraTarget = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        // Positions outside the tolerance fall through to the absorption check below even while
        // animatingCamera is set.
        if (animatingCamera && TraHubUtil.isWithinRange(selectedSpot, cameraTarget, tolerance)) {
            animatingCamera = false;
            return true;
        }

        // With absorption off the change is left to the caller (false).
        if (!config.isAbsorbed()) {
            return false;
        }

        // Snaps to the non-overlapping point nearest the new target; a match moves the camera,
        // notifies the listener and returns true.
        this.selectedSpot = findAbsorbedSpot();
        if (selectedSpot != null) {
            animateCameraToSpot(selectedSpot.latLng);
            attachSpot(selectedSpot);
            return true;
        }
        return false;
    }

    /*
    *处理地图点击事件，如果点中了当前选中的子区域就不往下执行了
    */
    public boolean handleMapClick(LatLng clickPoint) {
        // Returns false only when the click lands in a merged sub-fence named
        // selectedSubFenceName; hitSubFences is then cut to that fence and its points are redrawn.
        // If the click hits other sub-fences only, markers and hitSubFences are still cleared and
        // true is returned.
        ArrayList<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> hitSubFences = findHitSubFences(clickPoint);
        if (null != hitSubFences && hitSubFences.size() != 0) {
            clearMarkers();
            this.hitSubFences.clear();
            for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean bean : hitSubFences) {
                if (bean.getName().equals(selectedSubFenceName)) {
                    this.hitSubFences.add(bean);
                    showHitHubSpots(TraHubUtil.extractHitData(this.hitSubFences));
                    return false;
                }
            }
        }
        return true;
    }

    public void attachSpot(PointLeftTopAndRightBottom spot) {
        if (null != spot) {
            // The info is always sent with the attach flag set; with no listener the call has no
            // effect.
            RecommendSpotInfo spotInfo = new RecommendSpotInfo();
            spotInfo.setAttach(true);
            spotInfo.setLatLng(spot.latLng);
            spotInfo.setTitle(spot.title);
            if (null != spotListener) {
                spotListener.onAttachRecommendSpot(spotInfo);
            }
        }
    }

    private PointLeftTopAndRightBottom findAbsorbedSpot() {
        // No laid-out points means no snap target, whatever the config.
        if (spots.size() == 0) {
            return null;
        }
        if (config.isAbsorbed()) {
            return TraHubUtil.findNearestNonOverlapByLatLng(spots,cameraTarget,config);
        }
        return null;
    }

    private ArrayList<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> findHitSubFences(LatLng clickPoint) {
        // Results follow the order of allHitSubFences; an empty list means the point is in no
        // sub-fence.
        if (null == allHitSubFences) {
            return null;
        }
        if (null == allHitSubFences || allHitSubFences.size() == 0) {
            return null;
        }
        ArrayList<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> result = new ArrayList<>();
        for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean curHit : allHitSubFences) {
            if (null == curHit) {
                return null;
            }
            LatLng[] latLngs = TraHubUtil.parseLatLngs(curHit.getPolygon());
            if (null != latLngs) {
                // 借助临时多边形判断点击点是否落在子区域内
                Polygon polygon = map.addPolygon(new PolygonOptions().add(latLngs).fillColor(0xFFFFFF));
                if (polygon.contains(clickPoint)) {
                    result.add(curHit);
                }
                polygon.remove();
            }
        }
        return result;
    }

    /*
    *收到交通枢纽模型
    */
    @Override
    public void onTraHubModel(TMMTraHubModel traHubModel) {
        // Performs only the destroyed or closed guard; the model is not stored or drawn.
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }
    }

    /*
    *收到交通枢纽bean，更新命中的子区域并展示上车点
    */
    @Override
    public void onTraHubBean(TMMTraHubBean bean) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }

        // Old markers go before either branch, so a miss leaves the map without points.
        clearMarkers();

        stopLoading();

        if (!hasHitHub(bean)) {
            clearPolygon();
            // Code 1 is reported only when the configured minimum zoom exceeds the manager's
            // current zoomLevel.
            if (config.getMinMapZoomLevel() > TMMRecommendedBoardManager.zoomLevel) {
                if (null != spotListener) {
                    spotListener.attachedRecommendSpotFailed(1);
                }
            }
            if (hubActive && null != spotListener) {
                spotListener.onMovedOutTraHub();
            }
            hubActive = false;
            if (hitSubFences.size() != 0) {
                hitSubFences.clear();
            }
            if (allHitSubFences.size() != 0) {
                allHitSubFences.clear();
            }
            if (null != subFences) {
                subFences.clear();
                subFences = null;
            }
            hubName = null;
            hubPolygon = null;
            return;
        }

        // The response's hit list replaces hitSubFences, then is merged into the running union,
        // and the merged list replaces the allHitSubFences field.
        hubName = bean.getData().getDetail().getData().getName();
        hubPolygon = bean.getData().getDetail().getData().getPolygon();
        hitSubFences.clear();
        hitSubFences.addAll(bean.getData().getDetail().getData().getHit_sub_fence());
        allHitSubFences = TraHubUtil.mergeHitSubFences(allHitSubFences, hitSubFences);
        hubActive = true;
        subFences = bean.getData().getDetail().getData().getSub_fence();//存储子分区
        showHitHubSpots(TraHubUtil.extractHitData(hitSubFences));
    }

    /**
     * newFences holds one point list per hit sub-fence; the chosen index is also used on
     * hitSubFences, so the two lists must line up index by index.
     */
    public void showHitHubSpots(List<List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean>> newFences) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }

        if (null == newFences) {
            return;
        }

        int nearestIndex = TraHubUtil.findNearestFenceIndex(newFences);
        // An index at or past the end (for example 3 with three lists) draws nothing and keeps the
        // current state.
        if (nearestIndex >= newFences.size()) {
            return;
        }

        List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean> hitBeans = newFences.get(nearestIndex);

        clearPolygon();

        TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean activeSubfence = null;
        int hitSubFenceSize = hitSubFences.size();
        // With two hit sub-fences and nearestIndex 1, hitSubFences.get(1) is outlined and its name
        // becomes selectedSubFenceName.
        if (0 != hitSubFenceSize && hitSubFenceSize > nearestIndex) {
            activeSubfence = hitSubFences.get(nearestIndex);
            drawHubPolygon(activeSubfence.getPolygon());
            this.selectedSubFenceName = activeSubfence.getName();
        }

        // The resolver is created on first use and shared by all three display paths.
        if (null == collisionChecker) {
            collisionChecker = new PointCollisionResolver(map, uiStyle);
        }

        if (spots.size() != 0) {
            spots.clear();
        }
        // Hit points are converted to boarding-point beans, then laid out into rectangles with
        // overlap flags.
        this.spots.addAll(collisionChecker.layoutPoints(TraHubConverter.hitTraHubToBoardingPoints(hitBeans)));

        addSpotMarkers(spots);

        // Picks the non-overlapping point nearest the current camera target, with no config
        // passed.
        selectedSpot = TraHubUtil.findNearestNonOverlapByLatLng(spots, cameraTarget, null);
        if (selectedSpot != null) {
            animateCameraToSpot(new LatLng(selectedSpot.latLng));
            attachSpot(selectedSpot);
        }

        // Moves the active sub-fence to index 0: for [A, B, C] with index 2 the list becomes [C,
        // A, B].
        if (null != activeSubfence) {
            hitSubFences.remove(activeSubfence);
            hitSubFences.add(0, activeSubfence);
        }
        hubActive = true;
        // The hub is rebuilt from stored fields with the reordered hitSubFences, so the listener
        // sees the active sub-fence first.
        if (null != spotListener) {
            TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean();
            traHubBean.setName(hubName);
            traHubBean.setPolygon(hubPolygon);
            traHubBean.setHit_sub_fence(hitSubFences);
            traHubBean.setSub_fence(subFences);
            spotListener.onMovedInTraHub(traHubBean);
        }
    }


    /*
     * 绘制命中的子枢纽区域并展示其上车点
     * */
    @Override
    public void onSubHubSuc(TMMSubTraHubBean.DataBeanX subTraHub) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }
        // Replaces markers and outline with the sub-hub's own; selectedSubFenceName changes only
        // if the sub-hub's name matches a merged sub-fence. hubActive and the listener's hub
        // notice are not touched here.
        if (null == subTraHub || null == subTraHub.getDetail()) {
            return;
        }
        String polygon = subTraHub.getDetail().getPolygon();
        clearMarkers();
        clearPolygon();
        drawHubPolygon(polygon);

        for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean curHit : allHitSubFences) {
            if (curHit.getName().equals(subTraHub.getDetail().getName())) {
                selectedSubFenceName = curHit.getName();
                break;
            }

        }

        if (null == collisionChecker) {
            collisionChecker = new PointCollisionResolver(map, uiStyle);
        }

        if (spots.size() != 0) {
            spots.clear();
        }
        this.spots.addAll(collisionChecker.layoutPoints(TraHubConverter.subTraHubToBoardingPoints(subTraHub.getDetail().getData())));

        addSpotMarkers(spots);

        // Distance-based choice with no config, unlike the camera-target choice in
        // showHitHubSpots.
        selectedSpot = TraHubUtil.findNearestNonOverlapByDistance(spots, null);
        if (selectedSpot != null) {
            animateCameraToSpot(new LatLng(selectedSpot.latLng));
            attachSpot(selectedSpot);
        }
    }

    private void drawHubPolygon(String polygon) {
        // Nothing is drawn if the string does not parse or uiStyle is unset, so setUiStyle must
        // come before hub data for an outline to appear.
        LatLng[] latLngs = TraHubUtil.parseLatLngs(polygon);
        if (null == latLngs) {
            return;
        }
        if (null == uiStyle) {
            return;
        }


        if (null != this.polygon) {
            this.polygon.remove();
        }
        this.polygon = map.addPolygon(new PolygonOptions()
                .add(latLngs)
                .fillColor(uiStyle.getTraHubColor())
                .strokeColor(uiStyle.getTraHubEdgeColor())
                .strokeWidth(uiStyle.getTraHubEdgeWidth()));
    }


    private boolean isMapDestroyed() {
        // A missing map counts as destroyed, which short-circuits the config checks in the
        // callbacks.
        return null == map || map.isDestroyed();
    }


    @Override
    public void onRecommendspotSuc(List<TMMRecommendSpotBean.BoardingPointBean> spots) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }

        // Plain recommendations drop any hub outline and the merged sub-fence union before laying
        // out new points.
        clearMarkers();

        clearPolygon();

        stopLoading();

        polygon = null;
        if (allHitSubFences.size() != 0) {
            allHitSubFences.clear();
        }

        if (null == collisionChecker) {
            collisionChecker = new PointCollisionResolver(map,uiStyle);
        }
        if (this.spots.size() != 0) {
            this.spots.clear();
        }
        this.spots.addAll(collisionChecker.layoutPoints(spots));

        // Code 4 is sent when layout leaves no points.
        if (this.spots.size() == 0) {
            if (null != spotListener) {
                spotListener.attachedRecommendSpotFailed(4);
            }
            return;
        }

        addSpotMarkers(this.spots);


        // With absorption on, a snap target gives a move and attach and none gives code 0; with
        // absorption off, markers are shown and code 3 is sent.
        if (config.isAbsorbed()) {
            selectedSpot = TraHubUtil.findNearestNonOverlapByDistance(this.spots, config);
            if (null != selectedSpot) {
                animateCameraToSpot(new LatLng(selectedSpot.latLng));
                attachSpot(selectedSpot);
            } else {
                if (null != spotListener) {
                    spotListener.attachedRecommendSpotFailed(0);
                }
            }
        } else {
            if (null != spotListener) {
                spotListener.attachedRecommendSpotFailed(3);
            }
        }
    }

    @Override
    public void onTraHubFail(int errCode, String desc) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }

        // Only markers go; the hub outline and the hub state stay.
        clearMarkers();

        stopLoading();

        // Code 2 is reported only when the config makes hubs visible.
        if (null != config && config.isTraHubVisiable() && null != spotListener) {
            spotListener.attachedRecommendSpotFailed(2);
        }
    }

    @Override
    public void onRecommendspotFail(int errCode, String desc) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }

        // Clears markers, outline and union, then reports code 2 to any listener.
        clearMarkers();

        clearPolygon();

        stopLoading();

        if (allHitSubFences.size() != 0) {
            allHitSubFences.clear();
        }

        if (null != spotListener) {
            spotListener.attachedRecommendSpotFailed(2);
        }
    }

    @Override
    public void onSubHubFail(int errCode, String desc) {
        if (isMapDestroyed() || !config.getIsOpen()) {
            return;
        }
        // Leaves markers and outline untouched; code 2 only when hubs are visible.
        if (null != config && config.isTraHubVisiable() && null != spotListener) {
            spotListener.attachedRecommendSpotFailed(2);
        }
    }

    private void stopLoading() {
        if (null != animaListener) {
            animaListener.stopLoadingAnima();
        }
    }

    public void clearMarkers() {
        // Markers are removed only while the map is alive; otherwise the list keeps them. spots
        // and selectedSpot are cleared in either case.
        if (null != markers && null != map && !map.isDestroyed()) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
        if (null != spots && spots.size() != 0) {
            spots.clear();
        }
        selectedSpot = null;
    }

    public void clearPolygon() {
        if (null != polygon) {
            polygon.remove();
        }
        polygon = null;
    }

    /**
     * Clears the overlays, the hub state, the spot listener and the ripple listener. Map, config,
     * uiStyle, animaListener, the collision resolver, hubActive and selectedSubFenceName are kept.
     */
    public void reset() {
        clearPolygon();
        clearMarkers();
        clearSpotListener();
        hubName = null;
        hubPolygon = null;
        if (null != spots) {
            spots.clear();
        }
        if (null != allHitSubFences) {
            allHitSubFences.clear();
        }
        if (null != hitSubFences) {
            hitSubFences.clear();
        }
        if (null != rippleListener) {
            rippleListener = null;
        }
        if (null != subFences) {
            subFences.clear();
            subFences = null;
        }
    }

    /**
     * Sends the same code 1 that onTraHubBean sends on a miss when the zoom is below the
     * configured minimum.
     */
    public void notifyZoomLevelFailed() {
        if (null != spotListener) {
            spotListener.attachedRecommendSpotFailed(1);
        }
    }
}
