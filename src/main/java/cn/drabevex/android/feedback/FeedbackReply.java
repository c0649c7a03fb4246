/*
 * Serializable record of one reply to a feedback item. It has the same fields as Feedback but no
 * reply list of its own. Equality and hashing use only the integer id, so a list of replies can be
 * searched or de-duplicated by id alone.
 */
package cn.drabevex.android.feedback;

import java.io.Serializable;
import java.util.List;

public class FeedbackReply implements Serializable {
    private String appPackage;
    private String contactInfo;
    private String content;
    private String createAt;
    private String deviceToken;
    private int id;
    /**
     * The list reference is stored and returned as it is, with no copy.
     */
    private List<String> images;
    private int isHot;
    /**
     * Stored as given, with no check that it matches an existing Feedback id.
     */
    private int parentId;
    private int state;
    private String tag;
    private String updateAt;
    private String userId;

    /**
     * An exact class match is required, so a FeedbackReply never equals a Feedback that shares its
     * id. Null gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj != null){
            if(getClass() == obj.getClass()){
                FeedbackReply other = (FeedbackReply)obj;
                return id == other.id;
            }
        }
        return false;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public String getContactInfo() {
        return this.contactInfo;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreateAt() {
        return this.createAt;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public int getId() {
        return this.id;
    }

    public List<String> getImages() {
        return this.images;
    }

    public int getIsHot() {
        return this.isHot;
    }

    public int getParentId() {
        return this.parentId;
    }

    public int getState() {
        return this.state;
    }

    public String getTag() {
        return this.tag;
    }

    public String getUpdateAt() {
        return this.updateAt;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * The id doubles as the hash, keeping it consistent with equals. Changing the id through setId
     * after the reply is placed in a hash-based collection leaves the entry under its old hash.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
