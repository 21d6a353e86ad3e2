/*
 * Holds one grid tag: an ID, a title, a checked flag, free extra data, and the drawable and color
 * resource IDs for its normal and selected looks.
 */
package com.view.GridTagView;

import com.oblania.businesshandgo.R;

import java.io.Serializable;

public class TagBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2684657309332033242L;
    private long id;
    private boolean isChecked;
    private String title;
    /**
     * These defaults match GridTagView's own, and GridTagView overwrites all four in setTags.
     */
    private int normalBackgroundResId = R.drawable.grid_tag_normal;//未选中时背景图片
    private int selectBackgroundResId = R.drawable.grid_tag_checked;// 选中时背景图片
    private int normalTextColorResId = R.color.grey_black_text;// 未选中时文字颜色
    private int selectTextColorResId = R.color.background;// 选中时文字颜色

    /**
     * Serializing a TagBean works only when data is itself serializable or null.
     */
    private Object data;//额外数据

    public TagBean() {
    }

    /**
     * The ID stays 0 and the tag unchecked until they are set.
     */
    public TagBean(String title, Object data) {
        this.title = title;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNormalBackgroundResId() {
        return normalBackgroundResId;
    }

    public void setNormalBackgroundResId(int normalBackgroundResId) {
        this.normalBackgroundResId = normalBackgroundResId;
    }

    public int getSelectBackgroundResId() {
        return selectBackgroundResId;
    }

    public void setSelectBackgroundResId(int selectBackgroundResId) {
        this.selectBackgroundResId = selectBackgroundResId;
    }

    public int getNormalTextColorResId() {
        return normalTextColorResId;
    }

    public void setNormalTextColorResId(int normalTextColorResId) {
        this.normalTextColorResId = normalTextColorResId;
    }

    public int getSelectTextColorResId() {
        return selectTextColorResId;
    }

    public void setSelectTextColorResId(int selectTextColorResId) {
        this.selectTextColorResId = selectTextColorResId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Only the ID, the checked state and the title are printed; data and the resource IDs are
        // left out.
        return "Tag [id=" + id + ", isChecked=" + isChecked + ", title="
                + title + "]";
    }

}
