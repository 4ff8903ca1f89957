/*
 * Connects a map to TMMRBDataManager and, when the default UI flag is on, to a
 * RecommendSpotController that draws the points. Camera events drive the flow.
 * onCamerChangeListener stores the zoom in a static field. onCameraChangeFinish puts the camera
 * target into the shared board option and asks the data manager for the hub lookup, which can
 * start a spot request itself. When hub display is off, it asks for spots directly, but only if
 * the zoom is high enough. Config, option and UI style are built with defaults on first use
 * through their getters. updateSpotUi keeps the controller matched to the default UI flag.
 * openState, zoomLevel, mContext and webServiceKey are static, so all manager instances share
 * them.
 */
package com.tencent.recommendspot;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;

import com.tencent.recommendspot.recospot.RecommendSpotController;
import com.tencent.recommendspot.recospot.bean.TMMLatlng;
import com.tencent.recommendspot.util.SpotGeoUtil;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public class TMMRecommendedBoardManager {
    /**
     * This field is public and static, so every instance and caller shares one value.
     */
    public static int defaultRadius = 200;
    /**
     * 是否开启上车点功能，默认开启true
     */
    private static boolean openState = true;
    /**
     * getUiStyle and updateSpotUi read this context, so it must be assigned before either one
     * runs.
     */
    public static Context mContext;
    //附近推荐上车点的业务管理
    private TMMRBDataManager dataManager;
    /**
     * A null map makes most public methods return early. destory also sets it to null.
     */
    private TencentMap tencentMap;
    //请求数据的参数：limit 和 LatLng
    private TMMRecommendedBoardOption boardOption;
    //上车点的管理配置选项：是否开启，支持的最小缩放级别，点是否被吸附，交通枢纽是否显示，系统定义的ui是否生效
    private TMMRecommendedBoardManagerConfig managerConfig;
    /**
     * This stays null while the default UI flag is off. updateSpotUi creates it or discards it.
     */
    private RecommendSpotController spotUi;
    //自定义UI的样式属性
    private TMMUIStyle uiStyle;
    //推荐上车点的加载动画
    private TMMPointAnimaListener pointAnimaListener;
    //地图当前的缩放级别
    public static float zoomLevel;
    //腾讯地图webServiceKey
    public static String webServiceKey;

    /**
     * Because the constructor calls getManagerConfig, the default config exists from construction
     * until destory.
     */
    public TMMRecommendedBoardManager(TencentMap tencentMap) {
        this.tencentMap = tencentMap;
        //手势缩放以地图中心点为缩放中心
        if (this.tencentMap != null) {
            // Gesture zoom is centred on the map centre. onCameraChangeFinish takes the camera
            // target as its request point.
            this.tencentMap.getUiSettings().setGestureScaleByMapCenter(true);
        }
        // This is always true here, since the field starts as null.
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
    }

    /**
     * 上车点的管理类配置选项；默认已被添加
     * <p>
     * isOpen = true,  推荐上车点是否开启
     * setMinMapZoomLevel = 16, 在当前缩放下显示上车点
     * isAbsorbed = true, 是否需要和上下车点之间的吸附功能
     * setAbsorbThreshHold = 50, 吸附阈值
     * isTraHubVisiable = true, 地图上是否显示交通枢纽
     * isRecommendSpotDefaultUI = true 是否需要系统定义的UI推荐上车点
     *
     * @return
     */
    public TMMRecommendedBoardManagerConfig getManagerConfig() {
        // The defaults are built once. isOpen is not set here because openState is a static field
        // that starts as true.
        if (managerConfig == null) {
            managerConfig = new TMMRecommendedBoardManagerConfig();
            // Each setter returns the same config object, so these calls chain on one instance.
            managerConfig.setMinMapZoomLevel(16)
                    .isAbsorbed(true)
                    .setAbsorbThreshHold(50)
                    .isTraHubVisiable(true)
                    .isRecommendSpotDefaultUI(true);
        }
        // The cached instance is returned, so changes made by callers reach the data manager and
        // controller that hold it.
        return managerConfig;
    }

    /**
     * 推荐上车点的配置，请求数据的limit 和LatLng
     *
     * @return
     */
    public TMMRecommendedBoardOption getBoardOption() {
        // The option is built on first use and then shared. onCameraChangeFinish writes the camera
        // target into this same object.
        if (boardOption == null) {
            boardOption = new TMMRecommendedBoardOption();
            // The limit of 3 matches the field's initial value, so this call does not change it.
            boardOption.limit(3);
        }
        return boardOption;
    }

    /**
     * 获取上车点的UI样式
     *
     * @return
     */
    public TMMUIStyle getUiStyle() {
        if (uiStyle == null) {
            uiStyle = new TMMUIStyle();
            // Needs mContext. Sizes are converted to pixels once, on the first call, and then
            // cached. Fill colour 0x593977fe carries alpha 0x59, which is 89 of 255, about 35%
            // opaque. Text, border and hub edge colours are fully opaque.
            uiStyle.setTextSize(SpotGeoUtil.spToPx(mContext.getApplicationContext(), 13.0F))
                    .setTextColor(0xff3cbca3)
                    .setBorderSize(SpotGeoUtil.dpToPx(mContext.getApplicationContext(), 2.0F))
                    .setBorderColor(0xffffffff)
                    .setDotIcon(R.mipmap.pickup_cirlce_icon, SpotGeoUtil.dpToPx(mContext.getApplicationContext(), 3.0F))
                    .setDistance(SpotGeoUtil.dpToPx(mContext.getApplicationContext(), 3.0F))
                    .setMaxWordsPerLine(8)
                    .setTraHubColor(0x593977fe)
                    .setTraHubEdgeColor(0xff3977fe)
                    .setTraHubEdgeWidth(SpotGeoUtil.dpToPx(mContext, 2.0F));
        }
        // The same style object is returned on every call, so changes made to it reach the
        // controller on its next setRecommendSpotUi.
        return uiStyle;
    }

    /**
     * 设置腾讯地图webServiceKey
     *
     * @param webServiceKey
     */
    public void setWebServiceKey(String webServiceKey) {
        // A null key is stored as an empty string. The field is static, so the key set through one
        // manager applies to all of them.
        if (webServiceKey != null) {
            this.webServiceKey = webServiceKey;
        } else {
            this.webServiceKey = "";
        }

    }

    /**
     * 清理上车点上面的点标记
     */
    public void removeSpotMarkers() {
        // With no map or no controller there are no markers to clear, so the method does nothing.
        if (this.tencentMap == null) return;
        if (spotUi != null) {
            spotUi.clearMarkers();
        }
    }

    /**
     * 上车点模块是否开启
     *
     * @param open
     */
    public void isOpen(boolean open) {
        // With no map, the open state is not changed. Otherwise it writes the static openState
        // through the config.
        if (this.tencentMap == null) return;
        if (managerConfig == null) {
            getManagerConfig();
        }
        managerConfig.isOpen(open);
    }

    /**
     * 设置地图中心点在屏幕上的比例位置
     *
     * @param proportX
     * @param proportY
     */
    public void setCameraCenterProportion(float proportX, float proportY) {
        // The map itself applies this ratio. Without a map the call is ignored.
        if (this.tencentMap != null) {
            this.tencentMap.setCameraCenterProportion(proportX, proportY);
        }
    }

    /**
     * 请求交通枢纽和 推荐上车点
     *
     * @param option 上车点请求的参数: limit 和LatLng
     */
    public void getRecommendSpot(TMMRecommendedBoardOption option) {
        if (this.tencentMap == null || !managerConfig.getIsOpen()) return;
        if (managerConfig == null) {
            getManagerConfig();
        }
        // The controller has to be registered with the data manager before the request, or it
        // would miss the response.
        updateSpotUi();
        // When hubs are visible, only the hub lookup runs here, and spots follow from the data
        // manager's hub handling. Otherwise spots are requested directly, with no zoom check on
        // this path.
        if (managerConfig.isTraHubVisiable) {
            //请求交通枢纽
            dataManager.getTransportationHub(option);
        } else {
            //请求的可上车点
            dataManager.getRecommendSportData(option);
        }
        // The loading animation starts whenever a listener is set; this method does not check the
        // default UI flag.
        if (this.tencentMap != null && pointAnimaListener != null) {
            pointAnimaListener.startLoadingAnima();
        }
    }

    /**
     * 添加附近推荐上车点的监听
     *
     * @param listener 附近推荐上车点的监听器
     */
    public void registerRecommendSpotListener(TMMRBDataManager.TMMRecommendedBoardListener listener) {
        // The constructor always assigns dataManager and nothing in this class clears it. This
        // guard and the same ones below only matter if that changes.
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.registerRBListener(listener);
    }

    /**
     * 移除附近推荐上车点的监听
     *
     * @param listener 附近推荐上车点的监听器
     */
    public void unRegisterRecommendSpotListener(TMMRBDataManager.TMMRecommendedBoardListener listener) {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.unRegisterRBListener(listener);
    }

    /**
     * 添加判断目标中心点是否在交通枢纽 的监听器
     *
     * @param listener
     */

    public void registerTraHubListener(TMMRBDataManager.TMMTransportationHubListener listener) {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.registerTraHubListener(listener);
    }

    /**
     * 移除判断目标中心点是否在交通枢纽 的监听器
     */

    public void unRegisterTraHubListener() {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.unRegisterTraHubListener();
    }

    /**
     * 设置点的吸附监听
     *
     * @param listener
     */
    public void setOnAttachRecommendSpotListener(TMMRBDataManager.TMMRecommendSpotListener listener) {
        // A null listener is ignored. With the default UI off no controller exists, so the method
        // logs an error and returns.
        if (listener == null) return;
        if (!getManagerConfig().isRecommendSpotDefaultUI()) {
            Log.e("recoSpot", "不使用默认Ui，不提供吸附监听");
            return;
        }
        // The default UI check has passed, so updateSpotUi creates the controller if needed and
        // spotUi is non-null below.
        updateSpotUi();
        spotUi.setSpotListener(listener);
    }

    /**
     * 移除点标记的被吸附监听
     */
    public void removeAttachRecommendSpotListener() {
        // Only the controller's spot listener is cleared. Its data manager registrations remain.
        if (spotUi != null) {
            spotUi.clearSpotListener();
        }
    }

    /**
     * 请求交通枢纽细分点信息
     *
     * @param fenceId
     */
    public void getSubHubDataById(String fenceId) {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        // The controller supplies the camera target. Without a controller, the sub-hub request is
        // skipped with no callback.
        if (spotUi != null)
            dataManager.getSubHubDataById(fenceId, spotUi.getCameraTarget());
    }

    /**
     * 添加 交通枢纽细分点的监听
     *
     * @param listener
     */
    public void registerSubHubListener(TMMRBDataManager.TMMSubHubListener listener) {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.registerSubHubListener(listener);
    }

    /**
     * 移除 交通枢纽细分点的监听
     *
     * @param listener
     */
    public void removeSubListener(TMMRBDataManager.TMMSubHubListener listener) {
        if (dataManager == null) {
            dataManager = new TMMRBDataManager(getManagerConfig());
        }
        dataManager.removeSubHubListener(listener);
    }

    /**
     * 地图视角移动监听
     *
     * @param cameraPosition 视角Camera
     */
    public void onCamerChangeListener(CameraPosition cameraPosition) {
        if (cameraPosition == null || tencentMap == null) return;
        // Only the zoom is recorded. TMMRBDataManager's hub adapter and onCameraChangeFinish
        // compare it against the minimum zoom level.
        zoomLevel = cameraPosition.zoom;
    }

    /**
     * 地图视角移动结束监听
     *
     * @param cameraPosition 视角Camera
     */
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        if (this.tencentMap == null || !managerConfig.getIsOpen()) {
            return;
        }
        if (managerConfig == null) {
            getManagerConfig();
        }
        // Without a usable camera target there is no point to request for, so nothing is sent.
        if (dataManager == null || cameraPosition == null || cameraPosition.target == null)
            return;
        // The option is created here so the target can be written into it below.
        if (boardOption == null) {
            getBoardOption();
        }
        // Run before the checks below so the controller exists, or is removed, according to the
        // current default UI flag.
        updateSpotUi();

        // The request goes ahead only when onCameraPositionChanged returns false and
        // handleMapClick returns true; any other result ends here. With no controller, the request
        // always goes ahead.
        if (spotUi != null) {
            //先判断界面上点是否在滑动
            if (spotUi.onCameraPositionChanged(cameraPosition)) {
                return;
            } else if (!spotUi.handleMapClick(cameraPosition.target)) {
                return;
            }
        }
        // The target goes into the shared option object that the data manager keeps, so every
        // camera stop replaces the point a pending hub response will use.
        boardOption.latlng(new TMMLatlng(cameraPosition.target.latitude, cameraPosition.target.longitude));
        // The hub branch checks no zoom here. The data manager's hub adapter applies the zoom
        // check only when the point is outside a hub.
        if (managerConfig.isTraHubVisiable) {
            dataManager.getTransportationHub(boardOption);
        } else {
            //当前zoom >= 最小支持的zoom level
            if (managerConfig.getMinMapZoomLevel() <= zoomLevel) {
                //在zoom允许的范围内
                dataManager.getRecommendSportData(boardOption);
            } else {
                if (spotUi != null) {
                    spotUi.notifyZoomLevelFailed();
                }
                // No request was made, so no loading animation starts.
                return;
            }
        }
        // Unlike getRecommendSpot, this path starts the loading animation only when the default UI
        // is on.
        if (managerConfig.isRecommendSpotDefaultUI()) {
            if (this.tencentMap != null && pointAnimaListener != null) {
                pointAnimaListener.startLoadingAnima();
            }
        } else {
            Log.e("recoSpot", "不使用默认Ui，不提供加载监听");
        }
    }

    /**
     * 设置上车点的加载 动画
     *
     * @param listener
     */
    public void setPointAnimaListener(TMMPointAnimaListener listener) {
        // The controller receives the new listener on the next setRecommendSpotUi, which
        // updateSpotUi calls.
        this.pointAnimaListener = listener;
    }

    /**
     * Config, option, style and map are cleared, but dataManager, spotUi and their registered
     * listeners remain. With the map null afterwards, most methods return early. The static
     * openState, zoomLevel, mContext and webServiceKey keep their values.
     */
    public void destory() {
        if (managerConfig != null) {
            managerConfig = null;
        }
        if (boardOption != null) {
            boardOption = null;
        }
        if (uiStyle != null) {
            uiStyle = null;
        }
        if (this.tencentMap != null) {
            tencentMap = null;
        }
    }

    /**
     * Keeps the controller in step with the default UI flag. When the flag is off, the controller
     * is unregistered from the data manager, reset and dropped. When it is on, the controller is
     * created once, registered, and refreshed with current settings on every call.
     */
    private void updateSpotUi() {

        if (!getManagerConfig().isRecommendSpotDefaultUI()) {
            if (spotUi != null) {
                // Each removal mirrors a registration made at creation; the inner hub listener is
                // removed only while hubs are visible, as it was added under that condition.
                dataManager.removeSubHubListener(spotUi);
                dataManager.unRegisterRBListener(spotUi);
                if (managerConfig.isTraHubVisiable) {
                    dataManager.unRegisterInnerTraHubLisener(spotUi);
                }
                spotUi.reset();
                spotUi = null;
            }
            return;
        }
        if (spotUi == null) {
            // mContext must already be set here, and the map may be null.
            spotUi = new RecommendSpotController(mContext, tencentMap, managerConfig, pointAnimaListener);
            dataManager.registerSubHubListener(spotUi);
            dataManager.registerRBListener(spotUi);
            if (managerConfig.isTraHubVisiable) {
                // The controller gets raw hub results only when hubs are visible at the moment it
                // is created.
                dataManager.registerInnerTraHubLisener(spotUi);
            }
        }
        // Runs on every update, so config, style or animation listener changes made since the last
        // update reach the controller.
        setRecommendSpotUi();
    }

    /**
     * Does nothing without a controller. getUiStyle requires mContext to be set.
     */
    public void setRecommendSpotUi() {
        if (spotUi == null) return;

        spotUi.setConfig(getManagerConfig());
        spotUi.setUiStyle(getUiStyle());
        spotUi.setAnimaListener(pointAnimaListener);
    }


    /**
     * 附近推荐上车点的配置：limit 和 LatLng
     */
    public class TMMRecommendedBoardOption {
        /**
         * This matches the default limit that getBoardOption sets.
         */
        private int limit = 3;

        private TMMLatlng latlng;

        /**
         * With a private constructor on an inner class, an option can only be made through
         * getBoardOption, and it is tied to its manager.
         */
        private TMMRecommendedBoardOption() {
        }

        public int getLimit() {
            return limit;
        }

        public TMMRecommendedBoardOption limit(int limit) {
            this.limit = limit;
            return this;
        }

        public TMMRecommendedBoardOption latlng(TMMLatlng latLng) {
            this.latlng = latLng;
            return this;
        }

        public TMMLatlng getLatlng() {
            // This getter never returns null. It creates and keeps an empty TMMLatlng the first
            // time it is called before latlng.
            if (latlng == null) {
                latlng = new TMMLatlng();
            }
            return latlng;
        }
    }

    /**
     * 附近推荐上车点的管理配置：是否开启，支持的最小缩放级别，点是否被吸附，交通枢纽是否显示，系统定义的ui是否生效
     */
    public class TMMRecommendedBoardManagerConfig {
        //显示上车点的最小缩放级别
        private int minMapZoomLevel;
        //上车点是否吸附
        private boolean isAbsorbed;
        //上下车点吸附阈值
        private int absorbThreshHold;
        //交通枢纽是否可见
        private boolean isTraHubVisiable;
        //上车点的默认ui是否生效
        private boolean isRecommendSpotDefaultUI;

        /**
         * A config can only be made by its manager through getManagerConfig.
         */
        private TMMRecommendedBoardManagerConfig() {
        }

        /**
         * This writes the outer static openState, so calling it on any config turns the module on
         * or off for every manager.
         */
        public TMMRecommendedBoardManagerConfig isOpen(boolean open) {
            openState = open;
            return this;
        }

        public TMMRecommendedBoardManagerConfig setMinMapZoomLevel(int minMapZoomLevel) {
            this.minMapZoomLevel = minMapZoomLevel;
            return this;
        }

        public TMMRecommendedBoardManagerConfig isAbsorbed(boolean isAbsorbed) {
            this.isAbsorbed = isAbsorbed;
            return this;
        }

        public TMMRecommendedBoardManagerConfig setAbsorbThreshHold(int absorbThreshHold) {
            this.absorbThreshHold = absorbThreshHold;
            return this;
        }

        public TMMRecommendedBoardManagerConfig isTraHubVisiable(boolean isTraHubVisiable) {
            this.isTraHubVisiable = isTraHubVisiable;
            return this;
        }

        public TMMRecommendedBoardManagerConfig isRecommendSpotDefaultUI(boolean is) {
            isRecommendSpotDefaultUI = is;
            return this;
        }

        public int getMinMapZoomLevel() {
            return minMapZoomLevel;
        }

        public boolean isAbsorbed() {
            return isAbsorbed;
        }

        public int getAbsorbThreshHold() {
            return absorbThreshHold;
        }

        public boolean isTraHubVisiable() {
            return isTraHubVisiable;
        }

        public boolean isRecommendSpotDefaultUI() {
            return isRecommendSpotDefaultUI;
        }

        /**
         * Reads the shared static state rather than a field of this config.
         */
        public boolean getIsOpen() {
            return openState;
        }
    }

    /**
     * Holds the resource id, colours and pixel sizes that the controller receives through
     * setRecommendSpotUi; getUiStyle fills in the defaults.
     */
    public class TMMUIStyle {
        //上车点的icon
        private int dotIcon;
        //图标的半径
        private int dotIconRadius;
        //上车点的文本大小
        private float textSize;
        //上车点的文本颜色
        private int textColor;
        //上车点文本的边框大小
        private int borderSize;
        //上车点的边框颜色
        private int borderColor;
        //可上车点的中心和 文字间距离
        private int distanceFromdotToWord;
        //交通枢纽多边形的填充颜色，一般带有透明色
        private int traHubColor;
        //枢纽多边形的边框颜色
        private int traHubEdgeColor;
        //枢纽多边行的边框宽度，转化为像素
        private int traHubEdgeWidth;
        //文本的每行最大文字个数
        private int maxWordsPerLine;

        private TMMUIStyle() {
        }

        /**
         * The icon resource id and its radius in pixels are always set together.
         */
        public TMMUIStyle setDotIcon(int dotIcon, int dotIconRadius) {
            this.dotIcon = dotIcon;
            this.dotIconRadius = dotIconRadius;
            return this;
        }

        public TMMUIStyle setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public TMMUIStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TMMUIStyle setBorderSize(int borderSize) {
            this.borderSize = borderSize;
            return this;
        }

        public TMMUIStyle setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public TMMUIStyle setDistance(int distanceFromdotToWord) {
            this.distanceFromdotToWord = distanceFromdotToWord;
            return this;
        }

        public TMMUIStyle setTraHubColor(int traHubColor) {
            this.traHubColor = traHubColor;
            return this;
        }

        public TMMUIStyle setTraHubEdgeColor(int traHubEdgeColor) {
            this.traHubEdgeColor = traHubEdgeColor;
            return this;
        }

        public TMMUIStyle setTraHubEdgeWidth(int traHubEdgeWidth) {
            this.traHubEdgeWidth = traHubEdgeWidth;
            return this;
        }

        public TMMUIStyle setMaxWordsPerLine(int maxWordsPerLine) {
            this.maxWordsPerLine = maxWordsPerLine;
            return this;
        }

        public int getMaxWordsPerLine() {
            return maxWordsPerLine;
        }

        public int getTraHubEdgeWidth() {
            return traHubEdgeWidth;
        }

        public int getDistance() {
            return distanceFromdotToWord;
        }

        public int getDotIcon() {
            return dotIcon;
        }

        public int getDotIconRadius() {
            return dotIconRadius;
        }


        public float getTextSize() {
            return textSize;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getBorderSize() {
            return borderSize;
        }

        public int getBorderColor() {
            return borderColor;
        }


        public int getTraHubColor() {
            return traHubColor;
        }

        public int getTraHubEdgeColor() {
            return traHubEdgeColor;
        }


    }

    /**
     * startLoadingAnima is called from getRecommendSpot and onCameraChangeFinish. The same
     * listener is passed to the controller, which can call the other methods.
     */
    public interface TMMPointAnimaListener {
        /**
         * 开启点标记的加载动画
         */
        void startLoadingAnima();

        /**
         * 停止点标记的加载动画
         */

        void stopLoadingAnima();

        /**
         * 启动涟漪动画效果
         */
        void startRippleAnima();

        /**
         * 停止涟漪动画效果
         */
        void stopRippleAnima();

        /**
         * 开启点标记 位移效果
         */
        ObjectAnimator transactionAnimWithMarker();
    }
}
