package cn.drabevex.dailycoupon.ui.category;

import java.io.Serializable;

/**
 * A goods category as the server sends it in "categoryList": id, name and icon.
 */
public class Category implements Serializable {

    /**
     * Fixed so a serialized Category stays readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String categoryId;
    private String categoryName;
    private String logo;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLogo() {
        return logo;
    }
}
