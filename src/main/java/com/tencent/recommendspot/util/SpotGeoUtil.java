/*
 * Converts dp and sp to pixels, resizes bitmaps to exact dimensions, and computes the great-circle
 * distance between two map coordinates.
 */
package com.tencent.recommendspot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class SpotGeoUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10dp at density
        // 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5F);
    }

    public static Bitmap scaleBitmap(Bitmap source, int newWidth, int newHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own factor, so aspect ratio is not kept; e.g. resizing 200x100 to
        // 100x100 scales by 0.5 and 1.0.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * 计算两个定位点之间的距离
     *
     * @param p1 定位点1
     * @param p2 定位点2
     * @return 两个定位点之间的距离，单位：米
     */
    public static double distance(LatLng p1, LatLng p2) {
        double lat1 = p1.latitude;
        double lng1 = p1.longitude;
        double lat2 = p2.latitude;
        double lng2 = p2.longitude;

        double a, b, r;
        r = 6371; //地球半径：千米
        a = toRadians(lat1 - lat2);
        b = toRadians(lng1 - lng2);

        double value = Math.sin(a / 2) * Math.sin(a / 2) + Math.sin(b / 2) * Math.sin(b / 2) * Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2));
        // Haversine formula; points one degree of latitude apart at equal longitude give c of
        // about 0.01745 rad, about 111195 metres after the kilometre-to-metre factor.
        double c = 2 * Math.atan2(Math.sqrt(value), Math.sqrt(1 - value));
        return r * c * 1000;
    }

    //角度转换为弧度
    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }
}
