/*
 * Passes results from three loaders to the registered listener lists: recommended boarding spots,
 * whether a point lies in a transportation hub, and a hub's sub-hubs. Each get method stores its
 * option and creates its loader once. Later calls only rebind the listener and parameters before
 * sending a new request. The inner adapter classes receive the loader callbacks and loop over
 * whichever listeners are registered when the callback arrives. A hub response that misses the
 * hub, or hits it with an empty sub-fence list, starts a spot request with the last stored option,
 * so later requests change what a pending hub response will use.
 */
package com.tencent.recommendspot;

import com.tencent.recommendspot.recospot.bean.RecommendSpotInfo;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubModel;
import com.tencent.recommendspot.recospot.model.RecommendedBoardModel;
import com.tencent.recommendspot.recospot.model.SubHubModel;
import com.tencent.recommendspot.recospot.model.TransportationHubModel;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 数据管理类，处理数据请求，请求到的数据进行设置和包装
 */
public class TMMRBDataManager {
    /**
     * Each loader is created on its first request and reused after that; the model keeps the
     * listener and option it was last given.
     */
    private RecommendedBoardModel recommendSpotLoader;
    private TransportationHubModel transportationHubLoader;
    private SubHubModel subHubLoader;
    private InnerTraHubAdapter innerTraHubAdapter;
    /**
     * These lists stay null until the first registration. The register methods skip a listener
     * that indexOf already finds, so adding the same listener twice (by equals) keeps one entry.
     */
    private ArrayList<TMMRecommendedBoardListener> recommendedBoardListeners;
    private ArrayList<InnerTraHubListener> innerTraHubListeners;
    /**
     * This is a single slot, unlike the other listener lists: a second registration replaces the
     * first listener.
     */
    private TMMTransportationHubListener transportationHubListener;
    private ArrayList<TMMSubHubListener> subHubListeners;
    private BoardListenerAdapter boardListener;
    /**
     * Holds the option from the most recent getRecommendSportData or getTransportationHub call.
     * InnerTraHubAdapter reads it when it starts a spot request after a hub response.
     */
    private TMMRecommendedBoardManager.TMMRecommendedBoardOption option;
    private TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config;

    /**
     * 推荐点管理，对数据操作 的接口
     *
     * @param config
     */
    public TMMRBDataManager(TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config) {
        // The config is read only by InnerTraHubAdapter, for its minimum zoom level check.
        this.config = config;
    }

    /**
     * 请求附近推荐上车点
     *
     * @param option
     */
    public void getRecommendSportData(TMMRecommendedBoardManager.TMMRecommendedBoardOption option) {
        // The option is stored before the request so the hub adapter can reuse it later. A null
        // option is stored as well, because this method has no null guard.
        this.option = option;
        // One adapter instance serves every spot request, so all spot responses reach the same
        // listener list.
        if (boardListener == null) {
            boardListener = new BoardListenerAdapter();
        }
        if (recommendSpotLoader == null) {
            recommendSpotLoader = new RecommendedBoardModel(boardListener, this.option);
        } else {
            recommendSpotLoader.setListenerAndOption(boardListener, this.option);
        }
        recommendSpotLoader.requestRecommendSpots();
    }

    /**
     * 请求该点是否在交通枢纽内
     *
     * @param option
     */
    public void getTransportationHub(TMMRecommendedBoardManager.TMMRecommendedBoardOption option) {
        // A null option is ignored here, which leaves the previously stored option and loader
        // untouched.
        if (option == null) return;
        this.option = option;
        // The adapter is created once and handed to every hub request, the same way as the board
        // adapter.
        if (innerTraHubAdapter == null)
            innerTraHubAdapter = new InnerTraHubAdapter();
        if (transportationHubLoader == null) {
            transportationHubLoader = new TransportationHubModel(this.option, innerTraHubAdapter);
        } else {
            transportationHubLoader.setOptionAndListener(this.option, innerTraHubAdapter);
        }
        transportationHubLoader.requestTransportationHub();
    }

    /**
     * 添加附近推荐上车点的 监听
     *
     * @param listener
     */
    public void registerRBListener(TMMRecommendedBoardListener listener) {
        if (recommendedBoardListeners == null)
            recommendedBoardListeners = new ArrayList<>();
        // indexOf compares with equals, so a listener already in the list is not added again.
        if (recommendedBoardListeners.indexOf(listener) == -1)
            recommendedBoardListeners.add(listener);
    }

    /**
     * 移除 附近推荐上车点 监听
     *
     * @param listener
     */
    public void unRegisterRBListener(TMMRecommendedBoardListener listener) {
        if (recommendedBoardListeners == null) return;
        // When the listener is absent, nothing changes; remove(Object) would also remove only the
        // first equal entry.
        if (recommendedBoardListeners.indexOf(listener) != -1) {
            recommendedBoardListeners.remove(listener);
        }
    }

