/*
 * Keeps at most one PayRadioButton child checked and remembers its id in mCheckedId. Each row
 * added gets an id and the shared child listener. When a row reports that it became checked, the
 * group unchecks the previously recorded row with mProtectFromCheckedChange raised, so that nested
 * notification is ignored, and then records and reports the new id. The checkedButton attribute is
 * applied after inflation, and a row marked checked in XML takes over as it is added.
 */
package com.oblania.radiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblania.businesshandgo.R;

/**
 * 支付方式单选组：子控件为 PayRadioButton，和 RadioGroup 一样同一时间只有一个被选中。
 * 点击一行时选中它、取消原来选中的那行，然后回调 OnCheckedChangeListener。
 * XML 属性（PayRidioGroup）：orientation 排列方向（默认纵向），checkedButton 默认选中的行的 id。
 */
public class PayRadioGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;// 组内改动子控件状态时不再处理子控件的通知
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private PayRadioButton.OnCheckedChangeWidgetListener mChildOnCheckedChangeListener;

    public PayRadioGroup(Context context) {
        this(context, null);
    }

    public PayRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayRidioGroup);
        setOrientation(a.getInt(R.styleable.PayRidioGroup_orientation, VERTICAL));
        // The id is stored now but applied in onFinishInflate, because the child rows are not
        // attached yet during construction.
        mCheckedId = a.getResourceId(R.styleable.PayRidioGroup_checkedButton, View.NO_ID);
        a.recycle();

        mChildOnCheckedChangeListener = new PayRadioButton.OnCheckedChangeWidgetListener() {
            @Override
            public void onCheckedChanged(PayRadioButton button, boolean isChecked) {
                // Uncheck notices are ignored, so only the newly checked row drives the update.
                if (mProtectFromCheckedChange || !isChecked) {
                    return;
                }
                mProtectFromCheckedChange = true;
                // For example, with rows A (checked) and B, clicking B checks B, which arrives
                // here and unchecks A. A's own notice is then dropped by the guard.
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                // Runs after the guard is lowered and fires the public listener.
                setCheckedId(button.getId());
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checkedButton 指定的行
        if (mCheckedId != View.NO_ID) {
            mProtectFromCheckedChange = true;
            // Done under the guard, so the initial choice never reaches the public listener.
            setCheckedStateForView(mCheckedId, true);
            mProtectFromCheckedChange = false;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof PayRadioButton) {
            PayRadioButton button = (PayRadioButton) child;
            if (button.getId() == View.NO_ID) {
                // The group finds and reports rows by id, so a row without one is given one.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeWidgetListener(mChildOnCheckedChangeListener);
            // 布局中 checked 为 true 的行成为选中行
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                // Assigned directly, so rows that arrive already checked do not trigger the public
                // listener. A later checked row wins over an earlier one.
                mCheckedId = button.getId();
            }
        }
        super.addView(child, index, params);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree. An id that is missing or belongs to a view that
        // is not a row changes nothing.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof PayRadioButton) {
            ((PayRadioButton) checkedView).setChecked(checked);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PayRadioGroup group, int checkedId);
    }
}
