/*
 * Holds one comment on a drawing for transfer and display: the author and their flags, the user it
 * replies to, the target drawing and its owner, an optional voice clip and picture, and
 * client-side playback and upload state. It has only accessors and toString, with no validation,
 * so every field starts at its Java default (0, false or null) until a setter runs. It implements
 * Serializable, so instances can be written out whole, including the Date and every String field.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;
import java.util.Date;

public class CommentVO implements Serializable {
	private long commentID;// 评论ID
	private long commentUserID; // 评论人ID
	private String commentUserName; // 评论人姓名
	/**
	 * The identity codes listed beside this field are stored as text, so compare them with
	 * equals("1") and not as numbers.
	 */
	private String commentIdentify; // 评论人身份 1，素描家 2，高三生，3兴趣爱好者
	private String commentFacePath; // 评论人头像
	private int isIndentification; // 认证 0，非认证，1，认证
	private int isIntitution; // 艺校 0，非艺校，1，艺校
	private long toUserID; // 回复给谁
	private String toUserName; // 回复给谁的name
	private Date commentTime; // 评论时间
	private long commentDrawingID;// 评论作品ID
	private long commentDrawingOwnerID;// 评论作品ownerID
	private String commentDrawingSmallUrl;// 评论作品小图
	private String commentDrawingLargeUrl;// 评论作品大图
	private String commentSoundPath;// 评论语音路径
	/**
	 * The clip length is kept as a String and nothing here parses it, unlike HomePageUnitVO, which
	 * stores its sound time as an int.
	 */
	private String commentSoundTime;// 评论语音时长
	private int isReplay;// 是否有回复 0 没回复 1有回复
	private String commentBody;// 评论信息
	/**
	 * This field is read and written only through getIntervalStr and setIntervalStr, so JavaBeans
	 * tools see the property as intervalStr, not under the field's own name.
	 */
	private String IntegerervalStr;// 距离现在多久了
	/**
	 * Its accessors are isPlay and setPlay, so bean-based mapping names this property play.
	 */
	private boolean isPlay;// 是否在播放音乐
	private int current;// 播放音频的当前位置
	private boolean isUpload;// 是否在上传
	//图片
	private int commentPicWidth;	//图片宽度
	private int commentPicHeight;	//图片高度
	private String commentPicPath;	//图片路径
	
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

	/**
	 * The boolean getter is named isUpload and the setter setUpload, so the bean property is
	 * upload.
	 */
	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits;
	 * changing it makes older serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1847377412132067542L;

	public long getCommentID() {
		return commentID;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setCommentID(long commentID) {
		this.commentID = commentID;
	}

	public long getCommentUserID() {
		return commentUserID;
	}

	public void setCommentUserID(long commentUserID) {
		this.commentUserID = commentUserID;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentIdentify() {
		return commentIdentify;
	}

	public void setCommentIdentify(String commentIdentify) {
		this.commentIdentify = commentIdentify;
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

	public long getToUserID() {
		return toUserID;
	}

	public void setToUserID(long toUserID) {
		this.toUserID = toUserID;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this comment's
	 * time too.
	 */
	public Date getCommentTime() {
		return commentTime;
	}

	/**
	 * Stores the given Date reference without copying; a later change to that Date is visible
	 * here, and null is accepted.
	 */
	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}

	public long getCommentDrawingID() {
		return commentDrawingID;
	}

	public void setCommentDrawingID(long commentDrawingID) {
		this.commentDrawingID = commentDrawingID;
	}

	public String getCommentFacePath() {
		return commentFacePath;
	}

	public void setCommentFacePath(String commentFacePath) {
		this.commentFacePath = commentFacePath;
	}

	public String getCommentBody() {
		return commentBody;
	}

	public void setCommentBody(String commentBody) {
		this.commentBody = commentBody;
	}

	public String getCommentDrawingSmallUrl() {
		return commentDrawingSmallUrl;
	}

	public void setCommentDrawingSmallUrl(String commentDrawingSmallUrl) {
		this.commentDrawingSmallUrl = commentDrawingSmallUrl;
	}

	public String getIntervalStr() {
		return IntegerervalStr;
	}

	public void setIntervalStr(String IntegerervalStr) {
		this.IntegerervalStr = IntegerervalStr;
	}

	public long getCommentDrawingOwnerID() {
		return commentDrawingOwnerID;
	}

	public void setCommentDrawingOwnerID(long commentDrawingOwnerID) {
		this.commentDrawingOwnerID = commentDrawingOwnerID;
	}

	public int getIsReplay() {
		return isReplay;
	}

	public void setIsReplay(int isReplay) {
		this.isReplay = isReplay;
	}

	public String getCommentDrawingLargeUrl() {
		return commentDrawingLargeUrl;
	}

	public void setCommentDrawingLargeUrl(String commentDrawingLargeUrl) {
		this.commentDrawingLargeUrl = commentDrawingLargeUrl;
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
		// String concatenation prints null fields as "null" and booleans as true or false; the
		// three picture fields are not included in this text.
		return "CommentVO [commentID=" + commentID + ", commentUserID="
				+ commentUserID + ", commentUserName=" + commentUserName
				+ ", commentIdentify=" + commentIdentify + ", commentFacePath="
				+ commentFacePath + ", IntegerervalStr=" + IntegerervalStr
				+ ", isIndentification=" + isIndentification
				+ ", isIntitution=" + isIntitution + ", toUserID=" + toUserID
				+ ", toUserName=" + toUserName + ", commentTime=" + commentTime
				+ ", commentDrawingID=" + commentDrawingID
				+ ", commentDrawingOwnerID=" + commentDrawingOwnerID
				+ ", commentDrawingSmallUrl=" + commentDrawingSmallUrl
				+ ", commentDrawingLargeUrl=" + commentDrawingLargeUrl
				+ ", commentSoundPath=" + commentSoundPath
				+ ", commentSoundTime=" + commentSoundTime + ", isReplay="
				+ isReplay + ", commentBody=" + commentBody + ", isPlay="
				+ isPlay + ", current=" + current + ", isUpload=" + isUpload
				+ "]";
	}

}
