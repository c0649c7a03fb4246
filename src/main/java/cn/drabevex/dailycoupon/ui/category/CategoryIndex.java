package cn.drabevex.dailycoupon.ui.category;

import cn.drabevex.dailycoupon.ui.special.Special;

import java.util.List;

/**
 * A top-level category of the category index, with its sub-categories and its banners.
 */
public class CategoryIndex extends Category {

    private static final long serialVersionUID = 1L;
    /**
     * No default: both getters return null when a list was never filled.
     */
    private List<Category> subList;
    private List<Special> topBannerList;

    public List<Category> getSubList() {
        return subList;
    }

    public List<Special> getTopBannerList() {
        return topBannerList;
    }
}
