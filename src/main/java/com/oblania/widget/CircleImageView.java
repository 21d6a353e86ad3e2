/*
 * Draws the image clipped to the largest circle that fits the view, then optionally strokes a ring
 * of the configured width and color on top. Border values come from styled attributes in the
 * constructor. The scale type defaults to center-crop unless the layout sets one.
 */
package com.oblania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblania.businesshandgo.R;

/**
 * 圆形头像ImageView，可带一圈边框（circleimageview_border_width/color）。
 */
public class CircleImageView extends ImageView {

    private int borderWidth = 0;
    private int borderColor = Color.WHITE;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circleimageview_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_circleimageview_border_color, Color.WHITE);
        a.recycle();
        // 头像默认铺满圆形，布局里写了scaleType就按布局的
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // save and restore confine the circular clip to the image drawing only, so the border is
        // drawn without it.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so insetting by half the width keeps the ring
            // inside the circle. For example, a 100 px view with a 4 px border gives radius 48 and
            // a ring from 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
