package com.tencent.recommendspot.recospot.collide;

import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;

import java.util.List;

/**
 * @Description: 用于对点集进行碰撞规则的计算
 */
public interface PointCollider {
    /*左上坐标 右下坐标*/
    List<PointLeftTopAndRightBottom> layoutPoints(List<TMMRecommendSpotBean.BoardingPointBean> points);
}
