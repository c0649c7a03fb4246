package cn.drabevex.cookbook.entity;

/**
 * One step of a recipe: its text and an optional picture URL.
 */
public class FoodStep {
    private String description;     // 步骤说明
    /**
     * Stays null when the answer has no picture for the step.
     */
    private String picture;         // 步骤图片地址

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }
}
