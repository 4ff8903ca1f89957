/*
 * Holds one parsed answer to the hub-fence query, nested four levels deep. The outer status wraps
 * TraObjBean's own status, then a detail with a hit flag and the hub. The hub holds its polygon,
 * all its sub-fences, and the sub-fences that were hit, each hit one carrying its boarding points.
 * HitSubFenceBean is the only class with behaviour: equality and hash go by id. So hit sub-fences
 * parsed from separate responses count as equal in lists, sets and map keys. TraHubBean is the
 * type the hub listeners receive; ExampleApp prints its sub-fence names and each hit sub-fence's
 * point count.
 */
package com.tencent.recommendspot.recospot.bean;

import java.util.List;

/**
 * 交通枢纽围栏的请求结果
 */
public class TMMTraHubBean {
    /**
     * Outermost status; TraObjBean carries a second one of its own.
     */
    private int status;
    private String message;
    /**
     * The only path to the hub is getData().getDetail().getData(). AppTestBase's recorder walks
     * the first two steps of that path to read the hit flag.
     */
    private TraObjBean data;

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

    public TraObjBean getData() {
        return data;
    }

    public void setData(TraObjBean data) {
        this.data = data;
    }

    /**
     * Middle layer with its own status and message, kept apart from the outer pair.
     */
    public static class TraObjBean {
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

        public DetailBean getDetail() {
            return detail;
        }

        public void setDetail(DetailBean detail) {
            this.detail = detail;
        }

        public static class DetailBean {
            /**
             * 1：命中交通枢纽
             */
            private int hit_hub_of_traffic;
            /**
             * The hub itself. Nothing here ties it to the hit flag, so a caller has to check the
             * two separately.
             */
            private TraHubBean data;

            public int getHit_hub_of_traffic() {
                return hit_hub_of_traffic;
            }

            public void setHit_hub_of_traffic(int hit_hub_of_traffic) {
                this.hit_hub_of_traffic = hit_hub_of_traffic;
            }

            public TraHubBean getData() {
                return data;
            }

            public void setData(TraHubBean data) {
                this.data = data;
            }

            /**
             * 交通枢纽：名称、多边形、全部子区域和命中的子区域
             */
            public static class TraHubBean {
                private String name;
                /**
                 * Hub outline kept as raw text exactly as received.
                 */
                private String polygon;
                /**
                 * Every sub-area of the hub, as id and name only; the hit list below carries
                 * polygon and points for the matched ones.
                 */
                private List<SubFenceBean> sub_fence;
                /**
                 * The sub-areas that were hit, each with polygon text and boarding points.
                 * ExampleApp prints the size of each one's data list.
                 */
                private List<HitSubFenceBean> hit_sub_fence;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPolygon() {
                    return polygon;
                }

                public void setPolygon(String polygon) {
                    this.polygon = polygon;
                }

                public List<SubFenceBean> getSub_fence() {
                    return sub_fence;
                }

                public void setSub_fence(List<SubFenceBean> sub_fence) {
                    this.sub_fence = sub_fence;
                }

                public List<HitSubFenceBean> getHit_sub_fence() {
                    return hit_sub_fence;
                }

                public void setHit_sub_fence(List<HitSubFenceBean> hit_sub_fence) {
                    this.hit_sub_fence = hit_sub_fence;
                }

                /**
                 * Keeps Object's identity equality, unlike HitSubFenceBean, so two parses of the
                 * same sub-area are not equal.
                 */
                public static class SubFenceBean {
                    private String id;
                    private String name;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }

                /**
                 * Shares id and name with SubFenceBean but is an unrelated class, so its equals
                 * returns false for any SubFenceBean.
                 */
                public static class HitSubFenceBean {
                    private String id;
                    private String name;
                    private String polygon;
                    private List<HitTraHubBean> data;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getPolygon() {
                        return polygon;
                    }

                    public void setPolygon(String polygon) {
                        this.polygon = polygon;
                    }

                    public List<HitTraHubBean> getData() {
                        return data;
                    }

                    public void setData(List<HitTraHubBean> data) {
                        this.data = data;
                    }

                    /**
                     * Each response parses new objects, so a sub-fence is the same one when its
                     * id is.
                     */
                    @Override
                    public boolean equals(Object o) {
                        // instanceof is false for null, so equals(null) returns false. A subclass
                        // instance with the same id passes this test.
                        if (!(o instanceof HitSubFenceBean)) return false;
                        // A null id matches nothing, so beans without an id never count as the
                        // same sub-fence. Two beans whose id is f-south are equal whatever their
                        // names, polygons or points.
                        return id != null && id.equals(((HitSubFenceBean) o).id);
                    }

                    @Override
                    public int hashCode() {
                        // Matches equals: equal beans share a non-null id and therefore a hash. A
                        // bean with a null id hashes to 0.
                        return id == null ? 0 : id.hashCode();
                    }

                    /**
                     * One boarding point inside a hit sub-fence, with id, title, distance and
                     * coordinate.
                     */
                    public static class HitTraHubBean {
                        private String id;
                        private String title;
                        private int distance;
                        private LocationBean location;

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

                        public int getDistance() {
                            return distance;
                        }

                        public void setDistance(int distance) {
                            this.distance = distance;
                        }

                        public LocationBean getLocation() {
                            return location;
                        }

                        public void setLocation(LocationBean location) {
                            this.location = location;
                        }

                        /**
                         * A coordinate class separate from every other LocationBean in these
                         * beans.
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
    }
}
