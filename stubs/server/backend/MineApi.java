// Stand-in for the app's backend (test helper): the "me" area: notifications, feedback and the exam
// countdown.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * /notification/getNotification: the session user's notifications (see server-notes.md,
 * "Notifications", for what the other areas store), newest first, as NotificationVO.
 * /user/feedback: feedBackContent (1 to 140 characters) kept in Store.feedbacks.
 * /user/getCountDown, /user/setCountDownTimer: the session user's one exam countdown.
 */
public class MineApi extends Api {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/notification/getNotification", this::notifications);
		routes.put("/user/feedback", this::feedback);
		routes.put("/user/getCountDown", this::getCountDown);
		routes.put("/user/setCountDownTimer", this::setCountDown);
	}

	/** pageInfo.requestNum rows (10) with an id below pageInfo.minID (0 = from the newest). */
	Reply notifications(Request req) {
		Store.User me = req.requireUser();
		int count = req.intParam("pageInfo.requestNum", 10);
		long minId = req.longParam("pageInfo.minID", 0);
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (Store.Notification n : Store.newestFirst(store.notifications)) {
			if (page.size() >= count) {
				break;
			}
			if (n.toUserId == me.id && (minId == 0 || n.id < minId)) {
				JsonObject json = notification(req, n);
				if (json != null) {
					page.add(json);
				}
			}
		}
		return Reply.ok().putList("notifications", page);
	}

	/** NotificationVO of n; null when its user, drawing or comment is gone. */
	private JsonObject notification(Request req, Store.Notification n) {
		Store.User from = store.user(n.fromUserId);
		if (from == null) {
			return null;
		}
		JsonObject json = new JsonObject();
		json.addProperty("notificationID", n.id);
		json.addProperty("type", n.type);
		json.addProperty("userID", from.id);
		json.addProperty("userName", Views.text(from.nickname));
		json.addProperty("userIdentity", String.valueOf(from.identity));
		json.addProperty("userFacePath", req.fileUrl(from.avatar));
		json.addProperty("isIndentification", from.isIdentification);
		json.addProperty("isIntitution", from.isInstitution);
		json.add("createTime", Reply.tree(n.createTime));
		json.addProperty("intervalTime", FeedApi.interval(store, n.createTime));
		if (n.type == Store.Notification.TYPE_FOLLOW) {
			json.addProperty("commentBody", "");
			return json;
		}
		Store.Drawing d = store.drawings.get(n.drawingId);
		if (d == null || d.deleted) {
			return null;
		}
		String picture = Views.cover(req, d);
		json.addProperty("toDrawingID", d.id);
		json.addProperty("toDrawingOwnerID", d.userId);
		json.addProperty("toDrawingUrl", picture);
		json.addProperty("toDrawingOriginal", picture);
		if (n.type != Store.Notification.TYPE_COMMENT) {
			json.addProperty("commentBody", "");
			return json;
		}
		Store.Comment c = store.comments.get(n.commentId);
		if (c == null) {
			return null;
		}
		// no text (a voice or picture comment): commentBody left out, so the row shows the voice
		if (c.body != null && !c.body.isEmpty()) {
			json.addProperty("commentBody", c.body);
		}
		json.addProperty("isReplay", c.toUserId != 0 && c.toUserId == n.toUserId ? 1 : 0);
		if (c.voice != null && !c.voice.isEmpty()) {
			json.addProperty("commentSoundPath", req.fileUrl(c.voice));
			json.addProperty("commentSoundTime", Views.text(c.voiceSeconds));
		}
		if (c.picture != null && !c.picture.isEmpty()) {
			Views.addCommentPicture(json, req, c);
		}
		return json;
	}

	Reply feedback(Request req) {
		Store.User me = req.requireUser();
		String content = req.required("feedBackContent");
		if (content.length() > 140) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "意见不能超过140字");
		}
		Store.Feedback f = new Store.Feedback();
		f.id = store.newId();
		f.userId = me.id;
		f.content = content;
		f.createTime = store.nowDate();
		store.feedbacks.put(f.id, f);
		return Reply.ok();
	}

	Reply getCountDown(Request req) {
		Store.User me = req.requireUser();
		JsonObject json = countDownJson(store, me.id);
		if (json == null) {
			return Reply.error(Codes.NOT_HAVE_COUNT_DOWN, "还没有设置倒计时");
		}
		return Reply.ok().put("countdown", json);
	}

	/** endDate yyyy-MM-dd, countDownName (may be empty), status 1 on / 0 off. */
	Reply setCountDown(Request req) {
		Store.User me = req.requireUser();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setLenient(false);
		Store.CountDown cd = countDown(store, me.id);
		try {
			java.util.Date end = day.parse(req.required("endDate"));
			if (cd == null) {
				cd = new Store.CountDown();
				cd.id = store.newId();
				cd.userId = me.id;
				store.countdowns.put(cd.id, cd);
			}
			cd.endDate = end;
		} catch (ParseException e) {
			return Reply.error(Codes.SET_COUNT_DOWN_PARAM_ERROR, "日期格式不对");
		}
		cd.name = req.param("countDownName", "");
		cd.status = "1".equals(req.param("status")) ? 1 : 0;
		cd.createTime = store.nowDate();
		return Reply.ok();
	}

	static Store.CountDown countDown(Store store, long userId) {
		for (Store.CountDown cd : store.countdowns.values()) {
			if (cd.userId == userId) {
				return cd;
			}
		}
		return null;
	}

	/** CountDownVO of the user's countdown (endTime yyyy-MM-dd), or null when there is none. */
	public static JsonObject countDownJson(Store store, long userId) {
		Store.CountDown cd = countDown(store, userId);
		if (cd == null) {
			return null;
		}
		JsonObject json = new JsonObject();
		json.addProperty("countDownName", Views.text(cd.name));
		json.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd").format(cd.endDate));
		json.add("createTime", Reply.tree(cd.createTime));
		json.addProperty("status", cd.status);
		return json;
	}
}
