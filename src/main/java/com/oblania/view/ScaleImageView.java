/*
 * An ImageView whose measured size is forced to a width and height set from code once both are
 * positive. Until then it measures like a normal ImageView. Each setter requests a new layout so
 * the new size takes effect.
 */
package com.oblania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按设置的宽高测量的ImageView，用于按图片比例铺满屏幕宽度显示。
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageWidth(int w) {
        imageWidth = w;
        requestLayout();
    }

    public void setImageHeight(int h) {
        imageHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 没设置尺寸之前按普通ImageView测量
        if (imageWidth > 0 && imageHeight > 0) {
            // The parent's measure spec is ignored here, so the size can exceed the space offered.
            setMeasuredDimension(imageWidth, imageHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
