/*
 * Maps each server endpoint to a path and a request type: the path is appended to
 * ProtocolManager.BASE_URL, and the type (REQUEST_POST or REQUEST_FILE) tells
 * ProtocolManager.setRequest which timeout to use before sending. No entry uses REQUEST_GET, so
 * every constant defined here is sent as a POST.
 */
package com.sollanor.protocol;

import static com.sollanor.protocol.ProtocolManager.REQUEST_FILE;
import static com.sollanor.protocol.ProtocolManager.REQUEST_POST;

/**
 * Enum constants are single shared instances, so the setters below change the path or type for
 * every caller in the process, not just one request.
 */
public enum ProtocolEnum {

	URL_LOGIN("/user/login", REQUEST_POST), // 登录
	URL_HOME_DATA("/drawing/loadHomePage", REQUEST_POST), // 获取主页Feed流
	URL_HOME_LIKE("/drawing/likeDrawing", REQUEST_POST), // 点赞 POST
	URL_HOME_DELETE_LIKE("/like/delLike", REQUEST_POST), // 取消点赞 POST
	URL_HOME_COMMENT("/comment/showCommentListByDrawing", REQUEST_POST), // 获取评论
	URL_HOME_FAVORITE("/like/showLikedListByDrawing", REQUEST_POST), // 获取点赞列表 POST
	URL_USER_REPORT("/user/report", REQUEST_POST), // 举报 POST

	/**
	 * REQUEST_FILE entries go through the same POST as the others but get a 60-second timeout
	 * instead of 12 seconds, so the multipart upload in the caller's RequestParams has time to
	 * finish.
	 */
	URL_USER_COMMENT("/drawing/commentDrawing", REQUEST_FILE), // 评论

	URL_NEW_FRIEND("/recomend/getNewUsers", REQUEST_POST), // 新加入
	URL_NEW_FRIEND_RECOMMEND("/recomend/getActiveUsers", REQUEST_POST), // 推荐
	/**
	 * URL_SAMEROOM below uses this same path, so both constants reach the same endpoint and differ
	 * only in name.
	 */
	URL_SAME_CONTACT("/recomend/getContactOrSameStudioUsers", REQUEST_POST), // 同学、同画室

	URL_NEW_FRIEND_NEAR_BY("/recomend/getNearbyUsers", REQUEST_POST), // 附近的学友
																// POST

	URL_CHECK_PHONE("/user/regist/checkphone", REQUEST_POST), // 检查手机号

	URL_VERIFY_CODE("/user/verifyCode", REQUEST_POST), // 发送验证码

	URL_COMPLETE_REGISTER("/user/completeRegister", REQUEST_FILE), // 完成注册

	URL_DRAWING_LINE("/drawing/viewDrawingJoureny", REQUEST_POST), // 获取作品记录历史

	URL_MESSAGE("/notification/getNotification", REQUEST_POST), // 获取通知列表

	URL_DRAW_DETAIL("/drawing/viewDrawingDetail", REQUEST_POST), // 获取作品详情

	URL_FOLLOW("/user/followUser", REQUEST_POST), // 关注

	URL_UNFOLLOW("/user/unfollowUser", REQUEST_POST), // 取消关注

	URL_DELETE_OMMENT("/comment/delComment", REQUEST_POST), // 删除评论

	URL_DELETE_FEED("/drawing/delDrawing", REQUEST_POST), // 删除Feed

	/**
	 * Same path as URL_GET_COUNTDOWN, so both constants reach one endpoint.
	 */
	URL_CLOCK("/user/getCountDown", REQUEST_POST), // 获取倒计时

	URL_SEARCH("/search/findUserByName", REQUEST_POST), // 搜索

	URL_PUBLISH("/drawing/postDrawing", REQUEST_FILE), // 发布作品 POST

	URL_IMPORT_CONTACT("/user/importContact", REQUEST_POST), // 添加联系人 POST

	URL_SAMEROOM("/recomend/getContactOrSameStudioUsers", REQUEST_POST), // 同画室

	URL_FEEDBACK("/user/feedback", REQUEST_POST), // 意见反馈

	URL_LOGOUT("/user/logout", REQUEST_POST), // 注销登录

	URL_CHANGE_PASSWORD("/user/updatePassword", REQUEST_POST), // 修改密码

	URL_FIND_PWD_STEP_ONE("/user/checkPhoneForRestPassword", REQUEST_POST), // 找回密码 POST

	URL_RESET_PWD("/user/resetPassword", REQUEST_POST), // 设置密码

	URL_GET_URSER_INFO("/user/getUserByUserID", REQUEST_POST), // 获取用户信息

	URL_UPDATE_USER_INFO("/user/updateUserInfo", REQUEST_POST), // 更新用户信息

	URL_UPDATE_STUDIO("/user/updateStudioByUser", REQUEST_POST), // 更新画室信息

	URL_SEARCH_STUDIO("/user/searchStudio", REQUEST_POST), // 搜索画室

	URL_UPLOAD_USER_BG("/user/changeBackgroudPic", REQUEST_FILE), // 上传用户背景图

	URL_GET_LIKES_LIST("/user/viewLikesByUser", REQUEST_POST), // 获取赞列表

	URL_GET_FANS_LIST("/user/viewUserFansList", REQUEST_POST), // 获取粉丝列表

	URL_ADD_UPDATE_COUNTDOWN("/user/setCountDownTimer", REQUEST_POST), // 添加或更新倒计时

	URL_GET_COUNTDOWN("/user/getCountDown", REQUEST_POST), // 获取倒计时

	URL_GET_FOLLOWS_LIST("/user/viewUserFollowList", REQUEST_POST), // 获取关注列表

	URL_UPDATE_USER_PORTRAINT("/user/uploadHeaderPortrait", REQUEST_FILE), // 修改用户头像

	URL_MINE_COMMENTS("/user/viewCommentsByUser", REQUEST_POST), // 查看用户的评论

	URL_UPDATE_USER_PUSH_INFO("/user/updateUserPushInfo", REQUEST_POST), // 更新推送信息

	URL_DISCOVER("/drawing/findAllDrawings", REQUEST_POST), // 发现

	URL_VISION_UPDATE("/config/checkUpdate", REQUEST_POST);// 检查服务器config

	/**
	 * The -1 default never survives: the constructor always overwrites it, and a value outside 0
	 * and 2 would make setRequest drop the request without calling back.
	 */
	private int type = -1;
	private String value;

	/**
	 * The path comes first and the type second, the reverse of the field order above.
	 */
	private ProtocolEnum(String url, int type) {
		this.type = type;
		this.value = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
