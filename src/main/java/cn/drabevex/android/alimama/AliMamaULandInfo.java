/*
 * Plain data holder filled from the JSON answer. It inherits the token fields and adds the
 * landing, click and share URLs together with the coupon and commission figures. Amounts are
 * doubles and the coupon times are strings exactly as received.
 */
package cn.drabevex.android.alimama;

import cn.drabevex.android.taotoken.TaoToken;

/**
 * Answer of /api/daogouGoods/alimamaUlandUrl and /api/daogouCommon/createTaoToken: the token
 * (TaoToken's fields) plus the coupon landing page, the click URL, the coupon and the share URL.
 */
public class AliMamaULandInfo extends TaoToken {
    /**
     * Fixed so that the serialized form does not depend on a hash computed from the class.
     */
    private static final long serialVersionUID = 1L;
    private String ulandUrl;
    private String clickUrl;
    private String shareUrl;
    /**
     * Stored as received from the server, with no unit conversion.
     */
    private double couponValue;
    private double couponCondition;
    /**
     * The start and end times are kept as raw strings and are never parsed here.
     */
    private String couponStartTime;
    private String couponEndTime;
    private double commissionRate;

    public String getUlandUrl() {
        return ulandUrl;
    }

    public void setUlandUrl(String ulandUrl) {
        this.ulandUrl = ulandUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCommissionRate(double commissionRate) {
        this.commissionRate = commissionRate;
    }
}
