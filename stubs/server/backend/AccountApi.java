// Stand-in for the app's backend (test helper): accounts -- registration by SMS code, login,
// logout, password change and reset.
package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /user/regist/checkphone, /user/verifyCode, /user/completeRegister, /user/login, /user/logout,
 * /user/checkPhoneForRestPassword, /user/resetPassword, /user/updatePassword.
 *
 * A phone has one verification code at a time. Sending again before it is verified keeps its
 * codeID and replaces the digits (so a client still holding the first codeID verifies the latest
 * text); once verified, the next send starts a new codeID. Verifying gives an authToken
 * (passwordToken) that completeRegister or resetPassword spend together with the codeID.
 */
public class AccountApi extends Api {

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/user/regist/checkphone", this::checkPhone);
		routes.put("/user/verifyCode", this::verifyCode);
		routes.put("/user/completeRegister", this::completeRegister);
		routes.put("/user/login", this::login);
		routes.put("/user/logout", this::logout);
		routes.put("/user/checkPhoneForRestPassword", this::checkPhoneForReset);
		routes.put("/user/resetPassword", this::resetPassword);
		routes.put("/user/updatePassword", this::updatePassword);
	}

	/** Texts a registration code: telephone (deviceID, mobileToken). */
	Reply checkPhone(Request req) {
		String phone = req.param("telephone", "").trim();
		if (!isPhone(phone)) {
			return Reply.error(Codes.PHONE_NUM_IS_INVALID, "手机号码不正确");
		}
		if (store.userByPhone(phone) != null) {
			return Reply.error(Codes.PHONE_NUMBER_EXISTED, "此电话已被注册");
		}
		return sendCode(phone, Store.PURPOSE_REGISTER);
	}

	/** Texts a password reset code: telephone (mobileToken). */
	Reply checkPhoneForReset(Request req) {
		String phone = req.param("telephone", "").trim();
		if (!isPhone(phone)) {
			return Reply.error(Codes.PHONE_NUM_IS_INVALID, "手机号码不正确");
		}
		if (store.userByPhone(phone) == null) {
			return Reply.error(Codes.PHONE_NUMBER_NOT_EXISTED, "此手机号码尚未注册");
		}
		return sendCode(phone, Store.PURPOSE_RESET);
	}

	private Reply sendCode(String phone, String purpose) {
		Store.VerifyCode code = store.codes.get(phone);
		if (code == null || code.verified || code.used) {
			code = new Store.VerifyCode();
			code.id = Store.newKey();
			code.phone = phone;
		}
		String digits = String.format("%04d", RANDOM.nextInt(10000));
		String text = "您的验证码是" + digits + "，" + (store.codeLifetimeMillis / 60000) + "分钟内有效。";
		if (!store.sendSms(phone, digits, text)) {
			return Reply.error(Codes.SENT_CODE_EXCEED_LIMIT, "今天发送验证码次数超限");
		}
		code.purpose = purpose;
		code.code = digits;
		code.sentAt = store.now();
		store.codes.put(phone, code);
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("codeID", code.id);
		result.put("smsGatewayNotice", "验证码已发送到" + phone + "，请注意查收短信");
		return Reply.ok().put("returnReuslt", result);
	}

	/** Checks a texted code: codeID, inputCode; answers passwordToken. */
	Reply verifyCode(Request req) {
		Store.VerifyCode code = codeById(req.param("codeID"));
		if (code == null) {
			return Reply.error(Codes.VERIFICATION_CODE_WRONG, "验证码错误");
		}
		if (code.verified) {
			return Reply.error(Codes.CODE_ALREADY_VERIFIED, "此验证码已经被验证");
		}
		if (store.now() - code.sentAt > store.codeLifetimeMillis) {
			return Reply.error(Codes.VERIFICATION_CODE_EXPIRY, "验证码已超时");
		}
		if (!code.code.equals(req.param("inputCode", "").trim())) {
			return Reply.error(Codes.VERIFICATION_CODE_WRONG, "验证码错误");
		}
		code.verified = true;
		code.authToken = Store.newKey();
		return Reply.ok().put("passwordToken", code.authToken);
	}

	/**
	 * Creates the account: code.codeId, code.authToken, user.logname, user.password, userPortrait
	 * (file), user.latitude, user.longitude, user.location, user.appleToken, platform.
	 */
	Reply completeRegister(Request req) {
		Store.VerifyCode sent = codeById(req.param("code.codeId"));
		if (sent != null && store.userByPhone(sent.phone) != null) {
			return Reply.error(Codes.SAME_PHONE_NUMBER_ADDED, "此手机号码已被注册");
		}
		Store.VerifyCode code = spendableCode(sent, req.param("code.authToken"), Store.PURPOSE_REGISTER);
		String name = req.param("user.logname", "").trim();
		String password = req.param("user.password", "");
		if (name.isEmpty()) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "学友号不能为空");
		}
		if (password.isEmpty()) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "密码不能为空");
		}
		Upload portrait = req.file("userPortrait");
		if (portrait == null) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "请先上传头像");
		}
		if (store.userByName(name) != null) {
			return Reply.error(Codes.LOGIN_NAME_EXISTED, "学友号\"" + name + "\"已被占用");
		}
		Store.User user = new Store.User();
		user.id = store.newId();
		user.phone = code.phone;
		user.password = password;
		user.nickname = name;
		user.avatar = portrait.name;
		user.latitude = req.doubleParam("user.latitude");
		user.longitude = req.doubleParam("user.longitude");
		user.location = req.param("user.location");
		user.appleToken = req.param("user.appleToken");
		user.platform = req.param("platform");
		user.sessionKey = Store.newKey();
		user.createTime = store.nowDate();
		user.lastLoginTime = user.createTime;
		store.users.put(user.id, user);
		code.used = true;
		return Reply.ok().put("user", Views.user(req, user, user));
	}

	/**
	 * Logs in: user.telephone, user.password (user.latitude, user.longitude, user.appleToken,
	 * platform). The session key stays the same until logout.
	 */
	Reply login(Request req) {
		String phone = req.param("user.telephone", "").trim();
		if (phone.isEmpty()) {
			return Reply.error(Codes.PASSED_PARAMETERS_ERROR, "用户名不允许为空");
		}
		Store.User user = store.userByPhone(phone);
		if (user == null) {
			return Reply.error(Codes.THE_USER_IS_NOT_EXISTED, "用户不存在");
		}
		if (!user.password.equals(req.param("user.password"))) {
			return Reply.error(Codes.PASSWORD_NOT_CORRECT, "密码错误");
		}
		if (user.sessionKey == null) {
			user.sessionKey = Store.newKey();
		}
		Double latitude = req.doubleParam("user.latitude");
		Double longitude = req.doubleParam("user.longitude");
		if (latitude != null && longitude != null) {
			user.latitude = latitude;
			user.longitude = longitude;
		}
		if (req.has("user.appleToken")) {
			user.appleToken = req.param("user.appleToken");
		}
		if (req.has("platform")) {
			user.platform = req.param("platform");
		}
		user.lastLoginTime = store.nowDate();
		return Reply.ok().put("user", Views.user(req, user, user));
	}

	/** Ends the session: its passID no longer works. */
	Reply logout(Request req) {
		Store.User user = req.requireUser();
		user.sessionKey = null;
		return Reply.ok();
	}

	/** Sets a new password after a reset code: newPassword, code.codeID, code.authToken. */
	Reply resetPassword(Request req) {
		Store.VerifyCode code = spendableCode(codeById(req.param("code.codeID")), req.param("code.authToken"),
				Store.PURPOSE_RESET);
		String password = req.param("newPassword", "");
		if (password.isEmpty()) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "密码不能为空");
		}
		Store.User user = store.userByPhone(code.phone);
		if (user == null) {
			return Reply.error(Codes.PHONE_NUMBER_NOT_EXISTED, "此手机号码尚未注册");
		}
		user.password = password;
		code.used = true;
		return Reply.ok();
	}

	/** Changes the session user's password: oldPassword, newPassword. */
	Reply updatePassword(Request req) {
		Store.User user = req.requireUser();
		if (!user.password.equals(req.param("oldPassword"))) {
			return Reply.error(Codes.PASSWORD_NOT_CORRECT, "密码错误");
		}
		String password = req.param("newPassword", "");
		if (password.isEmpty()) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "密码不能为空");
		}
		user.password = password;
		return Reply.ok();
	}

	private Store.VerifyCode codeById(String id) {
		if (id == null) {
			return null;
		}
		for (Store.VerifyCode code : store.codes.values()) {
			if (code.id.equals(id)) {
				return code;
			}
		}
		return null;
	}

	/**
	 * code (found by codeById) when it is verified, unspent, of that token and for that purpose;
	 * E1006 otherwise, also when it is null.
	 */
	private Store.VerifyCode spendableCode(Store.VerifyCode code, String authToken, String purpose) {
		if (code == null || !code.verified || code.used || code.authToken == null
				|| !code.authToken.equals(authToken) || !purpose.equals(code.purpose)) {
			throw new ApiError(Codes.SET_PASSWD_TOKEN_NOT_MATCHED, "验证信息不匹配，请重新获取验证码");
		}
		return code;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}
}
