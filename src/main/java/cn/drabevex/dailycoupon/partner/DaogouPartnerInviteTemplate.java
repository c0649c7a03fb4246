/*
 * Holds one invite poster template parsed in DaogouPartnerInviteActivity: a background image URL
 * plus start and end points. Each point is kept as the string pieces split on "_", so no numeric
 * parsing happens here, and the arrays are stored and returned as given.
 */
package cn.drabevex.dailycoupon.partner;

import java.io.Serializable;

public class DaogouPartnerInviteTemplate implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imageUrl;
    private String[] pointStart;
    private String[] pointEnd;

    public String getImageUrl() {
        return imageUrl;
    }

    public String[] getPointEnd() {
        return pointEnd;
    }

    public String[] getPointStart() {
        return pointStart;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPointEnd(String[] pointEnd) {
        this.pointEnd = pointEnd;
    }

    public void setPointStart(String[] pointStart) {
        this.pointStart = pointStart;
    }
}
