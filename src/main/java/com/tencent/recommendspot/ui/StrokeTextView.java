/*
 * Draws a short title as bold outlined text beside a small round icon, with the icon left of the
 * text (direction 0) or right of it (direction 1). Callers set a style, a title and a direction
 * and then call refresh, which copies the style into the paints and decodes and scales the icon.
 * onDraw reads those fields, so refresh has to run before the view draws. Each text line is
 * painted twice, first with the stroke paint and then with the fill paint, and titles longer than
 * maxWordsPerLine characters wrap onto a second line that may be cut short.
 */
package com.tencent.recommendspot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.util.SpotGeoUtil;
import com.tencent.recommendspot.util.SpotLog;

/**
 * 展示 推荐标识符样式的 文字、ICon（目前样式为描边文字）
 */
public class StrokeTextView extends View {

    private Context context; // 上下文

    // 文字信息
    private String title;
    private int textSize; // 文字的大小
    private int textColor;
    private int borderSize; // 描边 的大小
    private int borderColor;
    /**
     * The icon is scaled to a square whose side is twice this radius, and that diameter is also
     * used for the horizontal offsets.
     */
    private int dotRadius; // 点的半径
    private int lineSpacing; // 两行文字之间的间距
    private Bitmap dotIcon;
    private int distance; // 文字和dot之间的距离
    /**
     * Each view takes it from its own style in applyStyle.
     */
    public int maxWordsPerLine = 8; // 每行最多展示多少字符，默认值为8

    // 排版类型
    private int directionType; //  0 - horizontal 1 - vertical

    // 测试文字大小的 容器
    private Rect textBounds;

    // 画笔
    private Paint textPaint; // 文字画笔
    private Paint strokePaint; // 描边画笔
    private Paint iconPaint; // icon画笔

    /**
     * Nothing is read from the style until applyStyle runs, so setting it has no visible effect on
     * its own.
     */
    private TMMRecommendedBoardManager.TMMUIStyle uiStyle; // 展示边 UIStyle


    /**
     * Both shorter constructors delegate to the three-argument one, so initPaints runs exactly
     * once for each view.
     */
    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StrokeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * These paints have no color, size or style until applyStyle configures them.
     */
    private void initPaints() {
        textPaint = new Paint();// 文字画笔
        strokePaint = new Paint();// 描边画笔
        if (textBounds == null) {
            textBounds = new Rect(); // 用于测试文字的度量单位
        }

        iconPaint = new Paint();// icon画笔
    }

    // 设定样式
    private void applyStyle() {
        if (uiStyle == null) {
            return;
        }

        // 获取到设置的各种样式
        dotRadius = uiStyle.getDotIconRadius();
        textColor = uiStyle.getTextColor();
        textSize = (int)uiStyle.getTextSize();
        borderSize = uiStyle.getBorderSize();
        borderColor = uiStyle.getBorderColor();
        distance = uiStyle.getDistance();
        maxWordsPerLine = uiStyle.getMaxWordsPerLine();

        // 设置画笔的属性
        if (textPaint == null) {
            textPaint = new Paint();// 文字画笔
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        if (strokePaint == null) {
            strokePaint = new Paint();// 描边画笔
        }
        strokePaint.setColor(borderColor);
        strokePaint.setTextSize(textSize);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderSize); // 注意 strokenWidth等于描边宽度来计算
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        if (textBounds == null) {
            textBounds = new Rect(); // 用于测试文字的度量单位
        }

        if (iconPaint == null) {
            iconPaint = new Paint();// icon画笔
        }

        // icon 重新生成
        dotIcon = BitmapFactory.decodeResource(context.getResources(), uiStyle.getDotIcon());
        dotIcon = SpotGeoUtil.scaleBitmap(dotIcon, dotRadius * 2, dotRadius * 2); // 缩放至特定大小

    }

