/*
 * Carries one comment record as a mutable bean: its id, text and time, a sound path and time, a
 * picture path with width and height, the target drawing and its owner, and fields prefixed
 * toUser. Each private field has a plain getter and setter that store or return the value
 * unchanged. Int fields start at 0 and the others at null until set. Unlike LikedVO, this class is
 * not Serializable, and its ids are int rather than long.
 */
package com.sollanor.ui.entity;

import java.util.Date;

public class MyComment {
    /**
     * An int, so copying a long id from LikedVO or NotificationVO needs an explicit cast, which
     * wraps values above 2147483647; for example, 2147483648L becomes -2147483648.
     */
    private int commentID;
    /**
     * The sound time is a String, not a number, stored exactly as given.
     */
    private String commentedSoundTime;
    private String commentedSoundPath;
    private Date commentedTime;
    private String content;
    private int drawingGroupID;
    private int drawingOwnerID;
    private String drawingURL;
    private String intervalStr;
    /**
     * isReplay is an int with no constants or range check in this class, so any int is accepted.
     */
    private int isReplay;
    private String toDrawingOriginal;
    private int toUserID;
    private String toUserIdentify;
    /**
     * These two flags are Strings here, while LikedVO and NotificationVO keep similar flags as
     * ints, so values cannot be copied across without conversion.
     */
    private String toUserIsIdentification;
    private String toUserIsInstitution;
    private String toUserName;
    private String commentPicPath;
    /**
     * Width and height are plain ints with no check against each other or against commentPicPath,
     * so a picture path may be set while both stay at 0.
     */
    private int commentPicWidth;
    private int commentPicHeight;

    public String getCommentPicPath() {
        return commentPicPath;
    }

    public void setCommentPicPath(String commentPicPath) {
        this.commentPicPath = commentPicPath;
    }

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

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public String getCommentedSoundTime() {
        return commentedSoundTime;
    }

    public void setCommentedSoundTime(String commentedSoundTime) {
        this.commentedSoundTime = commentedSoundTime;
    }

    public String getCommentedSoundPath() {
        return commentedSoundPath;
    }

    public void setCommentedSoundPath(String commentedSoundPath) {
        this.commentedSoundPath = commentedSoundPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDrawingGroupID() {
        return drawingGroupID;
    }

    public void setDrawingGroupID(int drawingGroupID) {
        this.drawingGroupID = drawingGroupID;
    }

    public int getDrawingOwnerID() {
        return drawingOwnerID;
    }

    public void setDrawingOwnerID(int drawingOwnerID) {
        this.drawingOwnerID = drawingOwnerID;
    }

    public String getDrawingURL() {
        return drawingURL;
    }

    public void setDrawingURL(String drawingURL) {
        this.drawingURL = drawingURL;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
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

    public int getToUserID() {
        return toUserID;
    }

    public void setToUserID(int toUserID) {
        this.toUserID = toUserID;
    }

    public String getToUserIdentify() {
        return toUserIdentify;
    }

    public void setToUserIdentify(String toUserIdentify) {
        this.toUserIdentify = toUserIdentify;
    }

    public String getToUserIsIdentification() {
        return toUserIsIdentification;
    }

    public void setToUserIsIdentification(String toUserIsIdentification) {
        this.toUserIsIdentification = toUserIsIdentification;
    }

    public String getToUserIsInstitution() {
        return toUserIsInstitution;
    }

    public void setToUserIsInstitution(String toUserIsInstitution) {
        this.toUserIsInstitution = toUserIsInstitution;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Returns the stored Date reference itself, so mutating it changes commentedTime in this bean.
     */
    public Date getCommentedTime() {
        return commentedTime;
    }

    public void setCommentedTime(Date commentedTime) {
        this.commentedTime = commentedTime;
    }

    @Override
    public String toString() {
        // Concatenates the fields into one line. commentPicPath, commentPicWidth and
        // commentPicHeight are not included, so picture data never appears in this output.
        return "MyComment [commentID=" + commentID
                + ", commentedSoundTime=" + commentedSoundTime
                + ", commentedSoundPath=" + commentedSoundPath
                + ", commentedTime=" + commentedTime + ", content=" + content
                + ", drawingGroupID=" + drawingGroupID + ", drawingOwnerID="
                + drawingOwnerID + ", drawingURL=" + drawingURL
                + ", intervalStr=" + intervalStr + ", isReplay=" + isReplay
                + ", toDrawingOriginal=" + toDrawingOriginal + ", toUserID="
                + toUserID + ", toUserIdentify=" + toUserIdentify
                + ", toUserIsIdentification=" + toUserIsIdentification
                + ", toUserIsInstitution=" + toUserIsInstitution
                + ", toUserName=" + toUserName + "]";
    }

}
