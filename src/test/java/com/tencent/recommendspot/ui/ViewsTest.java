/*
 * Renders the label and marker-layout views with real graphics and checks their geometry. For a
 * stroked label this means its measured size on one or two lines and which side its dot is drawn
 * on. For a layout it means where the marker child is placed so the marker's centre sits on the
 * layout's ratio point.
 */
package com.tencent.recommendspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.recommendspot.R;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and refreshes a label, then measures it unconstrained and lays it out at its own
     * size, so width and height are its natural ones.
     */
    private StrokeTextView label(TMMRecommendedBoardManager.TMMUIStyle style, String title, int directionType) {
        StrokeTextView view = new StrokeTextView(app);
        view.setTitle(title);
        view.setUiStyle(style);
        view.setDirectionType(directionType);
        view.refresh();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** True when the column x of the drawn label holds the dot icon's orange. */
    private static boolean dotAt(StrokeTextView view, int x) {
        // Draws the label into a bitmap of its size and scans column x from top to bottom.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int pixel = bitmap.getPixel(x, y);
            // Matches a band of orange shades rather than one exact colour.
            if (Color.red(pixel) > 200 && Color.green(pixel) > 100 && Color.green(pixel) < 170 && Color.blue(pixel) < 60) return true;
        }
        return false;
    }

    @Test
    public void strokeLabelMeasuresOneOrTwoLinesAndPutsTheDotOnItsSide() {
        TMMRecommendedBoardManager.mContext = app;
        // The style comes from a fresh manager on a small test map.
        TMMRecommendedBoardManager.TMMUIStyle style = new TMMRecommendedBoardManager(
                new TencentMap(100, 100, new CameraPosition(new LatLng(0, 0), 17))).getUiStyle();
        // This paint mirrors the label's text: bold, stroke style, border-wide stroke, integer
        // text size.
        Paint stroke = new Paint();
        stroke.setTextSize((int) style.getTextSize());
        stroke.setTypeface(Typeface.DEFAULT_BOLD);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(style.getBorderSize());
        // sides is everything beside the text: the dot's diameter, the gap and one border on each
        // side.
        int sides = style.getDotIconRadius() * 2 + style.getDistance() + style.getBorderSize() * 2;
        Rect bounds = new Rect();

        StrokeTextView gate = label(style, "Gate", 0);
        stroke.getTextBounds("Gate", 0, 4, bounds);
        assertEquals(bounds.width() + sides, gate.getMeasuredWidth());
        assertEquals(bounds.height() + style.getBorderSize() * 2, gate.getMeasuredHeight());
        int dot = style.getDotIconRadius();
        // Direction 0 draws the dot at the left edge. Direction 1 moves it to the right, centred
        // at width minus radius minus 1.
        assertTrue(dotAt(gate, dot));
        assertTrue(!dotAt(label(style, "Gate", 1), dot));
        assertTrue(dotAt(label(style, "Gate", 1), gate.getMeasuredWidth() - dot - 1));

        String title = "Library East Entrance";
        StrokeTextView library = label(style, title, 0);
        // Only the first maxWordsPerLine characters set the width.
        stroke.getTextBounds(title, 0, style.getMaxWordsPerLine(), bounds);
        assertEquals(bounds.width() + sides, library.getMeasuredWidth());
        stroke.getTextBounds(title, 0, title.length(), bounds);
        // Two lines double both the text height and the borders.
        assertEquals(bounds.height() * 2 + style.getBorderSize() * 4, library.getMeasuredHeight());

        // A label with another style's line limit leaves this one's wrapping as it was.
        label(new TMMRecommendedBoardManager(new TencentMap(100, 100, new CameraPosition(new LatLng(0, 0), 17))).getUiStyle().setMaxWordsPerLine(4), title, 0);
        // forceLayout makes the next measure recompute instead of reusing the earlier size.
        library.forceLayout();
        library.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        stroke.getTextBounds(title, 0, style.getMaxWordsPerLine(), bounds);
        assertEquals(bounds.width() + sides, library.getMeasuredWidth());
    }

    @Test
    public void markerLayoutCentresItsMarkerOnTheRatioPoint() {
        // ratioX 0.25 and ratioY 0.75 of 1000×800 give the point (250, 600). A 100×60 marker
        // centred there spans 200–300 by 570–630.
        PointMarkerLayout layout = new PointMarkerLayout(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.marker_id, "@id/tv_rs_title_txt")
                .addAttribute(R.attr.ratioX, "0.25")
                .addAttribute(R.attr.ratioY, "0.75").build());
        PointMarkerView marker = new PointMarkerView(app);
        marker.setId(R.id.tv_rs_title_txt);
        layout.addView(marker, new RelativeLayout.LayoutParams(100, 60));
        // onFinishInflate is called by hand because this layout was built in code rather than
        // inflated.
        layout.onFinishInflate();
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        layout.measure(width, height);
        layout.layout(0, 0, 1000, 800);
        assertEquals(new Rect(200, 570, 300, 630), new Rect(marker.getLeft(), marker.getTop(), marker.getRight(), marker.getBottom()));

        // Setting the proportion requests layout. At 0.5, 0.5 the point is (500, 400), so the
        // marker spans 450–550 by 370–430.
        layout.setCameraCenterProportion(0.5f, 0.5f);
        assertTrue(layout.isLayoutRequested());
        layout.measure(width, height);
        layout.layout(0, 0, 1000, 800);
        assertEquals(new Rect(450, 370, 550, 430), new Rect(marker.getLeft(), marker.getTop(), marker.getRight(), marker.getBottom()));
    }
}
