/*
 * A bottom-sheet dialog that offers three share targets in a grid, plus a cancel button, and
 * reports the tapped position to a listener. The constructor only stores the context and listener.
 * builder() inflates the layout, wires the grid and cancel button and creates the Dialog, so it
 * must run before setCanceledOnTouchOutside or show, which both use the dialog field. Tapping a
 * grid cell or its text dismisses the dialog first and then calls the listener.
 */
package com.oblania.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

/**
 * 底部弹出的分享面板：0 微信，1 微信朋友圈，2 QQ，另有取消。
 * 点击某项后关闭并回调onShareItemClick(position)。
 */
public class ShareDialog {

    /**
     * Indexes 0, 1 and 2 of this array are the positions passed to onShareItemClick.
     */
    private static final String[] ITEMS = { "微信", "朋友圈", "QQ" };

    private Context context;
    private OnShareItemClickListener listener;
    private Dialog dialog;

    public ShareDialog(Context context, OnShareItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ShareDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_popwindow, null);
        // Makes the content at least as wide as the screen, in pixels.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                shareItemClick(position);
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets and MATCH_PARENT width, so the sheet lies flush
        // along the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void shareItemClick(int position) {
        // The dialog is dismissed before the callback runs, so a listener that opens something
        // else does so with this sheet already closing.
        dialog.dismiss();
        if (listener != null) {
            listener.onShareItemClick(position);
        }
    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ITEMS.length;
        }

        @Override
        public Object getItem(int position) {
            return ITEMS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is always a TextView built below. The click listener is replaced on
            // every bind, so a reused cell reports its new position.
            TextView item = (TextView) convertView;
            if (item == null) {
                item = new TextView(context);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setTextColor(0xFF333333);
                // 60 dp, rounded to the nearest pixel: density 1.5 gives 90.5, which becomes 90.
                int height = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            item.setText(ITEMS[position]);
            // 直接点文字也能分享
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareItemClick(position);
                }
            });
            return item;
        }
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(int position);
    }
}