    /**
     * 添加 判断目标中心点是否在交通枢纽内 的监听
     *
     * @param listener
     */
    public void registerInnerTraHubLisener(InnerTraHubListener listener) {
        if (innerTraHubListeners == null)
            innerTraHubListeners = new ArrayList<>();

        if (innerTraHubListeners.indexOf(listener) == -1) {
            innerTraHubListeners.add(listener);
        }
    }

    /**
     * 移除 判断目标中心点是否在交通枢纽内 的监听
     *
     * @param listener
     */
    public void unRegisterInnerTraHubLisener(InnerTraHubListener listener) {
        if (innerTraHubListeners == null) return;
        if (innerTraHubListeners.indexOf(listener) != -1) {
            innerTraHubListeners.remove(listener);
        }
    }

    /**
     * 添加交通枢纽监听
     *
     * @param listener
     */
    public void registerTraHubListener(TMMTransportationHubListener listener) {
        // A null argument is ignored, so unRegisterTraHubListener is the only way to clear this
        // slot.
        if (listener == null) return;
        transportationHubListener = listener;
    }
    /**
     * 移除 交通枢纽监听
     */
    public void unRegisterTraHubListener() {
        transportationHubListener = null;
    }

    /**
     * 添加 交通枢纽细分点的监听
     *
     * @param listener
     */
    public void registerSubHubListener(TMMSubHubListener listener) {
        if (subHubListeners == null) {
            subHubListeners = new ArrayList<>();
        }
        if (subHubListeners.indexOf(listener) == -1)
            subHubListeners.add(listener);
    }

    /**
     * 移除 交通枢纽细分点的监听
     *
     * @param listener
     */
    public void removeSubHubListener(TMMSubHubListener listener) {

        if (subHubListeners == null) return;
        if (subHubListeners.indexOf(listener) != -1) {
            subHubListeners.remove(listener);
        }
    }

    /**
     * 请求交通枢纽细分点
     *
     * @param fenceId
     * @param target
     */
    public void getSubHubDataById(String fenceId, LatLng target) {
        // A request with a null target, or a null or empty fence id, is dropped without any
        // failure callback.
        if (target == null || fenceId == null || fenceId.isEmpty())
            return;

        // Each call builds a fresh forwarder that reads subHubListeners when the callback runs,
        // not when the request is made. Listeners added or removed in between are therefore
        // respected.
        TMMSubHubListener listener = new TMMSubHubListener() {
            @Override
            public void onSubHubSuc(TMMSubTraHubBean.DataBeanX data) {
                if (subHubListeners == null) return;
                for (TMMSubHubListener subHubListener : subHubListeners) {
                    subHubListener.onSubHubSuc(data);
                }
            }

            @Override
            public void onSubHubFail(int errcode, String errMessage) {
                if (subHubListeners == null) return;
                for (TMMSubHubListener subHubListener : subHubListeners) {
                    subHubListener.onSubHubFail(errcode, errMessage);
                }
            }
        };
        // The loader is created once and after that only gets the new fence id, target and
        // forwarder.
        if (subHubLoader == null) {
            subHubLoader = new SubHubModel(fenceId, target, listener);
        } else {
            subHubLoader.setRequestParams(fenceId, target, listener);
        }
        subHubLoader.requestSubHub();
    }

    /**
     * 交通枢纽内部监听适配
     */
    class InnerTraHubAdapter implements InnerTraHubListener {
        @Override
        public void onTraHubModel(TMMTraHubModel tmmTraHubModel) {
            // Inner listeners get the raw model first. This adapter itself takes no further action
            // on a model.
            if (innerTraHubListeners != null) {
                for (InnerTraHubListener listener : innerTraHubListeners) {
                    listener.onTraHubModel(tmmTraHubModel);
                }
            }
        }

