/*
 * Holds one parsed answer to the nearby boarding-point search: a top-level status, a message and a
 * request id, plus a list of points. Each point carries its own nested coordinate class. The types
 * are plain getter/setter carriers with no logic. ExampleApp's listener reads the title,
 * coordinate, distance and score of each point, and AppTestBase's recorder reads only the titles.
 */
package com.tencent.recommendspot.recospot.bean;

import java.util.List;

/**
 * 附近推荐上车点的请求结果
 */
public class TMMRecommendSpotBean {
    /**
     * Numeric status of the whole response; nothing in this class interprets it.
     */
    private int status;
    private String message;
    private String request_id;
    /**
     * Null until setData runs; it then holds the points in the order they were given.
     */
    private List<BoardingPointBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public List<BoardingPointBean> getData() {
        return data;
    }

    public void setData(List<BoardingPointBean> data) {
        this.data = data;
    }

    /**
     * 推荐上车点
     */
    public static class BoardingPointBean {
        private String id;
        private String title;
        /**
         * Nested coordinate; null when the point was built without one, and then
         * getLocation().getLat() throws.
         */
        private LocationBean location;
        /**
         * 停留时间
         */
        private int park_time;
        /**
         * 评分，1为固定点
         */
        private double score;
        /**
         * 距离，单位：米
         */
        private int distance;
        /**
         * Kept as a long; no code here reads it.
         */
        private long adcode;
        /**
         * ext中的cross字段
         */
        private int ext;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public int getPark_time() {
            return park_time;
        }

        public void setPark_time(int park_time) {
            this.park_time = park_time;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public long getAdcode() {
            return adcode;
        }

        public void setAdcode(long adcode) {
            this.adcode = adcode;
        }

        public int getExt() {
            return ext;
        }

        public void setExt(int ext) {
            this.ext = ext;
        }

        /**
         * A coordinate type of its own, separate from the map's LatLng and from the same-named
         * nested classes in the hub beans. Moving a point onto the map means copying lat and lng,
         * as ExampleApp prints them separately.
         */
        public static class LocationBean {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }
    }
}
