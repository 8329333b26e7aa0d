/*
 * Data holder for one drawing group and the user who posted it. Most counts and sizes arrive as
 * text, so readers must parse them and expect null when a field is missing. Only isLike, likeID
 * and the ids are numbers.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 作品详情（一组作品）及其作者。
 */
public class DrawingGroupVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userID;	// 作品所有者ID
	private String loginName;	// 显示名
	/**
	 * Kept as digit text, while UserDO holds the same idea as a long; convert before comparing the
	 * two.
	 */
	private String identity;	// 用户身份，数字文本
	private String studio;	// 所在画室
	private String facePath;	// 头像
	/**
	 * A java.util.Date, not text like most other fields here.
	 */
	private Date createTime;
	/**
	 * Text, not a number; a missing value leaves it null.
	 */
	private String distance;	// 距离（km）
	private String location;	// 地理位置
	/**
	 * Id of this group, distinct from userID above.
	 */
	private long drawingGroupID;	// 组号
	private String drawing1;	// 作品
	/**
	 * Width and height of drawing1 also arrive as text; parse both before using them for a size or
	 * ratio.
	 */
	private String drawing1Width;
	private String drawing1Height;
	private String soundDetailPath;	// 语音
	/**
	 * Seconds as digit text; parse before formatting a duration.
	 */
	private String soundTime;	// 语音时长（秒），数字文本
	private String drawingType;	// 作品类型，数字文本
	private String lastTime;	// 作画用时，数字文本
	private String drawingDesc;	// 作品描述
	/**
	 * likeCount and commentCount are text, so changing a count after a local like means parsing
	 * the String and writing it back.
	 */
	private String likeCount;	// 点赞总数
	/**
	 * An int, so a missing value reads as 0, the same as not liked.
	 */
	private int isLike;	// 1 表示已点赞
	/**
	 * A primitive long, so it is 0 when no like id was sent.
	 */
	private long likeID;	// 自己的点赞 ID，取消点赞时用
	private String commentCount;	// 评论总数

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public String getFacePath() {
		return facePath;
	}

	public void setFacePath(String facePath) {
		this.facePath = facePath;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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

	public long getDrawingGroupID() {
		return drawingGroupID;
	}

	public void setDrawingGroupID(long drawingGroupID) {
		this.drawingGroupID = drawingGroupID;
	}

	public String getDrawing1() {
		return drawing1;
	}

	public void setDrawing1(String drawing1) {
		this.drawing1 = drawing1;
	}

	public String getDrawing1Width() {
		return drawing1Width;
	}

	public void setDrawing1Width(String drawing1Width) {
		this.drawing1Width = drawing1Width;
	}

	public String getDrawing1Height() {
		return drawing1Height;
	}

	public void setDrawing1Height(String drawing1Height) {
		this.drawing1Height = drawing1Height;
	}

	public String getSoundDetailPath() {
		return soundDetailPath;
	}

	public void setSoundDetailPath(String soundDetailPath) {
		this.soundDetailPath = soundDetailPath;
	}

	public String getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
	}

	public String getDrawingType() {
		return drawingType;
	}

	public void setDrawingType(String drawingType) {
		this.drawingType = drawingType;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getDrawingDesc() {
		return drawingDesc;
	}

	public void setDrawingDesc(String drawingDesc) {
		this.drawingDesc = drawingDesc;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public long getLikeID() {
		return likeID;
	}

	public void setLikeID(long likeID) {
		this.likeID = likeID;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

}
