/*
 * Decodes an image from the app's assets, first under the given name and then under the
 * tencentmap/navisdk/ folder, and passes the result through a shared scale step. A missing or
 * undecodable asset yields null.
 */
package com.tencent.recommendspot.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapLoader {

    /**
     * Divisor for loaded bitmaps; at 1.0, scaleBitmap returns its input unchanged.
     */
    private static  float scale = 1.0f;

    public static Bitmap loadBitmap(Context context ,String iconName) {
        Bitmap bitmap = null;
        AssetManager asMgr = context.getAssets();

        try {
            InputStream is = asMgr.open(iconName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            bitmap = null;
        }

        if (bitmap == null) {
            try {
                String longName = "tencentmap/navisdk/" + iconName;
                InputStream is = asMgr.open(longName);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                bitmap = null;
                SpotLog.logDebug("readAssetsImg" + e);
            }
        }

        return scaleBitmap(bitmap);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap) {

        if(bitmap != null && scale != 1.0f) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // Both dimensions are divided by scale and truncated, e.g. scale 2 turns 101x60 into
            // 50x30.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(width/scale), (int)(height/scale), true);
        }

        return bitmap;
    }

}
