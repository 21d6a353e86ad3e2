/*
 * Lets the user pick several local photos from a grid and hands the picks back through Bimp.
 * process walks the camera and pictures folders recursively, sorts the files newest first and
 * fills dataList. The grid adapter reads dataList and selected, so every tap edits selected and
 * then redraws both the grid and the count on the button. Bimp.canSelectCount caps the picks and
 * is read on each tap, so it has to be set before this screen opens. Only the confirm button
 * writes Bimp.selectList, replacing its old contents, and it announces this with action 1.
 */
package com.oblania.pic;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 多选相册：列出相机目录（DCIM）和图片目录（Pictures）下所有 jpg/jpeg/png（含子目录，新的在前），
 * 最多选 Bimp.canSelectCount 张。点“完成”把选中的路径放进 Bimp.selectList，
 * 发出 "update_image_adapter"（action=1）广播后关闭；点返回不改动 Bimp.selectList。
 */
public class SelectPicActivity extends BaseActivity {

    private TopBar topBar;
    private GridView gridView;
    private Button bt;
    private ImageGridAdapter adapter;
    /**
     * A grid position is used directly as an index into this list.
     */
    private List<String> dataList = new ArrayList<String>();// 全部图片路径
    /**
     * Holds paths rather than positions, and the tap order carries over into Bimp.selectList.
     */
    private List<String> selected = new ArrayList<String>();// 选中的图片路径，按选中顺序

    @Override
    protected int initLayout() {
        return R.layout.activity_image_grid;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.topBar);
        gridView = (GridView) findViewById(R.id.gridview);
        bt = (Button) findViewById(R.id.bt);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = dataList.get(position);
                // A second tap on a picked image unpicks it, even when the cap has been reached.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= Bimp.canSelectCount) {
                    Toast.makeText(ctx, "最多只能选择" + Bimp.canSelectCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                // getView reads selected for every visible cell, so redrawing brings the check
                // marks in line with it.
                adapter.notifyDataSetChanged();
                updateButton();
            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces rather than appends, so the list holds exactly this screen's picks. An
                // empty selection still clears it and still sends the broadcast.
                Bimp.selectList.clear();
                Bimp.selectList.addAll(selected);
                sendBroadcast(new Intent("update_image_adapter").putExtra("action", 1));
                finish();
            }
        });
    }

    @Override
    protected void process() {
        List<File> files = new ArrayList<File>();
        // If a folder does not exist, listFiles returns null inside findImages and nothing is
        // added for that folder.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        // 新的在前
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Newer files come first. Files with the same modification time fall back to path
                // order, so two files both stamped T sort by path, while a file stamped T+1 goes
                // before both.
                if (lhs.lastModified() != rhs.lastModified()) {
                    return lhs.lastModified() > rhs.lastModified() ? -1 : 1;
                }
                return lhs.getPath().compareTo(rhs.getPath());
            }
        });
        dataList.clear();
        for (File file : files) {
            dataList.add(file.getAbsolutePath());
        }
        adapter.notifyDataSetChanged();
        // Shows 0 over the cap on the button before any tap.
        updateButton();
    }

    // 递归查找目录下的图片文件
    private void findImages(File dir, List<File> out) {
        // A null folder, or a path that is not a readable folder, gives null from listFiles and
        // ends this branch.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Depth-first walk. The order it produces does not matter, because process sorts
                // the result afterwards.
                findImages(file, out);
            } else {
                // Lowercasing with Locale.US lets .JPG and .Png match the checks below whatever
                // the device locale is.
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(file);
                }
            }
        }
    }

    private void updateButton() {
        // For example, 2 picked with a cap of 9 reads 完成(2/9).
        bt.setText("完成(" + selected.size() + "/" + Bimp.canSelectCount + ")");
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new cell inflates the layout and looks up its two image views. A recycled
            // cell reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_image_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = dataList.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, holder.image,
                    ImageLoderUtil.getInstance().getoptions());
            // Both states are set explicitly, because a recycled cell may still show the mark of
            // the position it held before.
            holder.isselected.setImageResource(selected.contains(path) ? R.drawable.gou_ischeck : R.drawable.gou);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView isselected;
    }
}
