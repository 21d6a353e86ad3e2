/*
 * A serializable record with an id, a name, a description and an extra string, each with a getter
 * and setter. OptionsPickerView shows it on the wheel through getPickerViewText, which returns the
 * name, while toString lists all four fields.
 */
package com.view.pickerview;

import java.io.Serializable;

/**
 * 选择器的一项：选择器上显示 name。
 */
public class ProvinceBean implements Serializable {

    /**
     * A fixed serial version, so serialized instances stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    // 选择器上显示的文字
    public String getPickerViewText() {
        return name;
    }

    @Override
    public String toString() {
        return "ProvinceBean [id=" + id + ", name=" + name + ", description="
                + description + ", others=" + others + "]";
    }

}
