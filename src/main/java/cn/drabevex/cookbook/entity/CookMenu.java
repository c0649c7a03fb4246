/*
 * Holds one recipe menu as a plain bean. It keeps its id, title, picture and description, the
 * counts hits, favorites, loves and foodQty as text, the per-user favoriteState and loveState as
 * text, and the Food entries it contains. Unlike Food, its count getters return the stored strings
 * without shortening large numbers to the "w" form.
 */
package cn.drabevex.cookbook.entity;

import java.util.List;

public class CookMenu {
    private String menuId;
    private String title;
    private String pic;
    private String desc;
    /**
     * The counts are strings, so any number parsing is left to whoever reads the value.
     */
    private String hits;
    private String favorites;
    private String loves;
    private String foodQty;
    // 当前用户是否收藏此菜谱
    private String favoriteState;
    // 当前用户是否赞了此菜谱
    private String loveState;
    // 菜单中的菜谱列表
    private List<Food> foodList;

    public String getDesc() {
        return desc;
    }

    public String getFavoriteState() {
        return favoriteState;
    }

    public String getFavorites() {
        return favorites;
    }

    /**
     * Returns the list held by reference; it is null until setFoodList is called.
     */
    public List<Food> getFoodList() {
        return foodList;
    }

    public String getFoodQty() {
        return foodQty;
    }

    public String getHits() {
        return hits;
    }

    public String getLoveState() {
        return loveState;
    }

    public String getLoves() {
        return loves;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFavoriteState(String favoriteState) {
        this.favoriteState = favoriteState;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setFoodList(List<Food> foodList) {
        this.foodList = foodList;
    }

    public void setFoodQty(String foodQty) {
        this.foodQty = foodQty;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public void setLoveState(String loveState) {
        this.loveState = loveState;
    }

    public void setLoves(String loves) {
        this.loves = loves;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
