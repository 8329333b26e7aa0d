/*
 * Data holder for one row of a fans or following list. It carries a record id that is kept apart
 * from the user's own id.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 粉丝或关注列表中的一行。firID is the row's id, used as the paging cursor.
 */
public class UserListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long firID;	// 分页用的记录 ID
	/**
	 * The listed user, as opposed to firID, which identifies the row.
	 */
	private long userID;
	private String userName;
	private String headerPath;	// 头像
	/**
	 * Digit text, as in DrawingGroupVO.
	 */
	private String identity;	// 用户身份，数字文本
	/**
	 * Two values mean followed, so test isFollow != 0 instead of == 1.
	 */
	private int isFollow;	// 0 未关注，1 或 2 已关注
	/**
	 * Same 0/1 coding as RecomendUserVO, without UserDO's 2.
	 */
	private int gender;	// 0 男，1 女
	private String location;
	/**
	 * Text in km; parse it before comparing or sorting by distance.
	 */
	private String distance;	// 距离（km），数字文本

	public long getFirID() {
		return firID;
	}

	public void setFirID(long firID) {
		this.firID = firID;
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

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