    /**
     * Only stores the style; refresh must be called before it reaches the paints and the icon.
     */
    public void setUiStyle(TMMRecommendedBoardManager.TMMUIStyle uiStyle) {
        this.uiStyle = uiStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDirectionType(int directionType) {
        this.directionType = directionType;
    }


    /**
     * This invalidates the view but does not request a layout, so it keeps its current measured
     * size until something else triggers measuring.
     */
    public void refresh() {
        applyStyle();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (title == null) {
            return;
        }
        if (uiStyle == null) {
            return;
        }

        // This guard keeps the substring calls below from getting a zero or negative line length.
        // The check reads the style directly, while the split uses the field that applyStyle
        // copied from it.
        if (uiStyle.getMaxWordsPerLine() <= 0) {
            SpotLog.logDebug("max words per line can not <= 0");
            return;
        }


        // 根据 排版的 方式进行 不同的排版
        if (directionType == 0) {

            // 横向排版： icon在左 ，text在右
            // 小球默认放在左边
            canvas.drawBitmap(dotIcon, 0, (textBounds.height() - dotRadius * 2) / 2 + borderSize + getPaddingTop(), iconPaint);

            Paint.FontMetrics fm = strokePaint.getFontMetrics();

            // Alignment is set back to CENTER on every draw because the two-line branch switches
            // both paints to LEFT.
            textPaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setTextAlign(Paint.Align.CENTER);

            // 只有一行的情况
            if (title.length() <= maxWordsPerLine) {
                // 对文字进行描边
                strokePaint.getTextBounds(title, 0, title.length(), textBounds);
                // With CENTER alignment, adding textBounds.centerX(), about half the text width,
                // makes the text start just right of the dot, the gap and the border. The baseline
                // is the vertical center plus (-ascent - descent) / 2; for example, ascent -30 and
                // descent 8 put it 11 px below that center.
                canvas.drawText(title, dotRadius * 2 + distance + borderSize + textBounds.centerX(), textBounds.height() / 2 + getPaddingTop() + borderSize + -fm.ascent / 2  - fm.descent / 2, strokePaint);
                canvas.drawText(title, dotRadius * 2 + distance + borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, textPaint);
            } else {
                // 两行的情况

                // 插入两个省略号的情况
                String line1 = title.substring(0, maxWordsPerLine); // 默认值
                String line2;


                // 默认只展示两行，超出部分以省略号结尾
                if (maxWordsPerLine * 2 < title.length()) {
                    if (maxWordsPerLine >= 2) {
                        line2 = title.substring(maxWordsPerLine, maxWordsPerLine * 2 - 1) + "..";
                    } else {
                        line2 = title.substring(maxWordsPerLine, maxWordsPerLine * 2);
                    }
                } else {
                    line2 = title.substring(maxWordsPerLine);
                }

                // 第一行描边文字
                strokePaint.getTextBounds(line1, 0, line1.length(), textBounds);
                canvas.drawText(line1, dotRadius * 2 + distance + borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, strokePaint);
                canvas.drawText(line1, dotRadius * 2 + distance + borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, textPaint);


                // The second line is drawn left-aligned from the same x at which the first line
                // begins.
                textPaint.setTextAlign(Paint.Align.LEFT);
                strokePaint.setTextAlign(Paint.Align.LEFT);
                // 第二行描边文字
                canvas.drawText(line2, dotRadius * 2 + distance + borderSize, textBounds.height() * 2 + lineSpacing + borderSize * 2 + getPaddingTop(), strokePaint);
                canvas.drawText(line2, dotRadius * 2 + distance + borderSize, textBounds.height() * 2 + lineSpacing + borderSize * 2 + getPaddingTop(), textPaint);

            }
        } else if (directionType == 1) {
            //垂直方向排版: text在左，icon在右

            Paint.FontMetrics fm = strokePaint.getFontMetrics();

            textPaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setTextAlign(Paint.Align.CENTER);

            if (title.length() <= maxWordsPerLine) {
                // 文字左对齐情况
                // 对文字进行描边
                strokePaint.getTextBounds(title, 0, title.length(), textBounds);
                // Direction 1 has no dot to the left, so the text starts just after the border.
                canvas.drawText(title, borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, strokePaint);
                canvas.drawText(title, borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2 - fm.descent / 2, textPaint);
            } else {
                String line1 = title.substring(0, maxWordsPerLine); // 默认值
                String line2;

                // 默认只展示两行
                if (maxWordsPerLine * 2 < title.length()) {
                    if (maxWordsPerLine >= 2) {
                        line2 = title.substring(maxWordsPerLine, maxWordsPerLine * 2 - 1) + "..";
                    } else {
                        line2 = title.substring(maxWordsPerLine, maxWordsPerLine * 2);
                    }
                } else {
                    line2 = title.substring(maxWordsPerLine);
                }

                // 第一行描边文字
                strokePaint.getTextBounds(line1, 0, line1.length(), textBounds);
                canvas.drawText(line1, borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, strokePaint);
                canvas.drawText(line1, borderSize + textBounds.centerX(), textBounds.height() / 2 + borderSize + getPaddingTop() + -fm.ascent / 2  - fm.descent / 2, textPaint);


                textPaint.setTextAlign(Paint.Align.LEFT);
                strokePaint.setTextAlign(Paint.Align.LEFT);
                // 第二行描边文字
                canvas.drawText(line2, borderSize, textBounds.height() * 2 + lineSpacing + borderSize * 2 + getPaddingTop(), strokePaint);
                canvas.drawText(line2, borderSize, textBounds.height() * 2 + lineSpacing + borderSize * 2 + getPaddingTop(), textPaint);
            }

            // 小球默认放在 右边
            canvas.drawBitmap(dotIcon, textBounds.width() + borderSize * 2 + distance, (textBounds.height() - dotRadius * 2) / 2 + borderSize + getPaddingTop(), iconPaint);

        }
    }

    // 测量当前View的 大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // super.onMeasure has already recorded a size, so the early returns for a null title keep
        // that default. An EXACTLY width keeps the spec size.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            if (title == null) {
                return;
            }

            if (title.length() <= maxWordsPerLine) {
                strokePaint.getTextBounds(title, 0, title.length(), textBounds);
                // Example: a text width of 120 with dotRadius 6, distance 4, borderSize 2 and no
                // padding gives 120 + 12 + 4 + 4 = 140. Measuring goes through strokePaint, so the
                // result reflects the style only after refresh has set the text size.
                widthSize = textBounds.width() + dotRadius * 2 + distance + borderSize * 2 + getPaddingLeft() + getPaddingRight();
            } else {
                // When the title wraps, only the first line's characters set the width; the
                // truncated second line is never wider.
                strokePaint.getTextBounds(title, 0, maxWordsPerLine, textBounds);
                widthSize = textBounds.width() + dotRadius * 2 + distance + borderSize * 2 + getPaddingLeft() + getPaddingRight();
            }
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            if (title == null) {
                return;
            }

            if (title.length() <= maxWordsPerLine) {
                strokePaint.getTextBounds(title, 0, title.length(), textBounds);
                heightSize = textBounds.height() + borderSize * 2 + getPaddingTop() + getPaddingBottom();
            } else {
                strokePaint.getTextBounds(title, 0, title.length(), textBounds);
                // Two lines take twice the text height plus lineSpacing, and the border is counted
                // twice on each line. The whole title is measured here, but only its height is
                // used.
                heightSize = textBounds.height() * 2 + lineSpacing + borderSize * 4 + getPaddingTop() + getPaddingBottom();
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }


}
