/*
 * Describes a business item attached to a post, such as a goods card, and is sent as JSON in
 * bizData when a post is added. The click behaviour comes from the inherited TypeActionArgs
 * fields: type, action and args. Two items are equal when bizId and bizType match, with null equal
 * to null. Title, image, description and extra data are ignored in that comparison, and hashCode
 * uses the same two fields.
 */
package cn.drabevex.android.circle.biz;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyTypeAction;

import java.io.Serializable;

public class BizInfo extends EasyTypeAction.TypeActionArgs implements Serializable {
    /**
     * The only biz type that BizInfoRenderer draws; items of any other type are skipped.
     */
    public static final String BIZ_TYPE_GOODS = "goods";
    private static final long serialVersionUID = 1L;
    private String bizId;
    private String bizType;
    private String bizTitle;
    private String bizImg;
    private String bizDesc;
    /**
     * Free-form JSON data. The renderer reads salePrice and couponValue from it when both keys are
     * present.
     */
    private JsonObject bizExtra;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BizInfo that = (BizInfo) obj;
        if (this.bizId == null) {
            if (that.bizId != null) {
                return false;
            }
        } else if (!this.bizId.equals(that.bizId)) {
            return false;
        }
        if (this.bizType == null) {
            if (that.bizType != null) {
                return false;
            }
        } else if (!this.bizType.equals(that.bizType)) {
            return false;
        }
        return true;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public JsonObject getBizExtra() {
        return bizExtra;
    }

    public String getBizId() {
        return bizId;
    }

    public String getBizImg() {
        return bizImg;
    }

    public String getBizTitle() {
        return bizTitle;
    }

    public String getBizType() {
        return bizType;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only bizId and bizType, with null counted as 0. When both are
        // null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.bizId == null) ? 0 : this.bizId.hashCode());
        result = prime * result + ((this.bizType == null) ? 0 : this.bizType.hashCode());
        return result;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public void setBizExtra(JsonObject bizExtra) {
        this.bizExtra = bizExtra;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizImg(String bizImg) {
        this.bizImg = bizImg;
    }

    public void setBizTitle(String bizTitle) {
        this.bizTitle = bizTitle;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
