package cn.drabevex.dailycoupon.ui.special;

/**
 * One tab of a special, from "specialTabList": the special id, the tab key and its title.
 */
public class SpecialTab {

    /**
     * Id of the special the tab belongs to; tab is the key within it, text its title.
     */
    private String id;
    private String tab;
    private String text;

    public String getId() {
        return id;
    }

    public String getTab() {
        return tab;
    }

    public String getText() {
        return text;
    }
}
