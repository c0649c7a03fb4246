package cn.drabevex.dailycoupon.ui.goods;

/**
 * One sort tab of a goods list, from "sortTabList": the text shown and the tag sent back as the
 * sort type.
 */
public class GoodsSortTab {

    private String text;
    /**
     * Sent back unchanged as the sort type; text is only shown.
     */
    private String tag;

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}
