/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties itself when a touch is released over that icon. init picks the icon
 * once. onFocusChanged and an internal TextWatcher both drive setClearIconVisible, and the
 * hasFoucs field tells the watcher whether focus is present. The icon is toggled by swapping the
 * right drawable between the stored one and null, leaving the other three slots as they were.
 */
package com.oblania.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.oblania.businesshandgo.R;

/**
 * 右侧带删除图标的输入框：有焦点且有内容时显示图标，点图标清空内容。
 * 焦点用onFocusChanged处理、文字用自己的TextWatcher，调用者自己设置的监听不受影响。
 */
public class ClearEditText extends EditText {

    // 删除按钮
    private Drawable mClearDrawable;
    // 是否有焦点
    private boolean hasFoucs;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 布局里没写drawableRight就用默认图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so bounds are set once here
        // from the intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Without focus the icon stays hidden even while text changes, for example text
                // set from code.
                if (hasFoucs) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFoucs = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    /**
     * 点在删除图标上时清空内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking slot 2 means taps only clear while the icon is shown. The hit area is the band
        // between where the text area ends and the right padding edge, which is the icon plus its
        // drawable padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // The event is still passed on so normal cursor and focus handling keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Lets callers set the flag the text watcher reads without a real focus change.
     */
    public void setHasFoucs(boolean hasFoucs) {
        this.hasFoucs = hasFoucs;
    }

    /**
     * 显示或隐藏删除图标
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }
}
