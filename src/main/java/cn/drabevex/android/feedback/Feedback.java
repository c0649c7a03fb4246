/*
 * Serializable record of one feedback item, holding its text, images, contact, tag, state and the
 * FeedbackReply objects under it. Equality and hashing use only the integer id. Two instances with
 * the same id but different content are therefore equal in sets and maps, and all instances with
 * an unset id of 0 are equal to each other.
 */
package cn.drabevex.android.feedback;

import java.io.Serializable;
import java.util.List;

public class Feedback implements Serializable {
    private String appPackage;
    private String contactInfo;
    private String content;
    private String createAt;
    private String deviceToken;
    private int id;
    /**
     * The setter stores the given list reference and the getter returns that same list, so a
     * change made through either is seen by the other.
     */
    private List<String> images;
    private int isHot;
    private int parentId;
    /**
     * Same reference handling as images, and null until set.
     */
    private List<FeedbackReply> replyList;
    private int state;
    private String tag;//问题的标签
    private String updateAt;
    private String userId;

    /**
     * Requires the exact same runtime class, so a subclass never equals a Feedback even with the
     * same id. Null gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj != null){
            if(getClass() == obj.getClass()){
                Feedback other = (Feedback)obj;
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

    public List<FeedbackReply> getReplyList() {
        return this.replyList;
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
     * The id itself is the hash, which keeps hashing consistent with equals.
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

    /**
     * Changing the id of an instance already held in a hash set or map changes its hash, so it is
     * no longer found under its old bucket.
     */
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

    public void setReplyList(List<FeedbackReply> replyList) {
        this.replyList = replyList;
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
