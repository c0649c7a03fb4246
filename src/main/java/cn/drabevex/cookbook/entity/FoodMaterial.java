package cn.drabevex.cookbook.entity;

/**
 * One ingredient of a recipe: its name and the amount, both as received.
 */
public class FoodMaterial {
    private String materialName;    // 材料名称
    /**
     * Kept as text with its unit; it is never read as a number.
     */
    private String amount;          // 用量,如200克

    public String getMaterialName() {
        return materialName;
    }

    public String getAmount() {
        return amount;
    }
}
