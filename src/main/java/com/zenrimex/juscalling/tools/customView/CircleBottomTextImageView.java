/*
 * Image view that can overlay a translucent captioned band across the bottom of a circle. Callers
 * set size and bottom-text options through the chained setters and then call build(), which
 * creates the paint and circle path onDraw needs; setBottomText picks the caption and requests a
 * redraw.
 */
package com.zenrimex.juscalling.tools.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class CircleBottomTextImageView extends AppCompatImageView {

    private final static int BOTTOM_TEXT_BG_COLOR = Color.parseColor("#3f000000");
    private final static int BOTTOM_TEXT_COLOR = Color.WHITE;
    private final static float BOTTOM_TEXT_HEIGHT_RATE = 0.22f;

    private Path path;
    private Paint paint;

    private int size;

    private boolean bottomTextShow;
    private int bottomTextSize;
    private int bottomTextResId;

    public CircleBottomTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software rendering keeps clipPath working where hardware-accelerated canvases on older
        // API levels lack it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the band is off, paint and path were never created by build(), so drawing stops
        // here.
        if (!bottomTextShow) {
            return;
        }
        canvas.clipPath(path, Region.Op.INTERSECT);
        paint.setColor(BOTTOM_TEXT_BG_COLOR);
        // The band covers the bottom 22% of size; for size 162 it spans y 126.36 to 162, clipped
        // to the circle.
        canvas.drawRect(0, size * (1 - BOTTOM_TEXT_HEIGHT_RATE), size, size, paint);

        // A resource id of 0 means no caption; only the band is drawn.
        if (bottomTextResId > 0) {
            String text = getResources().getString(bottomTextResId);
            paint.setColor(BOTTOM_TEXT_COLOR);
            float textWidth = paint.measureText(text);
            float x = size / 2 - textWidth / 2;
            // For size 162 the caption's vertical center is about 142.2, inside the band.
            float y = size * 0.87777776f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, y, paint);
        }
    }

    public CircleBottomTextImageView setSize(int size) {
        this.size = size;
        return this;
    }

    public CircleBottomTextImageView setBottomTextShow(boolean bottomTextShow) {
        this.bottomTextShow = bottomTextShow;
        return this;
    }

    public CircleBottomTextImageView setBottomTextSize(int bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        return this;
    }

    public void build() {
        if (bottomTextShow) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(bottomTextSize);

            path = new Path();
            // size / 2 is integer division, so an odd size puts the circle half a pixel off
            // center.
            path.addCircle(size / 2, size / 2, size / 2, Path.Direction.CW);
        }
    }

    /**
     * @param bottomTextResId string res id
     */
    public void setBottomText(@StringRes int bottomTextResId) {
        this.bottomTextResId = bottomTextResId;
        postInvalidate();
    }
}
