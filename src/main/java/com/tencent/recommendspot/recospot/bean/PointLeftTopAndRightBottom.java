/*
 * Holds one spot label as the collision pass sees it: a screen-space box (leftTop, rightBottom),
 * the map position, title, distance and score, plus marker anchors and a hidden flag.
 * PointCollisionResolver builds these with chained setAnchorX/setAnchorY calls and sets isOverlap,
 * and the TraHubUtil searches then choose among the entries whose flag is still false.
 */
package com.tencent.recommendspot.recospot.bean;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * @Description: 用该类包装BoardingPointBean, 并对其赋予新的属性, 即左上、右下坐标, 主要用于对点的碰撞计算
 */

public class PointLeftTopAndRightBottom {

    public Point leftTop;
    public Point rightBottom;
    /**
     * Position among the titled points in the resolver's pass; its parity decided whether the
     * label was laid out right or left of the dot.
     */
    public int index;
    public String title;
    private float anchorX;
    private float anchorY;
    public LatLng latLng;
    /**
     * Set to true once the label loses a collision; the nearest-spot searches in TraHubUtil skip
     * entries with this flag.
     */
    public boolean isOverlap;

    private int distance;
    private double score;

    public PointLeftTopAndRightBottom(Point leftTop, Point rightBottom, int index, String title, LatLng latLng, int distance, double score) {
        this.leftTop = leftTop;
        this.rightBottom = rightBottom;
        this.index = index;
        this.title = title;
        this.latLng = latLng;
        this.distance = distance;
        this.score = score;
    }

    public void isOverlap(boolean isOverlap) {
        this.isOverlap = isOverlap;
    }

    public double getScore() {
        return score;
    }

    public int getDistance() {
        return distance;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public PointLeftTopAndRightBottom setAnchorX(float anchorX) {
        this.anchorX = anchorX;
        return this;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public PointLeftTopAndRightBottom setAnchorY(float anchorY) {
        this.anchorY = anchorY;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs both titles non-null and equal, and both positions non-null with exactly
        // equal latitude and longitude; box, index, distance and score are ignored, and an entry
        // with a null title is not even equal to itself.
        if (!(o instanceof PointLeftTopAndRightBottom)) return false;
        PointLeftTopAndRightBottom pt = (PointLeftTopAndRightBottom) o;
        if (pt.title != null && this.title != null && this.title.equals(pt.title)) {
            if (pt.latLng != null && this.latLng != null
                    && pt.latLng.getLatitude() == this.latLng.getLatitude()
                    && pt.latLng.getLongitude() == this.latLng.getLongitude()
            ) {
                return true;
            }
        }
        return false;
    }
}
