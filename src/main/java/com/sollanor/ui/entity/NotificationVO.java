/*
 * Holds one notification entry: a user's id, name, identity and face path, a comment body with
 * sound and picture data, a target drawing with its owner and urls, a creation time with an
 * interval text, and id, type and flag ints. The eleven fields from userID through intervalTime
 * are public, so code can read or write them directly without the setters. The remaining fields
 * are private and reachable only through their getters and setters. All accessors store and return
 * values unchanged, with no checks.
 */
package com.sollanor.ui.entity;

import java.util.Date;

public class NotificationVO {

    /**
     * Because these public fields can be assigned directly, any logic added to their setters would
     * not cover writes that go straight to the field.
     */
    public long userID;
    public String userName;
    public String userIdentity;
    public String userFacePath;
    public String commentBody;//评论内容
    public long toDrawingID;
    public long toDrawingOwnerID;
    public String toDrawingUrl;
    public String toDrawingOriginal;
    /**
     * createTime and intervalTime are independent: nothing here derives the interval text from the
     * Date, so a caller must set both for them to agree. getCreateTime returns the same Date
     * object, not a copy.
     */
    public Date createTime;
    public String intervalTime;//间隔时间
    /**
     * Int flags with similar names to those in LikedVO. No constants for their values are defined
     * here.
     */
    private int isIndentification;
    private int isIntitution;
    private long notificationID;
    /**
     * type accepts any int; the class defines no named values and does not check it.
     */
    private int type;
    private int isReplay;
    private String commentSoundTime;
    private String commentSoundPath;
    /**
     * Sound and picture fields are separate and unchecked: a picture path can be set while width
     * and height stay 0, and any of them can be null or 0 at the same time.
     */
    private String commentPicPath;
    private int commentPicWidth;
    private int commentPicHeight;
    public int getCommentPicWidth() {
        return commentPicWidth;
    }
    public void setCommentPicWidth(int commentPicWidth) {
        this.commentPicWidth = commentPicWidth;
    }
    public int getCommentPicHeight() {
        return commentPicHeight;
    }
    public void setCommentPicHeight(int commentPicHeight) {
        this.commentPicHeight = commentPicHeight;
    }
    public String getCommentPicPath() {
        return commentPicPath;
    }
    public void setCommentPicPath(String commentPicPath) {
        this.commentPicPath = commentPicPath;
    }
    public long getUserID() {
        return userID;
    }
    public void setUserID(long userID) {
        this.userID = userID;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserFacePath() {
        return userFacePath;
    }
    public void setUserFacePath(String userFacePath) {
        this.userFacePath = userFacePath;
    }
    public String getCommentBody() {
        return commentBody;
    }
    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }
    public long getToDrawingID() {
        return toDrawingID;
    }
    public void setToDrawingID(long toDrawingID) {
        this.toDrawingID = toDrawingID;
    }
    public String getToDrawingUrl() {
        return toDrawingUrl;
    }
    public void setToDrawingUrl(String toDrawingUrl) {
        this.toDrawingUrl = toDrawingUrl;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public int getIsIndentification() {
        return isIndentification;
    }
    public void setIsIndentification(int isIndentification) {
        this.isIndentification = isIndentification;
    }
    public int getIsIntitution() {
        return isIntitution;
    }
    public void setIsIntitution(int isIntitution) {
        this.isIntitution = isIntitution;
    }
    public String getUserIdentity() {
        return userIdentity;
    }
    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }
    public long getNotificationID() {
        return notificationID;
    }
    public void setNotificationID(long notificationID) {
        this.notificationID = notificationID;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getIntervalTime() {
        return intervalTime;
    }
    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }
    public long getToDrawingOwnerID() {
        return toDrawingOwnerID;
    }
    public void setToDrawingOwnerID(long toDrawingOwnerID) {
        this.toDrawingOwnerID = toDrawingOwnerID;
    }
    public int getIsReplay() {
        return isReplay;
    }
    public void setIsReplay(int isReplay) {
        this.isReplay = isReplay;
    }
    public String getToDrawingOriginal() {
        return toDrawingOriginal;
    }
    public void setToDrawingOriginal(String toDrawingOriginal) {
        this.toDrawingOriginal = toDrawingOriginal;
    }
    public String getCommentSoundPath() {
        return commentSoundPath;
    }
    public void setCommentSoundPath(String commentSoundPath) {
        this.commentSoundPath = commentSoundPath;
    }
    public String getCommentSoundTime() {
        return commentSoundTime;
    }
    public void setCommentSoundTime(String commentSoundTime) {
        this.commentSoundTime = commentSoundTime;
    }
    @Override
    public String toString() {
        // Joins fields into one line. commentSoundTime, commentSoundPath, commentPicPath,
        // commentPicWidth and commentPicHeight are left out, so sound and picture data never show
        // here.
        return "NotificationVO [userID=" + userID + ", userName=" + userName
                + ", userIdentity=" + userIdentity + ", userFacePath="
                + userFacePath + ", commentBody=" + commentBody
                + ", toDrawingID=" + toDrawingID + ", toDrawingOwnerID="
                + toDrawingOwnerID + ", toDrawingUrl=" + toDrawingUrl
                + ", toDrawingOriginal=" + toDrawingOriginal + ", createTime="
                + createTime + ", intervalTime=" + intervalTime
                + ", isIndentification=" + isIndentification
                + ", isIntitution=" + isIntitution + ", notificationID="
                + notificationID + ", type=" + type + ", isReplay=" + isReplay
                + "]";
    }
}
