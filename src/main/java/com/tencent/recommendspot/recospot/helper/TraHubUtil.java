/*
 * Helpers for choosing and matching transport-hub hotspots. extractHitData and
 * findNearestFenceIndex pick the fence that holds the single closest hit, and mergeHitSubFences
 * appends fences from one list to another. The two nearest-non-overlap searches choose, among
 * labels still visible after the collision pass, the closest one within the config's absorb
 * threshold. isWithinRange and parseLatLngs handle coordinate box checks and polygon strings.
 */
package com.tencent.recommendspot.recospot.helper;

import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.util.SpotGeoUtil;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 处理交通枢纽热点逻辑用到的工具类
 */
public class TraHubUtil {

    /**
     * 从hit的多边形对象中抽取出各多边形的热点数据
     *
     * @param subFences hit多边形的数据对象
     * @return 各多边形的热点列表, subFences为null时返回null
     */
    public static List<List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean>> extractHitData(List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> subFences) {
        // Null stays null; otherwise one entry per fence in the same order, each being whatever
        // that fence's getData returns.
        List<List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean>> results = null;
        if (subFences != null) {
            results = new ArrayList<>();
            for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean subFenceBean : subFences) {
                results.add(subFenceBean.getData());
            }
        }
        return results;
    }


    /**
     * 找到离用户最近的多边形, 以多边形中最小的距离为基准.
     *
     * @param dataHits 所有的多边形
     * @return 最近的多边形下标
     */
    public static int findNearestFenceIndex(List<List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean>> dataHits) {
        int index = 0;
        int minIndex = 0;
        // -1 marks that no hotspot has been seen yet, and the index moves only on a strictly
        // smaller distance, so ties keep the earlier fence. Example: distances [[120,40],[60]]
        // give index 0 because 40 is the minimum; an empty list or all-empty fences give 0.
        int shortestDistance = -1;
        for (List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean> eachFence : dataHits) {
            for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean eachHotPoint : eachFence) {
                if (shortestDistance == -1) {
                    shortestDistance = eachHotPoint.getDistance();
                    minIndex = index;
                } else {
                    if (eachHotPoint.getDistance() < shortestDistance) {
                        shortestDistance = eachHotPoint.getDistance();
                        minIndex = index;
                    }
                }
            }
            index++;
        }
        return minIndex;
    }


    /**
     * 找到离用户距离最近的非重叠热点, 无配置或距离小于吸附阈值时返回, 否则返回null
     *
     * @param pointLeftTopAndRightBottoms 允许的点集合
     * @return 离用户最近的热点
     */
    public static PointLeftTopAndRightBottom findNearestNonOverlapByDistance(List<PointLeftTopAndRightBottom> pointLeftTopAndRightBottoms, TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config) {
        int index = 0;
        // Overlapped labels are skipped and ties keep the first visible one; -1 stays only when no
        // visible label exists. Example: visible distances 70 and 45 pick the 45 entry.
        int shortestDistance = -1;
        int pickHotSpotIndex = index;
        for (PointLeftTopAndRightBottom point : pointLeftTopAndRightBottoms) {
            if (!point.isOverlap) {
                int cur = point.getDistance();
                if (shortestDistance == -1) {
                    shortestDistance = cur;
                    pickHotSpotIndex = index;
                } else {
                    if (cur < shortestDistance) {
                        shortestDistance = cur;
                        pickHotSpotIndex = index;
                    }
                }
            }
            index++;
        }
        // 符合吸附逻辑则吸附, 默认按照config.threshold
        if ((shortestDistance != -1 && config == null) || (shortestDistance != -1 && shortestDistance < config.getAbsorbThreshHold())) {
            return pointLeftTopAndRightBottoms.get(pickHotSpotIndex);
        }
        return null;
    }


    /**
     * 找到离目标位置最近的非重叠热点, 无配置或距离小于吸附阈值时返回, 否则返回null
     *
     * @param pointLeftTopAndRightBottoms 允许的点集合
     * @param aim                         目标
     * @return 离aim最近的热点
     */
    public static PointLeftTopAndRightBottom findNearestNonOverlapByLatLng(List<PointLeftTopAndRightBottom> pointLeftTopAndRightBottoms, LatLng aim, TMMRecommendedBoardManager.TMMRecommendedBoardManagerConfig config) {
        // Same search and threshold test as the distance version, but the key is
        // SpotGeoUtil.distance from aim to each label's latLng, so the threshold is compared
        // against that value.
        int index = 0;
        double shortestDistance = -1;
        int pickHotSpotIndex = index;
        for (PointLeftTopAndRightBottom point : pointLeftTopAndRightBottoms) {
            if (!point.isOverlap) {
                double cur = SpotGeoUtil.distance(aim, point.latLng);
                if (shortestDistance == -1) {
                    shortestDistance = cur;
                    pickHotSpotIndex = index;
                } else {
                    if (cur < shortestDistance) {
                        shortestDistance = cur;
                        pickHotSpotIndex = index;
                    }
                }
            }
            index++;
        }
        // 符合吸附逻辑则吸附, 默认按照config.threshold
        if ((shortestDistance != -1 && config == null) || (shortestDistance != -1 && shortestDistance < config.getAbsorbThreshHold())) {
            return pointLeftTopAndRightBottoms.get(pickHotSpotIndex);
        }

        return null;
    }

    /**
     * 以某个位置范围为依据判断点是否存在范围内
     *
     * @param landingPoint 地图落点
     * @param hotSpot      某个热点
     * @param range        aim范围
     * @return 是否在范围内
     */
    public static boolean isWithinRange(PointLeftTopAndRightBottom hotSpot, LatLng landingPoint, double range) {
        // A box test in degrees, not a true distance: the latitude difference and the longitude
        // difference must each be at most range. Example: range 0.001 with differences 0.0005 and
        // 0.0012 returns false.
        if (landingPoint == null || hotSpot == null) return false;

        // 落点纬度和热点纬度的差
        double latitude = Math.abs(landingPoint.getLatitude() - hotSpot.latLng.getLatitude());
        // 落点经度和热点经度的差
        double longitude = Math.abs(landingPoint.getLongitude() - hotSpot.latLng.getLongitude());
        if (latitude <= range && longitude <= range) {
            return true;
        }
        return false;
    }

    /**
     * 把字符转化为坐标, 格式为 "lat,lng;lat,lng"
     *
     * @param polygon 多边形点坐标字符串
     * @return 坐标数组, 不含";"时返回null
     */
    public static LatLng[] parseLatLngs(String polygon) {
        // Input without ';' is rejected, so a single coordinate pair returns null. Each pair needs
        // a ',' and two parsable numbers, or indexing or Double.parseDouble throws. Example:
        // "1.5,2.5;3.5,4.5" yields two points; a trailing ';' adds nothing, because split drops
        // trailing empty parts.
        if (polygon == null || !polygon.contains(";")) return null;
        String[] latLngs = polygon.split(";");
        LatLng[] aims = new LatLng[latLngs.length];
        for (int i = 0; i < latLngs.length; i++) {
            String[] latLngStrings = latLngs[i].split(",");
            aims[i] = new LatLng(Double.parseDouble(latLngStrings[0]), Double.parseDouble(latLngStrings[1]));
        }
        return aims;
    }

    /**
     * 合并hit的数据, 把src中dest没有的元素加入dest
     *
     * @param dest 目标列表
     * @param src  来源列表
     * @return 合并后的dest, 任一为null时返回null
     */
    public static List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> mergeHitSubFences(List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> dest, List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> src) {
        if (dest == null || src == null) return null;
        for (TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean subFenceBean : src) {
            // Membership uses HitSubFenceBean.equals. dest is changed in place, and equal
            // duplicates inside src are added only once.
            int i = dest.indexOf(subFenceBean);
            if (i == -1) {
                dest.add(subFenceBean);
            }
        }
        // The returned list is dest itself, with the new fences appended after its existing ones
        // in src order.
        return dest;
    }
}
