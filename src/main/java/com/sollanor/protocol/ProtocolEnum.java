package com.sollanor.protocol;

public enum ProtocolEnum {

	URL_LOGIN("/user/login", 0), // 登录
	URL_HOME_DATA("/drawing/loadHomePage", 0), // 获取主页Feed流
	URL_HOME_LIKE("/drawing/likeDrawing", 0), // 点赞 POST
	URL_HOME_DELETE_LIKE("/like/delLike", 0), // 取消点赞 POST
	URL_HOME_COMMENT("/comment/showCommentListByDrawing", 0), // 获取评论
	URL_HOME_FAVORITE("/like/showLikedListByDrawing", 0), // 获取点赞列表 POST
	URL_USER_REPORT("/user/report", 0), // 举报 POST

	URL_USER_COMMENT("/drawing/commentDrawing", 2), // 评论

	URL_NEW_FRIEND("/recomend/getNewUsers", 0), // 新加入
	URL_NEW_FRIEND_RECOMMEND("/recomend/getActiveUsers", 0), // 推荐
	URL_SAME_CONTACT("/recomend/getContactOrSameStudioUsers", 0), // 同学、同画室

	URL_NEW_FRIEND_NEAR_BY("/recomend/getNearbyUsers", 0), // 附近的学友
																// POST

	URL_CHECK_PHONE("/user/regist/checkphone", 0), // 检查手机号

	URL_VERIFY_CODE("/user/verifyCode", 0), // 发送验证码

	URL_COMPLETE_REGISTER("/user/completeRegister", 2), // 完成注册

	URL_DRAWING_LINE("/drawing/viewDrawingJoureny", 0), // 获取作品记录历史

	URL_MESSAGE("/notification/getNotification", 0), // 获取通知列表

	URL_DRAW_DETAIL("/drawing/viewDrawingDetail", 0), // 获取作品详情

	URL_FOLLOW("/user/followUser", 0), // 关注

	URL_UNFOLLOW("/user/unfollowUser", 0), // 取消关注

	URL_DELETE_OMMENT("/comment/delComment", 0), // 删除评论

	URL_DELETE_FEED("/drawing/delDrawing", 0), // 删除Feed

	URL_CLOCK("/user/getCountDown", 0), // 获取倒计时

	URL_SEARCH("/search/findUserByName", 0), // 搜索

	URL_PUBLISH("/drawing/postDrawing", 2), // 发布作品 POST

	URL_IMPORT_CONTACT("/user/importContact", 0), // 添加联系人 POST

	URL_SAMEROOM("/recomend/getContactOrSameStudioUsers", 0), // 同画室

	URL_FEEDBACK("/user/feedback", 0), // 意见反馈

	URL_LOGOUT("/user/logout", 0), // 注销登录

	URL_CHANGE_PASSWORD("/user/updatePassword", 0), // 修改密码

	URL_FIND_PWD_STEP_ONE("/user/checkPhoneForRestPassword", 0), // 找回密码 POST

	URL_RESET_PWD("/user/resetPassword", 0), // 设置密码

	URL_GET_URSER_INFO("/user/getUserByUserID", 0), // 获取用户信息

	URL_UPDATE_USER_INFO("/user/updateUserInfo", 0), // 更新用户信息

	URL_UPDATE_STUDIO("/user/updateStudioByUser", 0), // 更新画室信息

	URL_SEARCH_STUDIO("/user/searchStudio", 0), // 搜索画室

	URL_UPLOAD_USER_BG("/user/changeBackgroudPic", 2), // 上传用户背景图

	URL_GET_LIKES_LIST("/user/viewLikesByUser", 0), // 获取赞列表

	URL_GET_FANS_LIST("/user/viewUserFansList", 0), // 获取粉丝列表

	URL_ADD_UPDATE_COUNTDOWN("/user/setCountDownTimer", 0), // 添加或更新倒计时

	URL_GET_COUNTDOWN("/user/getCountDown", 0), // 获取倒计时

	URL_GET_FOLLOWS_LIST("/user/viewUserFollowList", 0), // 获取关注列表

	URL_UPDATE_USER_PORTRAINT("/user/uploadHeaderPortrait", 2), // 修改用户头像

	URL_MINE_COMMENTS("/user/viewCommentsByUser", 0), // 查看用户的评论

	URL_UPDATE_USER_PUSH_INFO("/user/updateUserPushInfo", 0), // 更新推送信息

	URL_DISCOVER("/drawing/findAllDrawings", 0), // 发现

	URL_VISION_UPDATE("/config/checkUpdate", 0);// 检查服务器config

	private int type = -1;
	private String value;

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
