/*
 * A serializable data holder for one banner, with a getter and a setter for each field.
 */
package com.dalviria.easyandroid.view.banner;

import java.io.Serializable;

/**
 * One banner: its image and the EasyTypeAction (type, action, args) a click starts.
 */
public class EasyBanner implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized banners readable as long as the class
     * changes only in compatible ways.
     */
    private static final long serialVersionUID = 1L;
    private String banner;
    private String type;
    private String action;
    private String args;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
