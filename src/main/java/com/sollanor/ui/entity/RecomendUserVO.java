/*
 * Data holder for one suggested user, shared by several recommendation lists. Fields are read by
 * name, so their spelling must match the server keys.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 推荐好友（附近、新朋友、共同好友）列表中的一个用户。
 */
public class RecomendUserVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userID;
	private String userName;
	private String userFace;	// 头像
	/**
	 * Spelled identify and typed int here, while other classes use identity as text or as a long.
	 */
	private int identify;	// 用户身份
	private int gender;	// 0 男，1 女
	/**
	 * Only 0 and 1 are defined, so test for == 1.
	 */
	private int isFollow;	// 1 表示已关注
	/**
	 * Distance comes as digit text; parse it before sorting or formatting.
	 */
	private String distance;	// 距离（km），数字文本
	private String location;
	private String studio;	// 所在画室
	/**
	 * Name from the viewer's own address book, separate from userName.
	 */
	private String contactName;	// 通讯录中的名字
	/**
	 * Primitive doubles, so an absent location reads as 0.0, 0.0 rather than null.
	 */
	private double latitude;
	private double longitude;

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

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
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

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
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

}
