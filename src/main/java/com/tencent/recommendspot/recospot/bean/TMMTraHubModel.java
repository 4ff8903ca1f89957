/*
 * Plain bean pairing a title with a polygon's point coordinates held as one string, with nothing
 * beyond getters and setters.
 */
package com.tencent.recommendspot.recospot.bean;

public class TMMTraHubModel {
    /**
     * 名称
     */
    private String title;
    /**
     * 多边形点坐标
     */
    private String polygon;

    /**
     * 名称
     */
    public String getTitle() {
        return title;
    }

    /**
     * 名称
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 多边形点坐标
     */
    public String getPolygon() {
        return polygon;
    }

    /**
     * 多边形点坐标
     */
    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }
}
