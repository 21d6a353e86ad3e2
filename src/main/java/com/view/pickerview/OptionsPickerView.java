/*
 * A bottom dialog with one or two NumberPicker columns for choosing positions in lists the caller
 * supplies. setPicker stores the lists and fills the columns through fill, which turns each item
 * into a display string and resets the picker range. fillOption2 chooses which inner list feeds
 * the second column, following the first column when linkage is on. Confirm reports both indexes,
 * plus a third that is always 0, then closes. setSelectOptions only makes sense after setPicker.
 */
package com.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件选择器：从底部弹出的对话框，一列或两列滚轮（NumberPicker），
 * 点“确定”把各列选中的位置交给 OnOptionsSelectListener 并关闭，点“取消”只关闭。
 * 滚轮上显示每项的文字：ProvinceBean 显示 name，其它显示 toString()。
 */
public class OptionsPickerView<T> {

    private Dialog dialog;
    private NumberPicker wvOption1, wvOption2;

    private ArrayList<T> mOptions1Items;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private boolean linkage;// 第二列是否随第一列变化

    private boolean cyclic1, cyclic2;// 是否循环滚动
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.pickerview_options);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        wvOption1 = (NumberPicker) dialog.findViewById(R.id.options1);
        wvOption2 = (NumberPicker) dialog.findViewById(R.id.options2);
        wvOption1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wvOption2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wvOption2.setVisibility(View.GONE);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsSelectListener != null) {
                    // Without second-column data, the second index is reported as 0 instead of the
                    // hidden picker's value.
                    int option2 = mOptions2Items == null ? 0 : wvOption2.getValue();
                    optionsSelectListener.onOptionsSelect(wvOption1.getValue(), option2, 0);
                }
                dialog.dismiss();
            }
        });
        // 联动：第一列变化时换第二列的数据，第二列的位置超出时取最后一项
        wvOption1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mOptions2Items != null && linkage) {
                    // Passing the current second value keeps the same row when the new group is
                    // long enough. Otherwise fill clamps it, so row 5 in a 3-item group becomes 2.
                    fillOption2(wvOption2.getValue());
                }
            }
        });
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    /**
     * options2Items 是每个第一列项对应的第二列数据；linkage 为 false 时第二列固定显示第一组。
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
            boolean linkage) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.linkage = linkage;
        // After new data the first column always selects position 0.
        fill(wvOption1, mOptions1Items, cyclic1, 0);
        if (mOptions2Items != null) {
            wvOption2.setVisibility(View.VISIBLE);
            fillOption2(0);
        } else {
            wvOption2.setVisibility(View.GONE);
        }
    }

    /**
     * 设置默认选中项（在 setPicker 之后调用）
     */
    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        // setValue clamps out-of-range positions and does not fire the change listener, so the
        // second column is refilled here explicitly.
        wvOption1.setValue(option1);
        if (mOptions2Items != null) {
            fillOption2(option2);
        }
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    /**
     * 第三列不存在，cyclic3 不起作用
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // fill turns wrapping off while it sets a value and then restores these stored flags, so
        // they must be kept as well as applied.
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        wvOption1.setWrapSelectorWheel(cyclic1);
        wvOption2.setWrapSelectorWheel(cyclic2);
    }

    /**
     * 设置点返回键或点对话框外面是否关闭
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    // 第二列：联动时取第一列当前位置对应的那组
    private void fillOption2(int select) {
        // Without linkage, group 0 is always used. An index past the end of options2Items gives a
        // single blank entry.
        int index = linkage ? wvOption1.getValue() : 0;
        List<T> items = index < mOptions2Items.size() ? mOptions2Items.get(index) : null;
        fill(wvOption2, items, cyclic2, select);
    }

    // 数据为空时显示一个空白项（NumberPicker 至少要有一项）
    private void fill(NumberPicker picker, List<T> items, boolean cyclic, int select) {
        String[] values;
        if (items == null || items.isEmpty()) {
            values = new String[]{""};
        } else {
            values = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                values[i] = getText(items.get(i));
            }
        }
        // Displayed values are cleared before the range changes, so the picker never pairs the old
        // string array with the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Wrapping is off while the value is set, so an out-of-range select clamps to an end
        // instead of wrapping around. Then the cyclic setting is restored.
        picker.setWrapSelectorWheel(false);
        picker.setValue(select);// 超出范围时取最近的一端
        picker.setWrapSelectorWheel(cyclic);
    }

    /**
     * Untyped, so any element type works. A ProvinceBean shows its picker text; anything else goes
     * through String.valueOf, and null shows as "null".
     */
    private static String getText(Object item) {
        if (item instanceof ProvinceBean) {
            return ((ProvinceBean) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    /**
     * options3 is always 0 from this class.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
