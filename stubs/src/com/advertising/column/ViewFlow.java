/*
 * Stand-in for the image-carousel widget (com.advertising.column.ViewFlow): shows one adapter page
 * at a time, moves to the next page every timeSpan milliseconds once the auto-flow timer is
 * started, follows a horizontal swipe, and keeps its CircleFlowIndicator on the current page.
 */
package com.advertising.column;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

    private Adapter adapter;
    private int sideBuffer;
    private CircleFlowIndicator indicator;
    private long timeSpan = 3000;
    private int current;
    private boolean autoFlow;
    private final GestureDetector gestureDetector;

    private final Runnable flowRunnable = new Runnable() {
        @Override
        public void run() {
            setSelection(current + 1);
            postDelayed(this, timeSpan);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(current);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // 左滑下一张，右滑上一张
                setSelection(velocityX < 0 ? current + 1 : current - 1);
                restartTimer();
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        current = 0;
        setSelection(0);
    }

    /** 实际图片张数，指示器按它画圆点 */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    /** 自动切换的间隔（毫秒） */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /** 显示第 position 页，超出范围时循环 */
    public void setSelection(int position) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            current = 0;
            updateIndicator();
            return;
        }
        current = ((position % count) + count) % count;
        View page = adapter.getView(current, null, this);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateIndicator();
    }

    /** 开始自动播放（只有一页时不切换） */
    public void startAutoFlowTimer() {
        autoFlow = true;
        restartTimer();
    }

    private void restartTimer() {
        removeCallbacks(flowRunnable);
        if (autoFlow && adapter != null && adapter.getCount() > 1) {
            postDelayed(flowRunnable, timeSpan);
        }
    }

    private void updateIndicator() {
        if (indicator == null) {
            return;
        }
        int count = sideBuffer > 0 ? sideBuffer : (adapter == null ? 0 : adapter.getCount());
        indicator.setCurrent(count == 0 ? 0 : current % count, count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flowRunnable);
        super.onDetachedFromWindow();
    }
}
