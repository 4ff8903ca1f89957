/*
 * An ImageView whose three standard constructors pass straight to the superclass; it adds nothing
 * else, so it behaves as a plain ImageView under its own type.
 */
package com.tencent.recommendspot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标记物位图组件，由PointMarkerLayout按marker_id查找并居中摆放
 */
public class PointMarkerView extends ImageView {

    public PointMarkerView(Context context) {
        super(context);
    }

    public PointMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
