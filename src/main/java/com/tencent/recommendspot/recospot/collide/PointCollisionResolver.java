/*
 * Turns boarding points into screen-space label boxes and hides labels whose boxes collide.
 * layoutPoints projects each titled point through the map's Projection and measures its title with
 * a bold Paint sized from the UI style. It places the label right of the dot for even-counted
 * points and left for odd ones, and records marker anchors. A second pass walks the boxes in order
 * and marks the loser of each collision through isOverlap, judged by score and distance. The
 * returned list is a field that every call clears and refills.
 */
package com.tencent.recommendspot.recospot.collide;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.recospot.bean.PointLeftTopAndRightBottom;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.util.SpotLog;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 点碰撞规则 处理多个点之间的碰撞情况
 */
public class PointCollisionResolver implements PointCollider {

    private TencentMap tencentMap;
    /**
     * Fetched from the map on the first layoutPoints call and reused after that.
     */
    private Projection projection;
    /**
     * Bold paint at the style's text size, used only to measure titles; textBounds is the scratch
     * rectangle that each measurement overwrites.
     */
    private Paint textPaint;
    private Rect textBounds;
    private TMMRecommendedBoardManager.TMMUIStyle uiStyle;
    private List<TMMRecommendSpotBean.BoardingPointBean> boardingPoints;
    /**
     * Owned by this resolver and handed out directly by layoutPoints, so a list a caller got
     * earlier is emptied and refilled by the next call.
     */
    private List<PointLeftTopAndRightBottom> labelPoints = new ArrayList<>();

    public PointCollisionResolver(TencentMap map, TMMRecommendedBoardManager.TMMUIStyle style) {
        this.tencentMap = map;
        // Without a style the paint is not created; layoutPoints then stops at its uiStyle check
        // and returns the empty list, so no measuring happens.
        if (style == null) {
            return;
        }
        this.uiStyle = style;
        initPaint();
    }

    /**
     * Reuses an existing Paint and Rect and only reapplies text size and typeface.
     */
    private void initPaint() {
        if (textPaint == null) textPaint = new Paint();
        textPaint.setTextSize(uiStyle.getTextSize());
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (textBounds == null) textBounds = new Rect();
    }

    /**
     * 判定两个矩形是否重叠
     *
     * @param curRect  当前点坐标
     * @param consRect 参考点坐标
     * @return 是否重叠
     */
    private boolean isOverlapping(PointLeftTopAndRightBottom curRect, PointLeftTopAndRightBottom consRect) {
        // Compares the distance between box centres with the summed half-widths and half-heights;
        // because the test uses <=, boxes that only touch count as overlapping. Example: x ranges
        // 0–100 and 100–160 have centres 50 and 130, a gap of 80 equal to 50+30, so they overlap
        // if their y ranges also meet.
        Rect rect1 = new Rect(curRect.leftTop.x, curRect.leftTop.y, curRect.rightBottom.x, curRect.rightBottom.y);
        Rect rect2 = new Rect(consRect.leftTop.x, consRect.leftTop.y, consRect.rightBottom.x, consRect.rightBottom.y);
        PointF rectCenter1 = new PointF(rect1.left + rect1.width() / 2.0f, rect1.top + rect1.height() / 2.0f);
        PointF rectCenter2 = new PointF(rect2.left + rect2.width() / 2.0f, rect2.top + rect2.height() / 2.0f);
        return (Math.abs(rectCenter1.x - rectCenter2.x) <= (rect1.width() / 2.0 + rect2.width() / 2.0)
                && (Math.abs(rectCenter2.y - rectCenter1.y) <= (rect1.height() / 2.0 + rect2.height() / 2.0)));
    }


