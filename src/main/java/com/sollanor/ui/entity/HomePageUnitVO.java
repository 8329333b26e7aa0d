/*
 * Describes one home-page feed cell: the drawing owner's profile fields, up to three image slots
 * each with a width and height, a sound clip, location and distance text, like and comment counts,
 * the viewer's like state, and a list of CommentVO items. It implements Serializable, and because
 * CommentVO does too, a cell and its comments can be serialized together as long as the List
 * implementation also supports it. The class holds data only, with accessors and no logic.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 首页的每个显示单元
 */
public class HomePageUnitVO implements Serializable{


	/**
	 * A fixed serialVersionUID keeps stored or transmitted instances compatible across compatible
	 * edits; changing it breaks deserializing older data.
	 */
	private static final long serialVersionUID = 4641018623983712615L;

	//user
	private long userID;	//作品所有者ID;
	private String loginName;	// 显示名
	/**
	 * Identity is a long here, while CommentVO keeps commentIdentify as a String, so copying
	 * between them needs a conversion such as Long.parseLong.
	 */
	private long identity;	// 用户身份
	private String studio;	// 所在画室
	/**
	 * The certification flag is an int here, but isIntitution just below is a String, whereas
	 * CommentVO stores both flags as int.
	 */
	private int isIndentification;//是否认证
	private String isIntitution;//是否艺校
	private String facePath;	// 头像
	/**
	 * Its accessors are isPlay and setPlay, so bean mapping sees this property as play; it
	 * defaults to false.
	 */
	private boolean isPlay;
	
	/**
	 * The Date reference is stored and returned without copying, so changing it elsewhere changes
	 * this cell.
	 */
	private Date createTime;

	//距离
	private String distance;
	
	//地理位置
	private String location;
	
	//学校
	private String school;
	
	//组号
	private long drawingGroupID;
	
	//作品  三个
	private String drawing1;
	/**
	 * Each image slot N pairs drawingN with drawingNWidth and drawingNHeight, all Strings; slots
	 * left unset stay null, so a cell with one image has drawing2 and drawing3 null.
	 */
	private String drawing1Width;
	private String drawing1Height;
	private String drawing2;
	private String drawing2Width;
	private String drawing2Height;
	private String drawing3;
	private String drawing3Width;
	private String drawing3Height;
	private String soundDetailPath;
	/**
	 * The clip length is an int here, defaulting to 0, whereas CommentVO stores its clip length as
	 * a String.
	 */
	private int soundTime;
	
	//作品类型（图，学堂）
	private String drawingType;
	
	//最后一次访问的时间
	private String lastTime;
	/**
	 * Unlike CommentVO, this field's name matches its getIntervalStr and setIntervalStr accessors.
	 */
	private String intervalStr;
	
	private String drawingLocation;
	private String drawingDistance;
	private String drawingDesc;
	
	//点赞总数
	private String likeCount;
	
	/**
	 * The like state is a String, likeID below is a long defaulting to 0, and the like count above
	 * is also held as a String.
	 */
	private String isLike;
	
	private long likeID;
	
	//评论总数
	private String commentCount;
	
	//评论
	private List<CommentVO> commentList;

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public String getSoundDetailPath() {
		return soundDetailPath;
	}

	public void setSoundDetailPath(String soundDetailPath) {
		this.soundDetailPath = soundDetailPath;
	}

	public long getUserID() {
		return userID;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	/**
	 * Returns the String flag; code that copies it into CommentVO, whose setter takes an int, must
	 * convert it.
	 */
	public String getIsIntitution() {
		return isIntitution;
	}

	public void setIsIntitution(String isIntitution) {
		this.isIntitution = isIntitution;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public long getIdentity() {
		return identity;
	}

	public void setIdentity(long identity) {
		this.identity = identity;
	}

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public int getIsIndentification() {
		return isIndentification;
	}

	public void setIsIndentification(int isIndentification) {
		this.isIndentification = isIndentification;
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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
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

	public String getDrawing2() {
		return drawing2;
	}

	public void setDrawing2(String drawing2) {
		this.drawing2 = drawing2;
	}

	public String getDrawing3() {
		return drawing3;
	}

	public void setDrawing3(String drawing3) {
		this.drawing3 = drawing3;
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

	public String getDrawingLocation() {
		return drawingLocation;
	}

	public void setDrawingLocation(String drawingLocation) {
		this.drawingLocation = drawingLocation;
	}

	public String getDrawingDistance() {
		return drawingDistance;
	}

	public void setDrawingDistance(String drawingDistance) {
		this.drawingDistance = drawingDistance;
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

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Returns the stored list itself, or null if no setter ran, so adding to it changes this
	 * cell's comments.
	 */
	public List<CommentVO> getCommentList() {
		return commentList;
	}

	/**
	 * Keeps the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setCommentList(List<CommentVO> commentList) {
		this.commentList = commentList;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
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

	public String getDrawing2Width() {
		return drawing2Width;
	}

	public void setDrawing2Width(String drawing2Width) {
		this.drawing2Width = drawing2Width;
	}

	public String getDrawing2Height() {
		return drawing2Height;
	}

	public void setDrawing2Height(String drawing2Height) {
		this.drawing2Height = drawing2Height;
	}

	public String getDrawing3Width() {
		return drawing3Width;
	}

	public void setDrawing3Width(String drawing3Width) {
		this.drawing3Width = drawing3Width;
	}

	public String getDrawing3Height() {
		return drawing3Height;
	}

	public void setDrawing3Height(String drawing3Height) {
		this.drawing3Height = drawing3Height;
	}

	public long getLikeID() {
		return likeID;
	}

	public void setLikeID(long likeID) {
		this.likeID = likeID;
	}

	/**
	 * Reads the intervalStr field directly; the text is stored as given, and nothing here computes
	 * it.
	 */
	public String getIntervalStr() {
		return intervalStr;
	}

	public void setIntervalStr(String intervalStr) {
		this.intervalStr = intervalStr;
	}
	
	
}
