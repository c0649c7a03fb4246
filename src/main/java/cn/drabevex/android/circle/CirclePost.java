/*
 * Holds one circle post as a serializable bean of plain fields with getters and setters.
 * Authorship, report flag, timestamps, counters, ids and state are all stored as given, with no
 * checks. Identity rests on postId alone: equals and hashCode read nothing else, so two instances
 * with the same postId but different titles, counts or content are equal and fall in the same hash
 * bucket. The content and biz lists are kept by reference. The class also extends
 * EasyTypeAction.TypeActionArgs, so a post can be handed on wherever those args are accepted.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;

import com.dalviria.easyandroid.EasyTypeAction;

import java.io.Serializable;
import java.util.List;

public class CirclePost extends EasyTypeAction.TypeActionArgs implements Serializable {
    /**
     * Kept fixed so that serialized posts still deserialize after compatible field additions;
     * changing it makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String createUserId;
    private String createUserName;
    private String createUserAvatar;
    /**
     * An int rather than a boolean, and no setter restricts which values it may hold.
     */
    private int isReport;
    /**
     * Timestamps here and in createAt and updateAt stay raw strings; nothing in this class parses
     * or compares them.
     */
    private String reportAt;
    private String appPackage;
    private String createAt;
    private String updateAt;
    private int seeQty;
    private int replyQty;
    private int upvoteQty;
    private int postId;
    private String postTitle;
    private int circleId;
    private int sort;
    private int state;
    /**
     * Ordered content blocks; the add screen in this document fills it with the optional text
     * block first, then each uploaded image.
     */
    private List<ContentInfo> postContent;
    /**
     * Linked business items; the add screen builds one entry of type "goods" per chosen goods
     * item.
     */
    private List<BizInfo> bizInfo;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes instead of using instanceof means a subclass instance never
        // equals a plain CirclePost, even with the same postId, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        CirclePost other = (CirclePost) obj;
        // Only postId decides equality, matching hashCode, so equal posts always hash alike.
        if (postId != other.postId)
            return false;
        return true;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public List<BizInfo> getBizInfo() {
        return bizInfo;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getCreateUserAvatar() {
        return createUserAvatar;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public int getIsReport() {
        return isReport;
    }

    public List<ContentInfo> getPostContent() {
        return postContent;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public int getReplyQty() {
        return replyQty;
    }

    public String getReportAt() {
        return reportAt;
    }

    public int getSeeQty() {
        return seeQty;
    }

    public int getSort() {
        return sort;
    }

    public int getState() {
        return state;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public int getUpvoteQty() {
        return upvoteQty;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With postId 5 the result is 31 * 1 + 5 = 36; posts differing only in other fields share
        // this hash.
        result = prime * result + postId;
        return result;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setBizInfo(List<BizInfo> bizInfo) {
        this.bizInfo = bizInfo;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setCreateUserAvatar(String createUserAvatar) {
        this.createUserAvatar = createUserAvatar;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    /**
     * The list reference is stored directly, so later changes the caller makes to that list show
     * through getPostContent.
     */
    public void setPostContent(List<ContentInfo> postContent) {
        this.postContent = postContent;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setReplyQty(int replyQty) {
        this.replyQty = replyQty;
    }

    public void setReportAt(String reportAt) {
        this.reportAt = reportAt;
    }

    public void setSeeQty(int seeQty) {
        this.seeQty = seeQty;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setUpvoteQty(int upvoteQty) {
        this.upvoteQty = upvoteQty;
    }
}
