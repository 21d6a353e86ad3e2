/*
 * A vertical letter index drawn as equal-height rows, one per entry in letters, with the touched
 * row highlighted. dispatchTouchEvent maps the touch's Y to a row, stores it in choose and tells
 * the listener each time the row changes; release or cancel clears the highlight. setLetters
 * replaces the list and resets the selection, and onDraw reads choose to pick each row's color.
 */
package com.oblania.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblania.businesshandgo.R;

/**
 * 通讯录右侧的字母索引条。setLetters设置要显示的字母，手指按到或滑到某个字母时回调。
 */
public class SideBar extends View {

    // 默认A-Z和#
    private List<String> letters = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"));
    // 当前选中的字母，-1为没有
    private int choose = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置要显示的字母（按列表顺序）
     */
    public void setLetters(List<String> letters) {
        // Copies the list so later changes by the caller don't alter what is drawn or indexed.
        this.letters = new ArrayList<String>(letters);
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Rows share the height evenly; with 27 letters on a 540 px view each row is 20 px.
        float singleHeight = (float) height / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.alphabet_size));
            paint.setColor(i == choose ? Color.parseColor("#FF7043") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(letters.get(i)) / 2f;
            // Centers the text vertically in its row. Ascent is negative, so subtracting half of
            // descent plus ascent lowers the baseline until the glyph middle sits at the row
            // center.
            float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters.get(i), xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        // 点击位置对应的字母
        final int c = letters.isEmpty() ? -1 : (int) (event.getY() / getHeight() * letters.size());

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                // Any other action, such as down or move, shows a faint dark background while the
                // finger is on the bar.
                setBackgroundColor(0x22000000);
                // Only a row change fires the listener, so moving within one row does not repeat
                // the callback.
                if (oldChoose != c && c >= 0 && c < letters.size()) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
