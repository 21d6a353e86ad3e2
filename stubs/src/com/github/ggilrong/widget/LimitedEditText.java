/*
 * Stand-in for the LimitedEditText library widget (com.github.ggilrong.widget.LimitedEditText, an
 * EditText with a character counter). The app only reads its text, so it is a plain EditText.
 */
package com.github.ggilrong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LimitedEditText extends EditText {

    public LimitedEditText(Context context) {
        super(context);
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
