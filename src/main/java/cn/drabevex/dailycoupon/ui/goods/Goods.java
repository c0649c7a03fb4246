/*
 * Holds one goods record with its item, shop, coupon, presale, activity and media data, exposed
 * through plain getters and setters. Equality and hash code depend only on itemId, so two records
 * with the same itemId count as the same goods in sets, maps and list lookups such as contains or
 * indexOf. getItemFrom is the only getter that transforms its field, returning it lower-cased.
 * Implementing Serializable lets a record be written through Java serialization.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Goods implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized records readable across compatible changes to the
     * fields. Changing it makes already stored bytes fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String activityDesc;
    /**
     * Times in this class are kept as the String given, with no parsing or format check here.
     */
    private String activityEndTime;
    private String activityStartTime;
    /**
     * Numeric fields are primitives, so a record built without them holds 0 rather than null, and
     * a missing number cannot be told apart from a real zero.
     */
    private int activityType;
    private String categoryId;
    private String click_url;
    private String couponActivityId;
    /**
     * couponCondition, couponValue, the presale amounts, salePrice and the other decimal fields
     * are double, so a value such as 0.1 is held only approximately.
     */
    private double couponCondition;
    private String couponEndTime;
    private int couponReceiveQty;
    private int couponRemainedQty;
    private String couponStartTime;
    private String couponUrl;
    private double couponValue;
    private String coupon_click_url;
    private String createAt;
    /**
     * descImg and img hold whatever list was set, possibly null. The getters and setters pass the
     * same list object without copying, so changes made through a returned list show up in this
     * record.
     */
    private List<String> descImg;
    private String description;
    private double fanLiPercent;
    private String fanLiType;
    private String goodsEndTime;
    private String goodsId;
    private String goodsName;
    private String goodsStartTime;
    private String goodsUpdateTime;
    private List<String> img;
    private int isHot;
    /**
     * Stored raw; getItemFrom normalizes it on every read.
     */
    private String itemFrom;
    /**
     * itemId is the identity key for equals and hashCode.
     */
    private String itemId;
    private String itemMarketType;
    private double presale_deposit;
    private double presale_discount_fee;
    /**
     * presale_discount_fee_text is kept apart from the numeric presale_discount_fee, and nothing
     * here keeps the two consistent.
     */
    private String presale_discount_fee_text;
    private String presale_end_time;
    private String presale_start_time;
    private String presale_tail_end_time;
    private String presale_tail_start_time;
    private double salePrice;
    private int saleQty;
    private String shopId;
    private String shopLogo;
    private String shopName;
    private String shopUrl;
    private int state;
    private String subtitle;
    private String updateAt;
    private String videoUrl;
    private double ysyl_tlj_face;

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public int getActivityType() {
        return activityType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getClick_url() {
        return click_url;
    }

    public String getCouponActivityId() {
        return couponActivityId;
    }

    public double getCouponCondition() {
        return couponCondition;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public int getCouponReceiveQty() {
        return couponReceiveQty;
    }

    public int getCouponRemainedQty() {
        return couponRemainedQty;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public String getCreateAt() {
        return createAt;
    }

    public List<String> getDescImg() {
        return descImg;
    }

    public String getDescription() {
        return description;
    }

    public double getFanLiPercent() {
        return fanLiPercent;
    }

    public String getFanLiType() {
        return fanLiType;
    }

    public String getGoodsEndTime() {
        return goodsEndTime;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsStartTime() {
        return goodsStartTime;
    }

    public String getGoodsUpdateTime() {
        return goodsUpdateTime;
    }

    public List<String> getImg() {
        return img;
    }

    public int getIsHot() {
        return isHot;
    }

    /**
     * Returns "" for a null or empty source and otherwise lower-cases with Locale.CHINA; for
     * example, "ABC" becomes "abc". Callers can compare against lower-case names without a null
     * check, and the fixed locale keeps the result independent of the device's default locale.
     */
    public String getItemFrom() {
        return TextUtils.isEmpty(itemFrom) ? "" : itemFrom.toLowerCase(Locale.CHINA);
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemMarketType() {
        return itemMarketType;
    }

    public double getPresale_deposit() {
        return presale_deposit;
    }

    public double getPresale_discount_fee() {
        return presale_discount_fee;
    }

    public String getPresale_discount_fee_text() {
        return presale_discount_fee_text;
    }

    public String getPresale_end_time() {
        return presale_end_time;
    }

    public String getPresale_start_time() {
        return presale_start_time;
    }

    public String getPresale_tail_end_time() {
        return presale_tail_end_time;
    }

    public String getPresale_tail_start_time() {
        return presale_tail_start_time;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public int getState() {
        return state;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getYsyl_tlj_face() {
        return ysyl_tlj_face;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal. Null, or any other runtime class including a
        // subclass, is not.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Goods goods = (Goods) o;

        // Compares itemId with null handled on both sides: two null itemIds count as equal, while
        // one null and one non-null do not. Every other field is ignored, so records differing
        // only in price or name are equal.
        if (getItemId() != null ? !getItemId().equals(goods.getItemId()) : goods.getItemId() != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only itemId, with 0 for null, so equal records always share a
        // hash code.
        return getItemId() != null ? getItemId().hashCode() : 0;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCouponReceiveQty(int couponReceiveQty) {
        this.couponReceiveQty = couponReceiveQty;
    }

    public void setCouponRemainedQty(int couponRemainedQty) {
        this.couponRemainedQty = couponRemainedQty;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCoupon_click_url(String coupon_click_url) {
        this.coupon_click_url = coupon_click_url;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDescImg(List<String> descImg) {
        this.descImg = descImg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFanLiPercent(double fanLiPercent) {
        this.fanLiPercent = fanLiPercent;
    }

    public void setFanLiType(String fanLiType) {
        this.fanLiType = fanLiType;
    }

    public void setGoodsEndTime(String goodsEndTime) {
        this.goodsEndTime = goodsEndTime;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsStartTime(String goodsStartTime) {
        this.goodsStartTime = goodsStartTime;
    }

    public void setGoodsUpdateTime(String goodsUpdateTime) {
        this.goodsUpdateTime = goodsUpdateTime;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    /**
     * Keeps the value as given; lower-casing happens only in getItemFrom.
     */
    public void setItemFrom(String itemFrom) {
        this.itemFrom = itemFrom;
    }

    /**
     * Changing itemId changes equality and hash code, so a record already inside a HashSet, or
     * used as a HashMap key, can no longer be found after this call.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemMarketType(String itemMarketType) {
        this.itemMarketType = itemMarketType;
    }

    public void setPresale_deposit(double presale_deposit) {
        this.presale_deposit = presale_deposit;
    }

    public void setPresale_discount_fee(double presale_discount_fee) {
        this.presale_discount_fee = presale_discount_fee;
    }

    public void setPresale_discount_fee_text(String presale_discount_fee_text) {
        this.presale_discount_fee_text = presale_discount_fee_text;
    }

    public void setPresale_end_time(String presale_end_time) {
        this.presale_end_time = presale_end_time;
    }

    public void setPresale_start_time(String presale_start_time) {
        this.presale_start_time = presale_start_time;
    }

    public void setPresale_tail_end_time(String presale_tail_end_time) {
        this.presale_tail_end_time = presale_tail_end_time;
    }

    public void setPresale_tail_start_time(String presale_tail_start_time) {
        this.presale_tail_start_time = presale_tail_start_time;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setSaleQty(int saleQty) {
        this.saleQty = saleQty;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setYsyl_tlj_face(double ysyl_tlj_face) {
        this.ysyl_tlj_face = ysyl_tlj_face;
    }
}
