/*
 * Places one marker child so that its center lands on a point given as fractions of this layout's
 * own width and height. The fractions come from XML attributes at construction and can be changed
 * later through setCameraCenterProportion, which asks for a new layout pass. onFinishInflate finds
 * the marker by its id, and onLayout then positions it. Touch events are neither intercepted nor
 * consumed, so they pass on to the views underneath.
 */
package com.tencent.recommendspot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.recommendspot.R;

/**
 * 对地图上的标记物进行布局的layout
 * marker_id 标记物组件id
 * ratioX 标记物图表点 在目前父容器的横向占比
 * ratioY 标记物图表点 在目前父容器的纵向占比
 */
public class PointMarkerLayout extends RelativeLayout {

    Context context;

    /* 标记物id */
    int markerId;
    /* X轴比例 */
    float ratioX = 0.5f;
    /* Y轴比例 */
    float ratioY = 0.5f;


    /* 标识点组件 */
    PointMarkerView markerView;

    public PointMarkerLayout (Context context) {
        super(context);
        this.context = context;
        initAttributes(context, null, 0);
    }

    public PointMarkerLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs, 0);
    }

    public PointMarkerLayout (Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
        this.context = context;
        initAttributes(context, attrs, defStyleArr);
    }


    // 根据xml 属性 初始化
    private void initAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        // With a null attribute set, as from the one-argument constructor, every value falls back
        // to its default: marker id -1 and both ratios 0.5, which is the center.
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.PointMarkerLayout, defStyle, 0);
        markerId = a.getResourceId(R.styleable.PointMarkerLayout_marker_id, -1);
        ratioX = a.getFloat(R.styleable.PointMarkerLayout_ratioX, 0.5f);
        ratioY = a.getFloat(R.styleable.PointMarkerLayout_ratioY, 0.5f);
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    /**
     * 更新相机中心占比
     */
    public void setCameraCenterProportion(float x, float y) {
        this.ratioX = x;
        this.ratioY = y;
        // The new ratios take effect in onLayout, so a layout pass is requested.
        requestLayout();
    }


    // 查找标记物组件
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 查找 标记 位图 组件
        markerView = findViewById(markerId);
    }

    // 设定展示位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        if (markerView == null) {
            return;
        }

        // 当前容器的大小
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();


        // 标识layout的宽高
        int tagLayoutWidth = markerView.getMeasuredWidth();
        int tagLayoutHeight = markerView.getMeasuredHeight();


        // Example: a 1000x800 layout with both ratios 0.5 and a 100x60 marker gives left 450, top
        // 370, right 550 and bottom 430, so the marker's center sits at (500, 400). Only
        // markerView gets a position here; any other children are measured but are not laid out.
        markerView.layout(
                // 展示点占到屏幕的X轴
                (int) (ratioX * w - (tagLayoutWidth / 2)),
                (int) (ratioY * h - tagLayoutHeight) + tagLayoutHeight / 2,
                (int) (ratioX * w + tagLayoutWidth / 2),
                (int) (ratioY * h) + tagLayoutHeight / 2
        );
    }

    // 测量大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The spec sizes are used whatever their mode, so the layout takes all the space its
        // parent offers.
        setMeasuredDimension(widthSize, heightSize);
    }

    // 不拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets each touch go straight to the children and never to this layout's
        // own onTouchEvent.
        return false;
    }

    // 不消费触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so it travels on to the views behind this
        // layout, such as the map.
        return false;
    }


}
