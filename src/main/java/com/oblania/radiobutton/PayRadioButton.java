/*
 * A clickable row that acts as a checkable radio item. It inflates its own child views, appends a
 * one-pixel divider, and reads the title, description, logo and checked image from XML attributes.
 * The mChecked flag decides which of its two drawables the check image shows. A click can only
 * check the row, never uncheck it. Each real change of state goes to the single package-private
 * listener, which PayRadioGroup uses to uncheck the previously chosen row.
 */
package com.oblania.radiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

/**
 * 支付方式的一行（布局 payment_list_item）：图标、名称、说明、右边的单选图片，下面一条分隔线。
 * 放在 PayRadioGroup 里，点击时选中自己，由 PayRadioGroup 取消其它行。
 * XML 属性（PayRidioButton）：title 名称，logo 图标，desc 说明，checked 是否选中，
 * radio 选中时的单选图片（默认 btn_radio_on，未选中时为 btn_radio_off）。
 */
public class PayRadioButton extends LinearLayout implements Checkable {

    private ImageView payIcon, payCheck;
    private TextView payName, payDesc;
    private View line;
    private Drawable radioOn, radioOff;
    private boolean mChecked;
    private OnCheckedChangeWidgetListener onCheckedChangeWidgetListener;

    public PayRadioButton(Context context) {
        this(context, null);
    }

    public PayRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // The layout's views are attached directly under this row before the divider is added, so
        // the lookups below find them and the divider ends up last.
        LayoutInflater.from(context).inflate(R.layout.payment_list_item, this, true);
        payIcon = (ImageView) findViewById(R.id.pay_icon);
        payName = (TextView) findViewById(R.id.pay_name);
        payDesc = (TextView) findViewById(R.id.pay_desc);
        payCheck = (ImageView) findViewById(R.id.pay_check);

        // 分隔线
        line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.lightgray));
        // The height of 1 is raw pixels, not dp.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayRidioButton);
        payName.setText(a.getString(R.styleable.PayRidioButton_title));
        payDesc.setText(a.getString(R.styleable.PayRidioButton_desc));
        Drawable logo = a.getDrawable(R.styleable.PayRidioButton_logo);
        if (logo != null) {
            payIcon.setImageDrawable(logo);
        }
        // A custom radio attribute replaces only the checked image; the unchecked image is always
        // btn_radio_off.
        radioOn = a.getDrawable(R.styleable.PayRidioButton_radio);
        if (radioOn == null) {
            radioOn = getResources().getDrawable(R.drawable.btn_radio_on);
        }
        radioOff = getResources().getDrawable(R.drawable.btn_radio_off);
        mChecked = a.getBoolean(R.styleable.PayRidioButton_checked, false);
        a.recycle();
        // The initial image is set directly rather than through setChecked, so no listener is told
        // about the XML state.
        payCheck.setImageDrawable(mChecked ? radioOn : radioOff);
    }

    public String getTextTitle() {
        return payName.getText().toString();
    }

    /**
     * checkedId 是本行的 id 时显示选中图片，否则显示未选中图片
     */
    public void setChangeImg(int checkedId) {
        // Changes only the picture, not mChecked, so a row drawn as checked here can still report
        // false from isChecked.
        payCheck.setImageDrawable(checkedId == getId() ? radioOn : radioOff);
    }

    /**
     * 是否显示下面的分隔线（最后一行不显示）
     */
    public void setShowLine(boolean showLine) {
        line.setVisibility(showLine ? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the state the row already has does nothing and notifies no one, which keeps the
        // group's unchecking from feeding back into itself.
        if (mChecked != checked) {
            mChecked = checked;
            payCheck.setImageDrawable(mChecked ? radioOn : radioOff);
            if (onCheckedChangeWidgetListener != null) {
                onCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * 和单选按钮一样，已选中时再点不会取消
     */
    @Override
    public void toggle() {
        if (!isChecked()) {
            setChecked(true);
        }
    }

    @Override
    public boolean performClick() {
        // The row is checked before the base class runs any click listener, so such a listener
        // already sees the new state.
        toggle();
        return super.performClick();
    }

    // 供 PayRadioGroup 得知选中变化
    void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.onCheckedChangeWidgetListener = listener;
    }

    interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(PayRadioButton button, boolean isChecked);
    }
}
