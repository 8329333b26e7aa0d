/*
 * Bundles many response parts in one bean: a ReturnResult status, user records, lists of home page
 * units, comments, likes, notifications, recommended users and studios, countdown data, a drawing
 * detail, a password token and update text. Each field has a plain getter and setter, so a
 * response fills only the fields it uses and the rest stay null. Getters hand back the stored List
 * or object itself, not a copy, so changes a caller makes to a returned list are seen by this
 * bean.
 */
package com.sollanor.ui.entity;

import java.util.List;

public class ResultMap {
    /**
     * user and userInfo are two separate UserDO fields, as are countdown and countDownInfo;
     * setting one never fills its twin.
     */
    private UserDO user;
    private ReturnResult returnReuslt;
    private List<HomePageUnitVO> units;
    /**
     * likedID is a String here, while LikedVO and ShortLikeVO hold likedID as a long, so moving
     * the value between them needs an explicit conversion.
     */
    private String likedID;
    /**
     * The field name starts with a capital C, unlike the others. Its accessors are getComments and
     * setComments. setComments assigns it without this, which works because the parameter is
     * spelled comments in lowercase.
     */
    private List<CommentVO> Comments;
    /**
     * Two separate lists of the same RecomendUserVO type; nothing here merges them or copies
     * between them.
     */
    private List<RecomendUserVO> recomendNewUserList;
    private List<RecomendUserVO> recomendUsers;
    private List<LikedVO> likedList;
    private List<NotificationVO> notifications;
    private UserDO userInfo;
    private CountDownVO countdown;
    private CountDownVO countDownInfo;
    private DrawingGroupVO drawingDetail;
    private List<UserDO> resultUsers;
    private String passwordToken;
    private List<Studio> matchStudios;
    private List<UserListVO> userList;
    /**
     * commentsList holds MyComment entries and is distinct from the Comments list of CommentVO
     * above.
     */
    private List<MyComment> commentsList;
    private UserPortrait userPortrait;
    /**
     * updateInfo and updateUrl are plain Strings with no check on their content or on each other.
     */
    private String updateInfo;
    private String updateUrl;

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public List<Studio> getMatchStudios() {
        return matchStudios;
    }

    public void setMatchStudios(List<Studio> matchStudios) {
        this.matchStudios = matchStudios;
    }

    public UserDO getUserInfo() {
        return userInfo;
    }

    public CountDownVO getCountdown() {
        return countdown;
    }

    public void setCountdown(CountDownVO countdown) {
        this.countdown = countdown;
    }

    public void setUserInfo(UserDO userInfo) {
        this.userInfo = userInfo;
    }

    public CountDownVO getCountDownInfo() {
        return countDownInfo;
    }

    public void setCountDownInfo(CountDownVO countDownInfo) {
        this.countDownInfo = countDownInfo;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public UserDO getUser() {
        return user;
    }

    public void setUser(UserDO user) {
        this.user = user;
    }

    public ReturnResult getReturnReuslt() {
        return returnReuslt;
    }

    public void setReturnReuslt(ReturnResult returnReuslt) {
        this.returnReuslt = returnReuslt;
    }

    public List<HomePageUnitVO> getUnits() {
        return units;
    }

    public void setUnits(List<HomePageUnitVO> units) {
        this.units = units;
    }

    public String getLikedID() {
        return likedID;
    }

    public void setLikedID(String likedID) {
        this.likedID = likedID;
    }

    public List<CommentVO> getComments() {
        return Comments;
    }

    public void setComments(List<CommentVO> comments) {
        Comments = comments;
    }

    public List<LikedVO> getLikedList() {
        return likedList;
    }

    public void setLikedList(List<LikedVO> likedList) {
        this.likedList = likedList;
    }

    public List<RecomendUserVO> getRecomendNewUserList() {
        return recomendNewUserList;
    }

    public void setRecomendNewUserList(List<RecomendUserVO> recomendNewUserList) {
        this.recomendNewUserList = recomendNewUserList;
    }

    /**
     * @return the recomendUsers
     */
    public List<RecomendUserVO> getRecomendUsers() {
        return recomendUsers;
    }

    /**
     * @param recomendUsers
     *            the recomendUsers to set
     */
    public void setRecomendUsers(List<RecomendUserVO> recomendUsers) {
        this.recomendUsers = recomendUsers;
    }

    /**
     * @return the notifications
     */
    public List<NotificationVO> getNotifications() {
        return notifications;
    }

    /**
     * @param notifications
     *            the notifications to set
     */
    public void setNotifications(List<NotificationVO> notifications) {
        this.notifications = notifications;
    }

    public DrawingGroupVO getDrawingDetail() {
        return drawingDetail;
    }

    public void setDrawingDetail(DrawingGroupVO drawingDetail) {
        this.drawingDetail = drawingDetail;
    }

    public List<UserDO> getResultUsers() {
        return resultUsers;
    }

    public void setResultUsers(List<UserDO> resultUsers) {
        this.resultUsers = resultUsers;
    }

    public List<UserListVO> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListVO> userList) {
        this.userList = userList;
    }

    public List<MyComment> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<MyComment> commentsList) {
        this.commentsList = commentsList;
    }

    public UserPortrait getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(UserPortrait userPortrait) {
        this.userPortrait = userPortrait;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    @Override
    public String toString() {
        // Lists the fields in one line, calling toString on each nested object and list, and a
        // null field prints as null. updateInfo and updateUrl are not included.
        return "ResultMap [user=" + user + ", returnReuslt=" + returnReuslt
                + ", units=" + units + ", likedID=" + likedID + ", Comments="
                + Comments + ", recomendNewUserList=" + recomendNewUserList
                + ", recomendUsers=" + recomendUsers + ", likedList="
                + likedList + ", notifications=" + notifications
                + ", userInfo=" + userInfo + ", countdown=" + countdown
                + ", countDownInfo=" + countDownInfo + ", drawingDetail="
                + drawingDetail + ", resultUsers=" + resultUsers
                + ", passwordToken=" + passwordToken + ", matchStudios="
                + matchStudios + ", userList=" + userList + ", commentsList="
                + commentsList + ", userPortrait=" + userPortrait + "]";
    }

}
