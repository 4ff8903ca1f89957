/*
 * Converts hotspot beans from two response shapes into the BoardingPointBean lists that
 * layoutPoints takes. Each method copies id, title, distance and location into new beans and keeps
 * the input order; other BoardingPointBean fields are not set here.
 */
package com.tencent.recommendspot.recospot.helper;

import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 把hit热点或sub热点数据转化为 BoardingPointBean
 */

public class TraHubConverter {

    /**
     * 将hit拿到的热点转化为BoardingPointBean
     **/
    public static List<TMMRecommendSpotBean.BoardingPointBean> hitTraHubToBoardingPoints(List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean> hitTraHubBeans) {
        // One new bean per hit entry, each with a new LocationBean filled from the hit's
        // coordinates rather than the hit's own location object.
        List<TMMRecommendSpotBean.BoardingPointBean> results = new ArrayList<>();
        for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean hitTraHubBean : hitTraHubBeans) {
            TMMRecommendSpotBean.BoardingPointBean pointBean = new TMMRecommendSpotBean.BoardingPointBean();
            pointBean.setId(hitTraHubBean.getId());
            pointBean.setTitle(hitTraHubBean.getTitle());
            // This distance is what PointCollisionResolver and the TraHubUtil searches rank labels
            // by.
            pointBean.setDistance(hitTraHubBean.getDistance());
            TMMRecommendSpotBean.BoardingPointBean.LocationBean locationBean = new TMMRecommendSpotBean.BoardingPointBean.LocationBean();
            locationBean.setLat(hitTraHubBean.getLocation().getLat());
            locationBean.setLng(hitTraHubBean.getLocation().getLng());
            pointBean.setLocation(locationBean);
            results.add(pointBean);
        }
        return results;
    }


    /**
     * 将subTraHub拿到的热点转化为BoardingPointBean
     **/
    public static List<TMMRecommendSpotBean.BoardingPointBean> subTraHubToBoardingPoints(List<TMMSubTraHubBean.DataBeanX.DetailBean.DataBean> dataBeans) {
        // Null input gives null, while an empty list gives an empty list.
        if (dataBeans == null) return null;
        List<TMMRecommendSpotBean.BoardingPointBean> results = new ArrayList<>();
        for (TMMSubTraHubBean.DataBeanX.DetailBean.DataBean bean : dataBeans) {
            TMMRecommendSpotBean.BoardingPointBean pointBean = new TMMRecommendSpotBean.BoardingPointBean();
            pointBean.setId(bean.getId());
            pointBean.setTitle(bean.getTitle());
            pointBean.setDistance(bean.getDistance());
            TMMRecommendSpotBean.BoardingPointBean.LocationBean locationBean = new TMMRecommendSpotBean.BoardingPointBean.LocationBean();
            // A missing location still gets a LocationBean, left at that bean's defaults, so
            // getLocation() on each result is non-null.
            if (bean.getLocation() != null) {
                locationBean.setLat(bean.getLocation().getLat());
                locationBean.setLng(bean.getLocation().getLng());
            }
            pointBean.setLocation(locationBean);
            results.add(pointBean);
        }
        return results;
    }
}
