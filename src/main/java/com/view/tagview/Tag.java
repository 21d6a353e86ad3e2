/*
 * Holds one tag's title and checked flag; TagListView.setTags reads both to set each tag view's
 * text and selected state.
 */
package com.view.tagview;

import java.io.Serializable;

/**
 * TagListView 中的一个标签：文字和是否选中。
 */
public class Tag implements Serializable {

    /**
     * A fixed version of 1 keeps serialized tags readable as long as the fields stay as they are.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private boolean isChecked;

    public Tag() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        return "Tag [title=" + title + ", isChecked=" + isChecked + "]";
    }

}
