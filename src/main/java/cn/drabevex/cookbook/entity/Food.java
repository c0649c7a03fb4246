/*
 * Holds one recipe as a plain bean: its text fields, the author's id, avatar and nickname, tags,
 * materials and steps as lists, and the per-user isLove and isFavorite text. The counts loves,
 * hits and favorites are stored as the raw strings given to their setters. Their getters parse
 * them and pass the number through getStrValue, which shortens values above 10000 to a one-decimal
 * "w" form. Every other getter returns its field unchanged, and toString prints the raw stored
 * counts rather than the shortened ones.
 */
package cn.drabevex.cookbook.entity;

import java.text.DecimalFormat;
import java.util.List;

public class Food {
    /**
     * BrowsingHistory builds its record key as "food_" plus this id, and skips loaded records
     * whose id is empty.
     */
    private String foodId;              // 菜谱ID
    private String name;                // 菜谱名称
    private String picture;             // 封面图片地址
    private String intro;               // 菜谱简介
    private String tips;                // 菜谱小技巧
    private String winnerName;          // 获奖信息
    private String userId;              // 菜谱用户Id
    private String avatar;              // 菜谱用户头像
    private String nickName;            // 菜谱用户昵称
    private String cooktime;            // 烹饪时间,如4分钟
    private String cookers;             // 人数,如0-1人、9-10人
    private String taste;               // 口味,如香辣味、酸甜味
    private String technics;            // 工艺/做法,如炒、蒸、煮
    private String level;               // 难度
    private String videoUrl;            // 视频地址
    /**
     * When non-empty this must be plain integer text such as "12345", because getLoves parses it;
     * the same holds for hits and favorites below.
     */
    private String loves;               // 喜欢数
    private String hits;                // 点击数
    private String favorites;           // 收藏数
    /**
     * The three lists are held by reference and are null until set.
     */
    private List<FoodTag> tags;         // 菜谱标签列表
    // 菜谱材料列表
    private List<FoodMaterial> materials;
    // 菜谱步骤列表
    private List<FoodStep> steps;
    /**
     * Kept separately from materials; nothing in this class builds one from the other.
     */
    private String materialStr;         // 材料汇总文本
    private String isLove;              // 是否喜欢
    private String isFavorite;          // 是否收藏

    public String getAvatar() {
        return avatar;
    }

    public String getCookers() {
        return cookers;
    }

    public String getCooktime() {
        return cooktime;
    }

    public String getFavorites() {
        // A missing or empty count is returned as is, for the caller to show its own default.
        // Integer.parseInt still throws if favorites is not an integer.
        return favorites == null || favorites.isEmpty() ? favorites : getStrValue(Integer.parseInt(favorites));
    }

    public String getFoodId() {
        return foodId;
    }

    public String getHits() {
        // Same rule as getFavorites. It throws on a non-numeric hits value.
        return hits == null || hits.isEmpty() ? hits : getStrValue(Integer.parseInt(hits));
    }

    public String getIntro() {
        return intro;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getIsLove() {
        return isLove;
    }

    public String getLevel() {
        return level;
    }

    public String getLoves() {
        // Same rule as getFavorites. It throws on a non-numeric loves value.
        return loves == null || loves.isEmpty() ? loves : getStrValue(Integer.parseInt(loves));
    }

    public String getMaterialStr() {
        return materialStr;
    }

    public List<FoodMaterial> getMaterials() {
        return materials;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPicture() {
        return picture;
    }

    public List<FoodStep> getSteps() {
        return steps;
    }

    public List<FoodTag> getTags() {
        return tags;
    }

    public String getTaste() {
        return taste;
    }

    public String getTechnics() {
        return technics;
    }

    public String getTips() {
        return tips;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCookers(String cookers) {
        this.cookers = cookers;
    }

    public void setCooktime(String cooktime) {
        this.cooktime = cooktime;
    }

    /**
     * Stores the text as given with no check, and getFavorites parses it later. Shortened getter
     * output such as "1.2w" is therefore not valid input here.
     */
    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public void setFoodId(String foodId) {
        this.foodId = foodId;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsLove(String isLove) {
        this.isLove = isLove;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLoves(String loves) {
        this.loves = loves;
    }

    public void setMaterialStr(String materialStr) {
        this.materialStr = materialStr;
    }

    public void setMaterials(List<FoodMaterial> materials) {
        this.materials = materials;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSteps(List<FoodStep> steps) {
        this.steps = steps;
    }

    public void setTags(List<FoodTag> tags) {
        this.tags = tags;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public void setTechnics(String technics) {
        this.technics = technics;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWinnerName(String winnerName) {
        this.winnerName = winnerName;
    }

    @Override
    public String toString() {
        // Prints the raw count fields, so 12345 hits shows here as '12345' while getHits returns
        // "1.2w".
        return "Food{" +
                "foodId='" + foodId + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", intro='" + intro + '\'' +
                ", tips='" + tips + '\'' +
                ", winnerName='" + winnerName + '\'' +
                ", userId='" + userId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", cooktime='" + cooktime + '\'' +
                ", cookers='" + cookers + '\'' +
                ", taste='" + taste + '\'' +
                ", technics='" + technics + '\'' +
                ", level='" + level + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", loves='" + loves + '\'' +
                ", hits='" + hits + '\'' +
                ", favorites='" + favorites + '\'' +
                ", tags=" + tags +
                ", materials=" + materials +
                ", steps=" + steps +
                ", materialStr='" + materialStr + '\'' +
                ", isLove='" + isLove + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                '}';
    }

    /**
     * Formats a count for display: values strictly above 10000 become tens of thousands with one
     * decimal and a "w" suffix. All other values, including zero and negatives, are printed as
     * plain digits.
     */
    private String getStrValue(int intValue) {
        // The bound is exclusive, so exactly 10000 stays "10000" while 10001 becomes "1.0w".
        if (intValue > 10000) {
            // The "0.0" pattern always prints one decimal place and at least one integer digit,
            // and rounds the remaining digits away.
            DecimalFormat df = new DecimalFormat("0.0");
            // Example: 12345 gives 1.2345f, which formats as "1.2", so the result is "1.2w";
            // 250000 gives "25.0w".
            float value = intValue / 10000.0f;
            return df.format(value) + "w";
        } else {
            // Concatenating with "" turns the int into its decimal text, so 9876 returns "9876".
            return intValue + "";
        }
    }
}
