/*
 * Holds one shop's fields, with no checks, defaults or derived values: each value is stored by its
 * setter and read back by its getter. A String left unset stays null, and a score or percent left
 * unset stays 0.0.
 */
package cn.drabevex.dailycoupon.ui.shop;

import java.io.Serializable;

/**
 * A shop: name, logo, type ("天猫" or "淘宝"), link and its three DSR scores (description, service,
 * shipping) each with the percent it beats similar shops by. It travels as JSON between screens.
 */
public class Shop implements Serializable {

    /**
     * Kept fixed so that a serialized Shop still reads back after compatible field changes; change
     * it only when a field changes in a way old data cannot match.
     */
    private static final long serialVersionUID = 1L;
    private String shopId;
    private String sellerId;
    private String shopName;
    private String shopLogo;
    private String shopType;
    private String shopUrl;
    /**
     * The description score of the three DSR scores, paired with dsrPercent as serviceScore and
     * shipScore are paired with their percents.
     */
    private double dsrScore;
    /**
     * Stored as given, with no scaling or range check, so the screen that shows it decides its
     * format.
     */
    private double dsrPercent;
    private double serviceScore;
    private double servicePercent;
    private double shipScore;
    private double shipPercent;

    public String getShopId() {
        return shopId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopType() {
        return shopType;
    }

    public double getDsrScore() {
        return dsrScore;
    }

    public double getDsrPercent() {
        return dsrPercent;
    }

    public double getServiceScore() {
        return serviceScore;
    }

    public double getServicePercent() {
        return servicePercent;
    }

    public double getShipScore() {
        return shipScore;
    }

    public double getShipPercent() {
        return shipPercent;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setDsrScore(double dsrScore) {
        this.dsrScore = dsrScore;
    }

    public void setDsrPercent(double dsrPercent) {
        this.dsrPercent = dsrPercent;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setServicePercent(double servicePercent) {
        this.servicePercent = servicePercent;
    }

    public void setShipScore(double shipScore) {
        this.shipScore = shipScore;
    }

    public void setShipPercent(double shipPercent) {
        this.shipPercent = shipPercent;
    }
}
