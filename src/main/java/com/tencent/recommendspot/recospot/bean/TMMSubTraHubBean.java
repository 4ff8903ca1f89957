/*
 * Holds one parsed answer to the sub-area search. It has an outer status and message, and an inner
 * DataBeanX with a second status and message of its own. Under the inner layer sits the sub-area
 * detail: its name, request id, polygon text and the boarding points inside it. The classes only
 * carry values, and nothing here reconciles the two status levels. DataBeanX is the type the
 * sub-hub listeners receive; they read the detail's name and walk its points.
 */
package com.tencent.recommendspot.recospot.bean;

import java.util.List;

/**
 * 交通枢纽子区域（细分点）的请求结果
 */
public class TMMSubTraHubBean {
    private int status;
    private String message;
    /**
     * Null until set; a caller reaching the points has to go through
     * getData().getDetail().getData().
     */
    private DataBeanX data;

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

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Inner layer whose status and message are separate fields from the outer ones and can differ
     * from them.
     */
    public static class DataBeanX {
        private int status;
        private String message;
        private DetailBean detail;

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

        /**
         * Both shown sub-hub listeners call this and use the result without a null check, so they
         * need the detail to be set.
         */
        public DetailBean getDetail() {
            return detail;
        }

        public void setDetail(DetailBean detail) {
            this.detail = detail;
        }

        /**
         * 子区域：名称、多边形和其上车点
         */
        public static class DetailBean {
            private String name;
            private String request_id;
            /**
             * Kept as raw text exactly as received; nothing here turns it into map points.
             */
            private String polygon;
            /**
             * The sub-area's boarding points; ExampleApp prints each one's title and distance.
             */
            private List<DataBean> data;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getRequest_id() {
                return request_id;
            }

            public void setRequest_id(String request_id) {
                this.request_id = request_id;
            }

            public String getPolygon() {
                return polygon;
            }

            public void setPolygon(String polygon) {
                this.polygon = polygon;
            }

            public List<DataBean> getData() {
                return data;
            }

            public void setData(List<DataBean> data) {
                this.data = data;
            }

            /**
             * One boarding point in the sub-area. It has no score or park time, unlike
             * TMMRecommendSpotBean's points.
             */
            public static class DataBean {
                private String id;
                private int distance;
                private String title;
                private LocationBean location;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public int getDistance() {
                    return distance;
                }

                public void setDistance(int distance) {
                    this.distance = distance;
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

                /**
                 * A third, separate LocationBean class; matching field names do not make it
                 * assignable to the other beans' coordinate types.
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
    }
}
