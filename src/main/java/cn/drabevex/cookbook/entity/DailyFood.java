/*
 * Groups a list of Food under a title and a foodTime string, as a plain bean whose getters and
 * setters pass values through unchanged.
 */
package cn.drabevex.cookbook.entity;

import java.util.List;

public class DailyFood {
    private String foodTime;
    private String title;
    private List<Food> foodList;

    public List<Food> getFoodList() {
        return foodList;
    }

    public String getFoodTime() {
        return foodTime;
    }

    public String getTitle() {
        return title;
    }

    public void setFoodList(List<Food> foodList) {
        this.foodList = foodList;
    }

    public void setFoodTime(String foodTime) {
        this.foodTime = foodTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
