/*
 * A bottom sheet dialog assembled in steps. builder inflates the layout and creates a full-width
 * dialog pinned to the bottom, addSheetItem queues entries, and show turns the queue into rows
 * before displaying. builder must run before setCancelable, setCanceledOnTouchOutside or show,
 * since those use the dialog and content layout it creates. Rows are rebuilt from the list on
 * every show, so items added after one show appear on the next.
 */
package com.oblania.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

/**
 * 仿iOS底部弹出的选项菜单：new ActionSheetDialog(ctx).builder().addSheetItem(...).show()。
 * 选项从上到下编号1、2、3…，点击后回调onClick(which)并关闭。
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private TextView txt_cancel;
    private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // 宽度铺满屏幕
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // The gravity, zero x/y offsets and MATCH_PARENT width together place the window flush to
        // the bottom edge across the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Clearing first keeps a second show from appending duplicate rows.
        lLayout_content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // Numbering starts at 1, so the first item reports which = 1.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            // The loop variable changes on each pass and cannot be captured by the click listener,
            // so it is copied to a final local.
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);

            // 选项之间的分隔线
            if (i > 1) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // Any color other than Red, including null, gets the blue text color.
            if (sheetItem.color == SheetItemColor.Red) {
                textView.setTextColor(context.getResources().getColor(R.color.actionsheet_red));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; the tap then only closes the sheet.
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                    dialog.dismiss();
                }
            });
            // Row height is 45 dp rounded to pixels, e.g. 45 × 3.0 + 0.5 = 135.5, truncated to 135
            // px on a density 3 screen.
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Holds one queued entry's text, color and listener until show builds its row.
     */
    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue, Red
    }
}
