/*
 * Holds one like entry as a mutable bean: profile strings of a user under the likedUser prefix, a
 * follow status, a time, the liked drawing's id and image urls, and a second set of user and
 * drawing fields. Every field is private, with a plain getter and setter that store or return the
 * value as is. Nothing is checked, converted or derived. Primitive fields read 0 and the String
 * and Date fields read null until a setter runs. Instances can pass through Java serialization
 * because every field is a primitive, a String or a Date.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;
import java.util.Date;

public class LikedVO implements Serializable {
    /**
     * Fixed version stamp for Java serialization. Changing it makes streams written with the old
     * value fail to deserialize with InvalidClassException, so keep it when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 4591838683387362286L;
    /**
     * Separate from likedID further down. Each has its own getter and setter (getLikeID,
     * getLikedID), and setting one leaves the other at its previous value.
     */
    private long likeID;
    private long likedUserID;
    private String likedUserLoginName;
    private String likedUserFacePath;
    private String likedUserIdentity;
    private String likedUserSchool;
    private String likedUserStudio;
    private String likedUserLocation;
    /**
     * Stored as an int with no range check; the class defines no constants for its values and
     * accepts any int.
     */
    private int followStatus;
    private Date likedTime;// 赞的时间
    private long likedDrawingID;
    /**
     * Two image url strings for the liked drawing, stored as given, with no link to drawingURL
     * further down.
     */
    private String likedDrawingSmallUrl;
    private String likedDrawingLaregelUrl;
    /**
     * Flag-like ints that sit alongside userIsIdentification and userIsInstitution. The two pairs
     * are independent fields, so setting one pair does not update the other.
     */
    private int isIndentification;
    private int isIntitution;
    private String userIdentify;
    private long likedID;
    /**
     * Independent of likedDrawingID. Both are long, and nothing here copies one into the other.
     */
    private long drawingGroupID;
    private String drawingURL;
    private String toDrawingOriginal;
    /**
     * Free-form text held beside likedTime. The class never computes it from likedTime, so the two
     * agree only if the caller sets both.
     */
    private String intervalStr;
    private long userID;
    private String userName;
    private int userIsInstitution;
    private int userIsIdentification;
    /**
     * Distance is kept as a String, not a number, so any formatting or units are whatever the
     * caller stored.
     */
    private String likedUserDistance;
    private int likedUserGender;

    public long getLikeID() {
        return likeID;
    }

    public void setLikeID(long likeID) {
        this.likeID = likeID;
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

    public long getLikedUserID() {
        return likedUserID;
    }

    public void setLikedUserID(long likedUserID) {
        this.likedUserID = likedUserID;
    }

    public String getLikedUserLoginName() {
        return likedUserLoginName;
    }

    public void setLikedUserLoginName(String likedUserLoginName) {
        this.likedUserLoginName = likedUserLoginName;
    }

    public String getLikedUserFacePath() {
        return likedUserFacePath;
    }

    public void setLikedUserFacePath(String likedUserFacePath) {
        this.likedUserFacePath = likedUserFacePath;
    }

    public String getLikedUserIdentity() {
        return likedUserIdentity;
    }

    public void setLikedUserIdentity(String likedUserIdentity) {
        this.likedUserIdentity = likedUserIdentity;
    }

    public String getLikedUserSchool() {
        return likedUserSchool;
    }

    public void setLikedUserSchool(String likedUserSchool) {
        this.likedUserSchool = likedUserSchool;
    }

    public String getLikedUserStudio() {
        return likedUserStudio;
    }

    public void setLikedUserStudio(String likedUserStudio) {
        this.likedUserStudio = likedUserStudio;
    }

    public String getLikedUserLocation() {
        return likedUserLocation;
    }

    public void setLikedUserLocation(String likedUserLocation) {
        this.likedUserLocation = likedUserLocation;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that mutates it also changes
     * this bean's likedTime. setLikedTime likewise keeps the passed reference.
     */
    public Date getLikedTime() {
        return likedTime;
    }

    public void setLikedTime(Date likedTime) {
        this.likedTime = likedTime;
    }

    public long getLikedDrawingID() {
        return likedDrawingID;
    }

    public void setLikedDrawingID(long likedDrawingID) {
        this.likedDrawingID = likedDrawingID;
    }

    public String getLikedDrawingSmallUrl() {
        return likedDrawingSmallUrl;
    }

    public void setLikedDrawingSmallUrl(String likedDrawingSmallUrl) {
        this.likedDrawingSmallUrl = likedDrawingSmallUrl;
    }

    public String getLikedDrawingLaregelUrl() {
        return likedDrawingLaregelUrl;
    }

    public void setLikedDrawingLaregelUrl(String likedDrawingLaregelUrl) {
        this.likedDrawingLaregelUrl = likedDrawingLaregelUrl;
    }

    public long getLikedID() {
        return likedID;
    }

    public void setLikedID(long likedID) {
        this.likedID = likedID;
    }

    public long getDrawingGroupID() {
        return drawingGroupID;
    }

    public void setDrawingGroupID(long drawingGroupID) {
        this.drawingGroupID = drawingGroupID;
    }

    public String getDrawingURL() {
        return drawingURL;
    }

    public void setDrawingURL(String drawingURL) {
        this.drawingURL = drawingURL;
    }

    public String getToDrawingOriginal() {
        return toDrawingOriginal;
    }

    public void setToDrawingOriginal(String toDrawingOriginal) {
        this.toDrawingOriginal = toDrawingOriginal;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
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

    public String getUserIdentify() {
        return userIdentify;
    }

    public void setUserIdentify(String userIdentify) {
        this.userIdentify = userIdentify;
    }

    public int getUserIsInstitution() {
        return userIsInstitution;
    }

    public void setUserIsInstitution(int userIsInstitution) {
        this.userIsInstitution = userIsInstitution;
    }

    public int getUserIsIdentification() {
        return userIsIdentification;
    }

    public void setUserIsIdentification(int userIsIdentification) {
        this.userIsIdentification = userIsIdentification;
    }

    public int getLikedUserGender() {
        return likedUserGender;
    }

    public void setLikedUserGender(int likedUserGender) {
        this.likedUserGender = likedUserGender;
    }

    public String getLikedUserDistance() {
        return likedUserDistance;
    }

    public void setLikedUserDistance(String likedUserDistance) {
        this.likedUserDistance = likedUserDistance;
    }

    @Override
    public String toString() {
        // Builds a one-line dump by string concatenation, and null fields print as null.
        // likedUserDistance and likedUserGender are left out, so they never show in this output,
        // and any new field must be added here by hand to appear.
        return "LikedVO [likeID=" + likeID + ", likedUserID="
                + likedUserID + ", likedUserLoginName=" + likedUserLoginName
                + ", likedUserFacePath=" + likedUserFacePath
                + ", likedUserIdentity=" + likedUserIdentity
                + ", likedUserSchool=" + likedUserSchool
                + ", likedUserStudio=" + likedUserStudio + ", likedUserLocation="
                + likedUserLocation + ", followStatus=" + followStatus
                + ", likedTime=" + likedTime + ", likedDrawingID="
                + likedDrawingID + ", likedDrawingSmallUrl="
                + likedDrawingSmallUrl + ", likedDrawingLaregelUrl="
                + likedDrawingLaregelUrl + ", isIndentification="
                + isIndentification + ", isIntitution=" + isIntitution
                + ", likedID=" + likedID + ", drawingGroupID=" + drawingGroupID
                + ", drawingURL=" + drawingURL + ", toDrawingOriginal="
                + toDrawingOriginal + ", intervalStr=" + intervalStr
                + ", userID=" + userID + ", userName=" + userName
                + ", userIdentify=" + userIdentify + ", userIsInstitution="
                + userIsInstitution + ", userIsIdentification="
                + userIsIdentification + "]";
    }

}
