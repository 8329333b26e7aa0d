// Stand-in for the app's backend (test helper): a user's profile (view, edit, avatar, studio),
// the fans/follows/likes/comments lists of a user, and reports of users and drawings.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Endpoints of ProfileActivity and the screens it opens, and /user/report (ReportUserActivity and
 * ReportActivity). Every one needs the session (userID + passID). Lists come newest first;
 * pageInfo.minID (absent or 0 = from the top) asks for the rows older than that row id, at most
 * pageInfo.requestNum of them.
 */
public class ProfileApi extends Api {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/user/getUserByUserID", this::getUserByUserID);
		routes.put("/user/updateUserInfo", this::updateUserInfo);
		routes.put("/user/updateStudioByUser", this::updateStudioByUser);
		routes.put("/user/searchStudio", this::searchStudio);
		routes.put("/user/uploadHeaderPortrait", this::uploadHeaderPortrait);
		routes.put("/user/viewUserFansList", this::viewUserFansList);
		routes.put("/user/viewUserFollowList", this::viewUserFollowList);
		routes.put("/user/viewLikesByUser", this::viewLikesByUser);
		routes.put("/user/viewCommentsByUser", this::viewCommentsByUser);
		routes.put("/user/report", this::report);
	}

	/** viewUserID's UserDO (counts, isFollow) as the session user sees it, under "user". */
	Reply getUserByUserID(Request req) {
		Store.User me = req.requireUser();
		Store.User user = viewed(req);
		return Reply.ok().put("user", Views.user(req, user, me));
	}

	/**
	 * Saves the user.* fields that are sent (identity, gender, province, description, email,
	 * school) on the session user; user.userId must be the session user.
	 */
	Reply updateUserInfo(Request req) {
		Store.User me = req.requireUser();
		if (req.longParam("user.userId", me.id) != me.id) {
			return Reply.error(Codes.CAN_NOT_UPDATE_USER_INFO, "不能修改他人的资料");
		}
		if (req.has("user.identity")) {
			me.identity = req.longParam("user.identity", me.identity);
		}
		if (req.has("user.gender")) {
			me.gender = req.intParam("user.gender", me.gender);
		}
		Map<String, String> params = req.params();
		if (params.containsKey("user.province")) {
			me.province = params.get("user.province");
		}
		if (params.containsKey("user.description")) {
			me.description = params.get("user.description");
		}
		if (params.containsKey("user.email")) {
			me.email = params.get("user.email");
		}
		if (params.containsKey("user.school")) {
			me.school = params.get("user.school");
		}
		return Reply.ok();
	}

	/** Puts the session user in the studio named studioName, adding the studio when new. */
	Reply updateStudioByUser(Request req) {
		Store.User me = req.requireUser();
		String name = req.param("studioName", "").trim();
		if (name.isEmpty()) {
			return Reply.error(Codes.CAN_NOT_UPDATE_STUDIO, "画室名称不能为空");
		}
		Store.Studio studio = null;
		for (Store.Studio s : store.studios.values()) {
			if (s.name.equals(name)) {
				studio = s;
			}
		}
		if (studio == null) {
			studio = new Store.Studio();
			studio.id = store.newId();
			studio.name = name;
			store.studios.put(studio.id, studio);
		}
		me.studio = studio.name;
		me.studioId = studio.id;
		return Reply.ok();
	}

	/** The studios whose name contains studioName, as matchStudios [{studioName}]. */
	Reply searchStudio(Request req) {
		req.requireUser();
		String text = req.param("studioName", "").trim();
		List<JsonObject> matches = new ArrayList<JsonObject>();
		if (!text.isEmpty()) {
			for (Store.Studio s : store.studios.values()) {
				if (s.name.contains(text)) {
					JsonObject json = new JsonObject();
					json.addProperty("studioName", s.name);
					matches.add(json);
				}
			}
		}
		return Reply.ok().putList("matchStudios", matches);
	}

	/** The picture userPortrait becomes the session user's avatar; answers its URLs. */
	Reply uploadHeaderPortrait(Request req) {
		Store.User me = req.requireUser();
		if (req.longParam("user.userId", me.id) != me.id) {
			return Reply.error(Codes.CAN_NOT_UPDATE_USER_INFO, "不能修改他人的头像");
		}
		Upload portrait = req.file("userPortrait");
		if (portrait == null || portrait.width() <= 0) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "请上传头像图片");
		}
		me.avatar = portrait.name;
		JsonObject json = new JsonObject();
		json.addProperty("originalPath", req.fileUrl(me.avatar));
		json.addProperty("largePath", req.fileUrl(me.avatar));
		return Reply.ok().put("userPortrait", json);
	}

	/** Who follows viewUserID, as userList (UserListVO, firID = the follow's id). */
	Reply viewUserFansList(Request req) {
		return follows(req, true);
	}

	/** Whom viewUserID follows, as userList. */
	Reply viewUserFollowList(Request req) {
		return follows(req, false);
	}

	private Reply follows(Request req, boolean fans) {
		Store.User me = req.requireUser();
		Store.User user = viewed(req);
		Page page = new Page(req);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Follow f : Store.newestFirst(store.follows)) {
			long other = fans ? f.fromUserId : f.toUserId;
			if ((fans ? f.toUserId : f.fromUserId) != user.id || store.user(other) == null || !page.takes(f.id)) {
				continue;
			}
			rows.add(listUser(req, f.id, store.user(other), me));
		}
		return Reply.ok().putList("userList", rows);
	}

	/** A UserListVO; isFollow 0 when viewer doesn't follow u, 1 when they do, 2 when both do. */
	private JsonObject listUser(Request req, long firId, Store.User u, Store.User viewer) {
		JsonObject json = new JsonObject();
		json.addProperty("firID", firId);
		json.addProperty("userID", u.id);
		json.addProperty("userName", Views.text(u.nickname));
		json.addProperty("headerPath", req.fileUrl(u.avatar));
		json.addProperty("identity", String.valueOf(u.identity));
		int follow = 0;
		if (store.isFollowing(viewer.id, u.id)) {
			follow = store.isFollowing(u.id, viewer.id) ? 2 : 1;
		}
		json.addProperty("isFollow", follow);
		json.addProperty("gender", u.gender);
		// FansListAdapter shows a place only with both, and parses distance as a number
		String distance = Views.distance(viewer, u);
		if (u.location != null && !distance.isEmpty()) {
			json.addProperty("location", u.location);
			json.addProperty("distance", distance);
		}
		return json;
	}

	/** The drawings viewUserID liked, as likedList (LikedVO; userID/userName = the drawing's owner). */
	Reply viewLikesByUser(Request req) {
		req.requireUser();
		Store.User user = viewed(req);
		Page page = new Page(req);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Like l : Store.newestFirst(store.likes)) {
			Store.Drawing d = store.drawings.get(l.drawingId);
			if (l.userId != user.id || d == null || d.deleted || !page.takes(l.id)) {
				continue;
			}
			Store.User owner = store.user(d.userId);
			JsonObject json = new JsonObject();
			json.addProperty("likedID", l.id);
			json.addProperty("likeID", l.id);
			json.add("likedTime", Reply.tree(l.createTime));
			json.addProperty("intervalStr", FeedApi.interval(store, l.createTime));
			json.addProperty("drawingGroupID", d.id);
			json.addProperty("drawingURL", Views.cover(req, d));
			json.addProperty("toDrawingOriginal", Views.cover(req, d));
			json.addProperty("userID", d.userId);
			json.addProperty("userName", owner == null ? "" : Views.text(owner.nickname));
			rows.add(json);
		}
		return Reply.ok().putList("likedList", rows);
	}

	/**
	 * The comments viewUserID made, as commentsList (MyComment). toUserID is the user replied
	 * to (isReplay 1), or else the drawing's owner.
	 */
	Reply viewCommentsByUser(Request req) {
		req.requireUser();
		Store.User user = viewed(req);
		Page page = new Page(req);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Comment c : Store.newestFirst(store.comments)) {
			Store.Drawing d = store.drawings.get(c.drawingId);
			if (c.userId != user.id || d == null || d.deleted || !page.takes(c.id)) {
				continue;
			}
			long toId = c.toUserId != 0 ? c.toUserId : d.userId;
			Store.User to = store.user(toId);
			JsonObject json = new JsonObject();
			json.addProperty("commentID", c.id);
			json.addProperty("content", Views.text(c.body));
			json.add("commentedTime", Reply.tree(c.createTime));
			json.addProperty("intervalStr", FeedApi.interval(store, c.createTime));
			if (c.voice != null) {
				json.addProperty("commentedSoundPath", req.fileUrl(c.voice));
				json.addProperty("commentedSoundTime", c.voiceSeconds);
			}
			Views.addCommentPicture(json, req, c);
			json.addProperty("drawingGroupID", d.id);
			json.addProperty("drawingOwnerID", d.userId);
			json.addProperty("drawingURL", Views.cover(req, d));
			json.addProperty("toDrawingOriginal", Views.cover(req, d));
			json.addProperty("isReplay", c.toUserId != 0 ? 1 : 0);
			json.addProperty("toUserID", toId);
			json.addProperty("toUserName", to == null ? "" : Views.text(to.nickname));
			json.addProperty("toUserIdentify", to == null ? "" : String.valueOf(to.identity));
			rows.add(json);
		}
		return Reply.ok().putList("commentsList", rows);
	}

	/**
	 * A report by the session user: report.type "1" reports the user report.objectID (reason
	 * index in report.objectType, ReportUserActivity), "0" the drawing group report.objectID
	 * (ReportActivity). E1020 when the object doesn't exist or is oneself.
	 */
	Reply report(Request req) {
		Store.User me = req.requireUser();
		String type = req.required("report.type");
		long objectId = req.longParam("report.objectID", 0);
		if ("1".equals(type)) {
			if (store.user(objectId) == null || objectId == me.id) {
				return Reply.error(Codes.CAN_NOT_REPORT, "无法举报该用户");
			}
		} else if ("0".equals(type)) {
			Store.Drawing d = store.drawings.get(objectId);
			if (d == null || d.deleted) {
				return Reply.error(Codes.CAN_NOT_REPORT, "无法举报该作品");
			}
		} else {
			return Reply.error(Codes.PASSED_PARAMETERS_ERROR, "举报类型不对");
		}
		Store.Report r = new Store.Report();
		r.id = store.newId();
		r.userId = me.id;
		r.type = type;
		r.objectType = req.param("report.objectType");
		r.objectId = objectId;
		r.createTime = store.nowDate();
		store.reports.put(r.id, r);
		return Reply.ok();
	}

	// ---- helpers ----

	/** The user viewUserID; E1015 when there is none. */
	private Store.User viewed(Request req) {
		Store.User user = store.user(req.longParam("viewUserID", 0));
		if (user == null) {
			throw new ApiError(Codes.THE_USER_IS_NOT_EXISTED, "用户不存在");
		}
		return user;
	}
}
