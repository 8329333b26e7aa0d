/*
 * One data holder for several views of a user: the signed-in account with its session key, a
 * profile page, and a row in friend lists. Which fields are filled depends on the answer it came
 * from. Fields absent from that answer stay null or zero, so readers should not assume a full
 * record. Copies are made with clone.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 用户信息：登录用户（含 defaultSessionKey）、个人主页和好友列表中的用户。
 * userID is read both as getUserID and getUserId.
 */
public class UserDO implements Serializable, Cloneable {

	/**
	 * Kept at 1; changing it makes previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long userID;
	/**
	 * Two names coexist: userName in friend lists and logname as the display name. Read the one
	 * that the source answer fills.
	 */
	private String userName;	// 好友列表中的名字
	private String logname;	// 显示名
	private String defaultSessionKey;	// 登录后的会话 key
	private String telephone;
	private String email;
	private String facePath;	// 头像
	private String facePathLarge;	// 大头像
	private String backgroundPic;	// 主页背景图
	/**
	 * A long here, while DrawingGroupVO and UserListVO carry identity as text.
	 */
	private long identity;	// 用户身份
	/**
	 * Unlike RecomendUserVO and UserListVO, this gender adds the value 2 for unknown.
	 */
	private int gender;	// 0 男，1 女，2 未知
	/**
	 * Province is a number sent as text; parse it before looking it up.
	 */
	private String province;	// 省份编号，数字文本
	private String school;
	/**
	 * "0" means no studio, as StudioActiviy also assumes; test for it before showing the name.
	 */
	private String studio;	// 所在画室，"0" 表示无
	private String description;	// 签名
	/**
	 * A String here but an int in the other user classes, so compare with "1" rather than with a
	 * number.
	 */
	private String isFollow;	// "1" 表示已关注
	/**
	 * Counts are primitives, so an absent count is 0, not null.
	 */
	private int drawingCount;
	private int likeCount;
	private int commentCount;
	private int fansCount;
	private int followCount;
	/**
	 * Text in km; it stays null when the answer did not include it.
	 */
	private String distance;	// 距离（km）
	private String location;
	/**
	 * Doubles that default to 0.0 when not sent.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Name as stored in the viewer's address book, apart from both userName and logname.
	 */
	private String contactName;	// 通讯录中的名字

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

	public String getLogname() {
		return logname;
	}

	public void setLogname(String logname) {
		this.logname = logname;
	}

	public String getDefaultSessionKey() {
		return defaultSessionKey;
	}

	public void setDefaultSessionKey(String defaultSessionKey) {
		this.defaultSessionKey = defaultSessionKey;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacePath() {
		return facePath;
	}

	public void setFacePath(String facePath) {
		this.facePath = facePath;
	}

	public String getFacePathLarge() {
		return facePathLarge;
	}

	public void setFacePathLarge(String facePathLarge) {
		this.facePathLarge = facePathLarge;
	}

	public String getBackgroundPic() {
		return backgroundPic;
	}

	public void setBackgroundPic(String backgroundPic) {
		this.backgroundPic = backgroundPic;
	}

	public long getIdentity() {
		return identity;
	}

	public void setIdentity(long identity) {
		this.identity = identity;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public int getDrawingCount() {
		return drawingCount;
	}

	public void setDrawingCount(int drawingCount) {
		this.drawingCount = drawingCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Same value as getUserID: the server sends one field, userID.
	 */
	public long getUserId() {
		return userID;
	}

	/**
	 * Field-by-field copy; every field is a primitive or an immutable String.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Works only because the class implements Cloneable; without it Object.clone throws
		// CloneNotSupportedException.
		return super.clone();
	}

}
