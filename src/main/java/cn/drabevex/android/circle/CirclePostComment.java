/*
 * Holds one comment on a circle post as a serializable bean of plain fields with getters and
 * setters. It records the author, report flag, timestamps, upvote count, state, content blocks and
 * the title of the post it belongs to. postId ties the comment to a post, and parentId refers to
 * another comment. Identity rests on commentId alone: equals and hashCode ignore every other
 * field, so two copies of one comment with different upvote counts are still equal.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.content.ContentInfo;

import java.io.Serializable;
import java.util.List;

public class CirclePostComment implements Serializable {
    /**
     * Kept fixed so that serialized comments still deserialize after compatible field additions;
     * changing it rejects the older forms.
     */
    private static final long serialVersionUID = 1L;

    private String createUserId;
    private String createUserName;
    private String createUserAvatar;
    private int isReport;
    private String reportAt;
    /**
     * Timestamps stay raw strings here, as in CirclePost; nothing in this class parses them.
     */
    private String createAt;
    private String updateAt;
    private int upvoteQty;
    private int commentId;
    /**
     * Stored as given, with no check that it names an existing comment.
     */
    private int parentId;
    private int postId;
    private int state;
    /**
     * Content blocks of the comment, with the same block type the post uses for its content.
     */
    private List<ContentInfo> commentContent;
    /**
     * A copy of the title of the post, kept with the comment so it can be read without loading the
     * post.
     */
    private String postTitle;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals a plain comment, which
        // keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        CirclePostComment other = (CirclePostComment) obj;
        // Only commentId decides equality, so a comment and an updated copy of it count as the
        // same element in lists and sets.
        if (commentId != other.commentId)
            return false;
        return true;
    }

    public List<ContentInfo> getCommentContent() {
        return commentContent;
    }

    public int getCommentId() {
        return commentId;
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

    public int getParentId() {
        return parentId;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getReportAt() {
        return reportAt;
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
        // With commentId 7 the result is 31 * 1 + 7 = 38; other fields never change it, which
        // keeps it consistent with equals.
        result = prime * result + commentId;
        return result;
    }

    /**
     * The list reference is stored directly, so the caller's later edits to that list show through
     * getCommentContent.
     */
    public void setCommentContent(List<ContentInfo> commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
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

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setReportAt(String reportAt) {
        this.reportAt = reportAt;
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