    @Override
    public List<PointLeftTopAndRightBottom> layoutPoints(List<TMMRecommendSpotBean.BoardingPointBean> points) {
        // Returns null for null input or a missing or destroyed map, but an empty list when the
        // style is unusable, so callers must handle both.
        if (points == null || tencentMap == null || tencentMap.isDestroyed()) return null;
        if (boardingPoints == null) boardingPoints = new ArrayList<>();
        if (boardingPoints.size() != 0) {
            boardingPoints.clear();
        }
        if (labelPoints != null) labelPoints.clear();
        // 1.构建地图投影
        if (projection == null) {
            projection = tencentMap.getProjection();
        }
        // This check runs after the clears, so the early exit returns an empty list rather than
        // the previous result.
        if (uiStyle == null || uiStyle.getMaxWordsPerLine() <= 0) {
            SpotLog.logDebug("max words per line can not <= 0");
            Log.e("recoSpot", "max words per line can not <= 0");
            return labelPoints;
        }
        // 只对有标题的点计数
        int i = 0;
        for (TMMRecommendSpotBean.BoardingPointBean boardingPoint : points) {
            TMMRecommendSpotBean.BoardingPointBean.LocationBean location = boardingPoint.getLocation();
            LatLng latLng = new LatLng(location.getLat(), location.getLng());
            String title = boardingPoint.getTitle();
            if (title == null) continue;
            // Screen pixel position of the dot centre; every box edge below is an offset from it.
            Point rectPoint = projection.toScreenLocation(latLng);
            /// 1.计算矩形左上坐标和右下坐标.
            // 1.1 key point计算label框的左上右下坐标
            // 0，2，4....
            if (i % 2 == 0) {
                // 1.2.计算text在框在Label框内部的坐标
                // 1.2.1 计算矩形的左上坐标
                if (title.length() <= uiStyle.getMaxWordsPerLine()) {// 单行绘制
                    // 测量文字的边界
                    textPaint.getTextBounds(title, 0, title.length(), textBounds);
                    // 标签位于点的右侧
                    Point leftTop = new Point(rectPoint.x - uiStyle.getDotIconRadius() - uiStyle.getBorderSize(),
                            rectPoint.y - (textBounds.height() / 2 - uiStyle.getDotIconRadius()) - uiStyle.getDotIconRadius() - uiStyle.getBorderSize());
                    // With r the dot radius, b the border, d the gap and w, h the text size, the
                    // box spans x-r-b to x+r+d+w+b and y-h/2-b to y+h/2+2b, with h/2 in integer
                    // division. Example: r=10, b=2, d=5, w=80, h=20 at (300,400) gives left 288,
                    // right 397, top 388, bottom 414.
                    Point rightBottom = new Point(rectPoint.x + uiStyle.getDotIconRadius() + uiStyle.getDistance() + textBounds.width() + uiStyle.getBorderSize(),
                            rectPoint.y + (textBounds.height() / 2 - uiStyle.getDotIconRadius()) + uiStyle.getDotIconRadius() + uiStyle.getBorderSize() * 2);

                    // anchorX is the dot radius as a fraction of the width 2r+d+w, and the 1.f
                    // forces float division; r=10, d=5, w=80 gives 10/105 ≈ 0.095.
                    float anchorX = (uiStyle.getDotIconRadius()) * 1.f / (uiStyle.getDotIconRadius() * 2 + uiStyle.getDistance() + textBounds.width());
                    labelPoints.add(new PointLeftTopAndRightBottom(leftTop, rightBottom, i, title, latLng, boardingPoint.getDistance(), boardingPoint.getScore()).setAnchorX(anchorX).setAnchorY(0.5f));
                } else {// 多行绘制
                    // Only the first maxWordsPerLine characters are measured, so w is one line's
                    // width; the bottom edge below gains one extra h, and anchorY 0.25 sits in the
                    // middle of the upper half of that taller box.
                    textPaint.getTextBounds(title, 0, uiStyle.getMaxWordsPerLine(), textBounds);
                    // 标签位于点的右侧
                    Point leftTop = new Point(rectPoint.x - uiStyle.getDotIconRadius() - uiStyle.getBorderSize(),
                            rectPoint.y - (textBounds.height() / 2 - uiStyle.getDotIconRadius()) - uiStyle.getDotIconRadius() - uiStyle.getBorderSize());
                    Point rightBottom = new Point(rectPoint.x + uiStyle.getDotIconRadius() + uiStyle.getDistance() + textBounds.width() + uiStyle.getBorderSize(),
                            rectPoint.y + (textBounds.height() / 2 - uiStyle.getDotIconRadius()) + uiStyle.getDotIconRadius() + uiStyle.getBorderSize() * 2 + textBounds.height());
                    float anchorX = (uiStyle.getDotIconRadius()) * 1.f / (uiStyle.getDotIconRadius() * 2 + uiStyle.getDistance() + textBounds.width());
                    labelPoints.add(new PointLeftTopAndRightBottom(leftTop, rightBottom, i, title, latLng, boardingPoint.getDistance(), boardingPoint.getScore()).setAnchorX(anchorX).setAnchorY(0.25f));
                }
            }
            // 奇数：标签位于点的左侧
            else {
                // 1.2.计算文字在框左上坐标
                if (title.length() <= uiStyle.getMaxWordsPerLine()) {// 单行绘制
                    textPaint.getTextBounds(title, 0, title.length(), textBounds);
                    // Mirror of the right-side box: the text lies left of the dot, so x spans
                    // x-r-d-w-b to x+r+b, with the same vertical extent as before.
                    Point leftTop = new Point(rectPoint.x - uiStyle.getDotIconRadius() - uiStyle.getDistance() - textBounds.width() - uiStyle.getBorderSize(),
                            rectPoint.y - (textBounds.height() / 2 - uiStyle.getDotIconRadius()) - uiStyle.getDotIconRadius() - uiStyle.getBorderSize());
                    Point rightBottom = new Point(rectPoint.x + uiStyle.getDotIconRadius() + uiStyle.getBorderSize(),
                            rectPoint.y + (textBounds.height() / 2 - uiStyle.getDotIconRadius()) + uiStyle.getDotIconRadius() + uiStyle.getBorderSize() * 2);
                    // Measured from the left edge, this is the complement of the right-side
                    // anchor: r=10, d=5, w=80 gives 95/105 ≈ 0.905.
                    float anchorX = (uiStyle.getDotIconRadius() + uiStyle.getDistance() + textBounds.width()) * 1.f / (uiStyle.getDotIconRadius() * 2 + uiStyle.getDistance() + textBounds.width());
                    labelPoints.add(new PointLeftTopAndRightBottom(leftTop, rightBottom, i, title, latLng, boardingPoint.getDistance(), boardingPoint.getScore()).setAnchorX(anchorX).setAnchorY(0.5f));
                } else {// 多行绘制
                    // Same one-line measurement and extra line height as the right-side multi-line
                    // case.
                    textPaint.getTextBounds(title, 0, uiStyle.getMaxWordsPerLine(), textBounds);
                    Point leftTop = new Point(rectPoint.x - uiStyle.getDotIconRadius() - uiStyle.getDistance() - textBounds.width() - uiStyle.getBorderSize(),
                            rectPoint.y - (textBounds.height() / 2 - uiStyle.getDotIconRadius()) - uiStyle.getDotIconRadius() - uiStyle.getBorderSize());
                    Point rightBottom = new Point(rectPoint.x + uiStyle.getDotIconRadius() + uiStyle.getBorderSize(),
                            rectPoint.y + (textBounds.height() / 2 - uiStyle.getDotIconRadius()) + uiStyle.getDotIconRadius() + uiStyle.getBorderSize() * 2 + textBounds.height());
                    float anchorX = (uiStyle.getDotIconRadius() + uiStyle.getDistance() + textBounds.width()) * 1.f / (uiStyle.getDotIconRadius() * 2 + uiStyle.getDistance() + textBounds.width());
                    labelPoints.add(new PointLeftTopAndRightBottom(leftTop, rightBottom, i, title, latLng, boardingPoint.getDistance(), boardingPoint.getScore()).setAnchorX(anchorX).setAnchorY(0.25f));
                }
            }
            // Reached only for titled points, after the box has been added.
            i++;
        }
        // 2.key point 从第二个点开始，依次与左侧碰撞一拨，有重叠的点标记为重叠点
        int size = labelPoints.size();
        // Each label is tested against every earlier label that is still visible, until it is
        // hidden itself. Order matters, because a label hidden earlier in this pass stops being an
        // obstacle for later ones.
        for (int k = 1; k < size; k++) {
            PointLeftTopAndRightBottom labelPoint = labelPoints.get(k);
            for (int j = k - 1; j >= 0 && !labelPoint.isOverlap; j--) {
                PointLeftTopAndRightBottom point = labelPoints.get(j);
                if (point.isOverlap) {
                    continue;
                }
                // Worked rule with neither score equal to 1: a current label at distance 80
                // against an earlier one at 50 is hidden, and equal distances hide the current one
                // too. At distance 30 the earlier label is hidden instead, and scanning goes on
                // further back, so one label can hide several earlier ones.
                boolean overlapping = isOverlapping(labelPoint, point);
                // 两点有碰撞 分为两种情况: 1.动点与动点碰撞; 2.动点与固定点碰撞
                if (overlapping) {
                    // 当前点是固定点（score是1），或两点都不是固定点且当前点距离不小于参考点时，当前点标记为重叠；否则参考点标记为重叠
                    if (labelPoint.getScore() == 1 || (point.getScore() != 1 && labelPoint.getDistance() >= point.getDistance()))
                        labelPoint.isOverlap = true;
                    else {
                        point.isOverlap = true;
                    }
                }
            }
        }
        // Hidden entries stay in the list with isOverlap set, and callers such as the TraHubUtil
        // searches skip them.
        return labelPoints;
    }

}
