/*
 * Holds one recipe category as a plain bean with its display text, a cover picture, normal and
 * pressed icons, and a childList of further CookCategory objects, which gives a two-level tree.
 * isChecked and isTitle are view-state flags carried alongside the data. isTitle is set to false
 * explicitly and isChecked is false by Java default. toString prints every field and calls
 * toString on each child in childList.
 */
package cn.drabevex.cookbook.entity;

import java.util.List;

/**
 * 菜谱分类
 */
public class CookCategory {
    
    /**
     * get_id and set_id read and write this identifier unchanged.
     */
    private String _id;
    private String name;        // 分类名字
    private String picture;     // 封面
    private String summary;     // 描述
    private String iconNormal;  // 常态图标
    private String iconPressed; // 按下状态图标
    // 二级分类列表
    private List<CookCategory> childList;
    // 是否选中
    private boolean isChecked;
    // 是否为标题
    private boolean isTitle = false;

    /**
     * Returns the list held by reference, so changes made through it alter this category; it is
     * null until setChildList is called.
     */
    public List<CookCategory> getChildList() {
        return childList;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPressed() {
        return iconPressed;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getSummary() {
        return summary;
    }

    public String get_id() {
        return _id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * Only changes the in-memory flag; no other field depends on it.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setChildList(List<CookCategory> childList) {
        this.childList = childList;
    }

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public void setIconPressed(String iconPressed) {
        this.iconPressed = iconPressed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        return "CookCategory{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", summary='" + summary + '\'' +
                ", iconNormal='" + iconNormal + '\'' +
                ", iconPressed='" + iconPressed + '\'' +
                ", childList=" + childList +
                ", isChecked=" + isChecked +
                ", isTitle=" + isTitle +
                '}';
    }
}
