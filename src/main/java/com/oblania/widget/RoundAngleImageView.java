/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. The constructor
 * reads the corner radii from the roundWidth and roundHeight attributes, with a default of 5 dp in
 * pixels. onDraw builds the clip path for every frame before ImageView draws.
 */
package com.oblania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblania.businesshandgo.R;

/**
 * 圆角ImageView，圆角大小由roundWidth、roundHeight指定（默认5dp）。
 */
public class RoundAngleImageView extends ImageView {

    private int roundWidth;
    private int roundHeight;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The int cast truncates: density 2.0 gives 10 px, and density 1.5 gives 7 px, not 7.5.
        int def = (int) (5 * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
        roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, def);
        roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, def);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the clip so it does not affect later drawing on the same
        // canvas. The path is reset every time, so a resized view gets a matching clip.
        canvas.save();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // roundWidth is the x radius and roundHeight the y radius of each corner.
        clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
