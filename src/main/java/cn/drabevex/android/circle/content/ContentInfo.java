/*
 * Carries a content type and its payload as serializable action arguments. The three constants are
 * the type values callers compare against dataType.
 */
package cn.drabevex.android.circle.content;

import com.dalviria.easyandroid.EasyTypeAction;

import java.io.Serializable;

public class ContentInfo extends EasyTypeAction.TypeActionArgs implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * ContentLayoutFiller renders only the image and text types, so entries of type video produce
     * no view there.
     */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_TEXT = "text";

    private String dataContent;
    private String dataType;

    public String getDataContent() {
        return this.dataContent;
    }

    public String getDataType() {
        return this.dataType;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