        @Override
        public void onTraHubBean(TMMTraHubBean hubBean) {
            // Inner listeners are notified before any chained request, so they see the hub result
            // first.
            if (innerTraHubListeners != null) {
                for (InnerTraHubListener listener : innerTraHubListeners) {
                    listener.onTraHubBean(hubBean);
                }
            }
            // The point counts as outside a hub when any level of the response is missing or the
            // hit flag is not exactly 1. For example, a hit flag of 0 or 2 takes this branch.
            if (hubBean == null || hubBean.getData() == null || hubBean.getData().getDetail() == null
                    || 1 != hubBean.getData().getDetail().getHit_hub_of_traffic()) {

                //当前地图zoom level 不小于显示推荐上车点的最小zoom level
                if (option != null && config.getMinMapZoomLevel() <= TMMRecommendedBoardManager.zoomLevel) {
                    getRecommendSportData(option);
                }

                // A null hub tells the transportation listener that the point is not inside a hub.
                if (transportationHubListener != null)
                    transportationHubListener.onSubTraHub(null);
                return;
            }
            // Only an empty but non-null sub-fence list takes this branch. A null list with
            // non-null detail data falls to the else branch, and the data is passed on. When the
            // detail data itself is null, the transportation listener hears nothing.
            if (hubBean.getData().getDetail().getData() != null
                    && hubBean.getData().getDetail().getData().getHit_sub_fence() != null
                    && hubBean.getData().getDetail().getData().getHit_sub_fence().size() == 0) {
                //在一级枢纽，但是子枢钮为空！
                if (option != null) {
                    // This path requests spots without the zoom level check that the miss path
                    // applies.
                    getRecommendSportData(option);
                }
                if (transportationHubListener != null)
                    transportationHubListener.onSubTraHub(null);
            } else if (hubBean.getData().getDetail().getData() != null){
                /**
                 * 在一级标点内
                 */
                if (transportationHubListener != null)
                    transportationHubListener.onSubTraHub(hubBean.getData().getDetail().getData());
            }
        }

        @Override
        public void onTraHubFail(int errcode, String errMessage) {
            // A failed hub request is passed to both the inner listeners and the transportation
            // listener, and no spot request is made.
            if (innerTraHubListeners != null) {
                for (InnerTraHubListener listener : innerTraHubListeners) {
                    listener.onTraHubFail(errcode, errMessage);
                }
            }
            if (transportationHubListener != null)
                transportationHubListener.onFail(errcode, errMessage);

        }
    }

    /**
     * 附近推荐上车点监听适配
     */
    class BoardListenerAdapter implements TMMRecommendedBoardListener {
        @Override
        public void onRecommendspotSuc(List<TMMRecommendSpotBean.BoardingPointBean> list) {
            // With no listener list, spot results are dropped.
            if (recommendedBoardListeners == null) return;

            for (TMMRecommendedBoardListener listener : recommendedBoardListeners) {
                listener.onRecommendspotSuc(list);
            }
        }

        @Override
        public void onRecommendspotFail(int errcode, String errMessage) {
            if (recommendedBoardListeners == null) return;
            for (TMMRecommendedBoardListener listener : recommendedBoardListeners) {
                listener.onRecommendspotFail(errcode, errMessage);
            }
        }
    }

    /**
     * 移除所有附近推荐上车点监听和交通枢纽监听
     */
    public void removeAllRBListener() {
        // Inner hub and sub hub listeners are left in place.
        transportationHubListener = null;
        // The transportation listener is cleared even when the list is null, because that
        // assignment comes before this return.
        if (recommendedBoardListeners == null) return;
        recommendedBoardListeners.clear();
        // After the list is set to null, the next registerRBListener creates a new one.
        recommendedBoardListeners = null;
    }

    /**
     * onSubTraHub gets null when the point is outside a hub or its sub-fence list is empty;
     * otherwise it gets the hub's detail data.
     */
    public interface TMMTransportationHubListener {
        void onSubTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean);

        void onFail(int errorCode, String errMessage);
    }

    /**
     * 推荐上车点 的被吸附监听
     */
    public interface TMMRecommendSpotListener {

        void onAttachRecommendSpot(RecommendSpotInfo recommendSpotInfo);

        void onMovedInTraHub(TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean);

        void onMovedOutTraHub();

        void attachedRecommendSpotFailed(int errcode);
    }

    /**
     * 交通枢纽 和 判断目标中心是否在交通枢纽内监听
     */
    public interface InnerTraHubListener {
        /**
         * InnerTraHubAdapter forwards all three callbacks to every listener in
         * innerTraHubListeners, in the order they were registered.
         */
        void onTraHubModel(TMMTraHubModel model);

        void onTraHubBean(TMMTraHubBean hubBean);

        void onTraHubFail(int errCode, String errMsg);
    }

    /**
     * 对外暴露的 附近推荐上车点数据请求监听
     */
    public interface TMMRecommendedBoardListener {
        /**
         * 附近推荐上车点 成功回调
         *
         * @param list
         */
        void onRecommendspotSuc(List<TMMRecommendSpotBean.BoardingPointBean> list);

        /**
         * 附近推荐上车点 请求失败回调
         *
         * @param errcode
         * @param errMessage
         */
        void onRecommendspotFail(int errcode, String errMessage);
    }

    /***
     * 子枢纽信息的监听
     */
    public interface TMMSubHubListener {
        /**
         * onSubHubSuc and onSubHubFail are called on each registered sub-hub listener through the
         * forwarder built in getSubHubDataById.
         */
        void onSubHubSuc(TMMSubTraHubBean.DataBeanX data);

        void onSubHubFail(int code, String errMsg);
    }
}
