/*
 * Mutable holder with plain getters and setters and no checks: a flag, a title and a coordinate.
 * Each stays false or null until its setter runs.
 */
package com.tencent.recommendspot.recospot.bean;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * The spot the camera was absorbed to, as handed to TMMRecommendSpotListener.
 */
public class RecommendSpotInfo {
    /**
     * 是否被吸附
     */
    private boolean attach;
    /**
     * 名称
     */
    private String title;
    /**
     * 坐标
     */
    private LatLng latLng;

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
