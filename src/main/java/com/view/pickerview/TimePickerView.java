/*
 * A bottom dialog with five NumberPicker columns for year, month, day, hour and minute. The
 * constructor sets each column's range and hides columns according to Type. It also links year and
 * month changes to updateDays, so the day maximum follows the month length, and preselects the
 * current time. Confirm builds a Date from all five columns, hidden ones included, with seconds
 * and milliseconds zero, and passes it to the listener before closing.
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

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：从底部弹出的对话框，年、月、日、时、分滚轮（NumberPicker），Type 决定显示哪几列。
 * 点“确定”把选中的时间（秒为 0）交给 OnTimeSelectListener 并关闭，点“取消”只关闭。
 */
public class TimePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN
    }// 四种选择模式，年月日时分，年月日，时分，月日时分

    /**
     * Year column range. Because year wrapping is off, setTime clamps a year outside it to the
     * nearer end.
     */
    private static final int START_YEAR = 1900, END_YEAR = 2100;

    private Dialog dialog;
    private NumberPicker wvYear, wvMonth, wvDay, wvHours, wvMins;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.pickerview_time);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        wvYear = initPicker(R.id.year, START_YEAR, END_YEAR);
        wvMonth = initPicker(R.id.month, 1, 12);
        wvDay = initPicker(R.id.day, 1, 31);
        wvHours = initPicker(R.id.hour, 0, 23);
        wvMins = initPicker(R.id.min, 0, 59);
        // Year wrapping is off so scrolling past the last year does not jump back to the first.
        // Wrapping is not changed for the other columns.
        wvYear.setWrapSelectorWheel(false);

        // 隐藏的列不显示，但仍保存 setTime 给的值
        switch (type) {
            case YEAR_MONTH_DAY:
                wvHours.setVisibility(View.GONE);
                wvMins.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                wvYear.setVisibility(View.GONE);
                wvMonth.setVisibility(View.GONE);
                wvDay.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                wvYear.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 年、月变化时更新当月天数
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wvYear.setOnValueChangedListener(dayUpdater);
        wvMonth.setOnValueChangedListener(dayUpdater);

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() zeroes every field, milliseconds included, before set. Calendar
                    // months start at 0, hence the -1.
                    calendar.clear();
                    calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, wvDay.getValue(),
                            wvHours.getValue(), wvMins.getValue(), 0);
                    timeSelectListener.onTimeSelect(calendar.getTime());
                }
                dialog.dismiss();
            }
        });

        // The starting selection is the current time, so show() without setTime opens on the
        // current minute.
        setTime(new Date());
    }

    private NumberPicker initPicker(int id, int min, int max) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(id);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // A leap-year February gives 29 and a 30-day month gives 30. setMaxValue pulls a higher
        // current day down to the new maximum.
        calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
        // 日超过当月天数时变为当月最后一天
        wvDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置选中时间，null 为当前时间
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the Calendar at the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        wvYear.setValue(calendar.get(Calendar.YEAR));
        wvMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        // Days are updated before the day is set, so for example the 31st is not clamped by an
        // earlier 30-day month's limit.
        updateDays();
        wvDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        wvHours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        wvMins.setValue(calendar.get(Calendar.MINUTE));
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

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
