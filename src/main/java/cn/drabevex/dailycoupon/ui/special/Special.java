/*
 * Data model for one special, parsed from the special API with Gson. It extends EasyBanner, so
 * banner, type, action and args come from the parent class. The adapters in this package read its
 * name, subtitle, description, images and args to draw tiles and run its action on click. The
 * goods list fragment reads its banner and content to build list headers.
 */
package cn.drabevex.dailycoupon.ui.special;

import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.view.banner.EasyBanner;

import java.io.Serializable;
import java.util.List;

public class Special extends EasyBanner implements Serializable {

    private static final long serialVersionUID = 1L;
    private String specialId;
    private String specialName;
    private String viewType;
    private String description;
    private int state;
    private String logo;
    private String subtitle;
    /**
     * Image URLs. The button and label adapters use only the first entry and skip the load when
     * the list is null or empty.
     */
    private List<String> img;
    /**
     * Rich content blocks. When non-empty, SpecialGoodsListFragment renders them as an extra list
     * header.
     */
    private List<ContentInfo> content;

    /**
     * Two instances with the same specialId are equal even if every other field differs, and two
     * null ids also compare equal. The getClass check keeps a subclass instance from equalling a
     * Special.
     */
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

        Special other = (Special) obj;

        if (specialId == null) {
            if (other.specialId != null) {
                return false;
            }
        } else if (!specialId.equals(other.specialId)) {
            return false;
        }

        return true;
    }

    public List<ContentInfo> getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImg() {
        return img;
    }

    public String getLogo() {
        return logo;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getSpecialName() {
        return specialName;
    }

    public int getState() {
        return state;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Matches equals by hashing specialId alone: a null id gives 31*1+0 = 31, and any other id
     * gives 31 plus the String hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((specialId == null) ? 0 : specialId.hashCode());

        return result;
    }


    public void setContent(List<ContentInfo> content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

}
