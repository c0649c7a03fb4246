package cn.drabevex.cookbook.entity;

/**
 * A tag of a recipe, as received in Food.tags.
 */
public class FoodTag {
    /**
     * The field names follow the keys of the received tag JSON.
     */
    private String tagId;           // 标签ID
    private String name;            // 标签名称
}
