// Stand-in for the app's backend (test helper): the drawing feeds -- follow feed, discover feed,
// likes and likers, deleting drawings, drawing detail, a user's timeline and the timeline's
// background picture.
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * /drawing/loadHomePage, /drawing/findAllDrawings, /drawing/likeDrawing, /like/delLike,
 * /like/showLikedListByDrawing, /drawing/delDrawing, /drawing/viewDrawingDetail,
 * /drawing/viewDrawingJoureny, /user/changeBackgroudPic. (/user/report, which the feed's report
 * screen calls, is in ProfileApi.)
 */
public class FeedApi extends Api {

	/** Page size of the likers list (the other lists page by pageInfo, see Page). */
	private static final int PAGE = 10;

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/drawing/loadHomePage", this::loadHomePage);
		routes.put("/drawing/findAllDrawings", this::findAllDrawings);
		routes.put("/drawing/likeDrawing", this::likeDrawing);
		routes.put("/like/delLike", this::delLike);
		routes.put("/like/showLikedListByDrawing", this::likers);
		routes.put("/drawing/delDrawing", this::delDrawing);
		routes.put("/drawing/viewDrawingDetail", this::detail);
		routes.put("/drawing/viewDrawingJoureny", this::journey);
		routes.put("/user/changeBackgroudPic", this::changeBackground);
	}

	/**
	 * The follow feed: drawings of the users me follows and me's own, newest first, paged by
	 * pageInfo.minID (only older ids; absent or 0 = from the newest) and pageInfo.requestNum.
	 */
	Reply loadHomePage(Request req) {
		Store.User me = req.user();
		if (me == null) {
			return mustLogin();
		}
		List<Store.Drawing> shown = new ArrayList<Store.Drawing>();
		for (Store.Drawing d : store.drawings.values()) {
			if (d.userId == me.id || store.isFollowing(me.id, d.userId)) {
				shown.add(d);
			}
		}
		return Reply.ok().putList("units", page(req, shown, me));
	}

	/** The discover feed: every drawing, newest first, paged as loadHomePage. */
	Reply findAllDrawings(Request req) {
		Store.User me = req.user();
		if (me == null) {
			return mustLogin();
		}
		return Reply.ok().putList("units", page(req, Store.list(store.drawings), me));
	}

	/** Likes drawing group drawingGroupID; likedID is the new like's id. */
	Reply likeDrawing(Request req) {
		Store.User me = req.requireUser();
		Store.Drawing d = drawing(req.longParam("drawingGroupID", 0));
		for (Store.Like l : store.likes.values()) {
			if (l.drawingId == d.id && l.userId == me.id) {
				return Reply.error(Codes.ALREADY_LIKED, "已经赞过了");
			}
		}
		Store.Like like = new Store.Like();
		like.id = store.newId();
		like.drawingId = d.id;
		like.userId = me.id;
		like.createTime = store.nowDate();
		store.likes.put(like.id, like);
		if (d.userId != me.id) {
			Store.Notification n = store.addNotification(d.userId, me.id, Store.Notification.TYPE_LIKE, store.nowDate());
			n.drawingId = d.id;
			n.likeId = like.id;
		}
		return Reply.ok().put("likedID", String.valueOf(like.id));
	}

	/** Takes back me's like delLikeID. */
	Reply delLike(Request req) {
		Store.User me = req.requireUser();
		Store.Like like = store.likes.get(req.longParam("delLikeID", 0));
		if (like == null) {
			return Reply.error(Codes.DELETE_NOT_EXISTED_LIKED, "没有这个赞");
		}
		if (like.userId != me.id) {
			return Reply.error(Codes.DELETE_NOT_BY_OWNER, "不能取消别人的赞");
		}
		store.likes.remove(like.id);
		return Reply.ok();
	}

	/**
	 * Who liked drawing group drawingGroupID (LikedVO rows), newest first, 10 a page, paged by
	 * minId (a likeID: only older likes). Distances from latitude/longitude when sent, else from
	 * me's last place.
	 */
	Reply likers(Request req) {
		Store.User me = req.requireUser();
		Store.Drawing d = drawing(req.longParam("drawingGroupID", 0));
		long minId = req.longParam("minId", 0);
		Double lat = req.doubleParam("latitude");
		Double lon = req.doubleParam("longitude");
		if (lat == null || lon == null) {
			lat = me.latitude;
			lon = me.longitude;
		}
		List<Store.Like> likes = Store.list(store.likes);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = likes.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
			Store.Like l = likes.get(i);
			Store.User u = store.user(l.userId);
			if (l.drawingId != d.id || (minId > 0 && l.id >= minId) || u == null) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("likeID", l.id);
			row.put("likedID", l.id);
			row.put("likedTime", l.createTime);
			row.put("intervalStr", interval(store, l.createTime));
			row.put("likedUserID", u.id);
			row.put("likedUserLoginName", Views.text(u.nickname));
			row.put("likedUserFacePath", req.fileUrl(u.avatar));
			if (u.identity != 0) {
				row.put("likedUserIdentity", String.valueOf(u.identity));
			}
			row.put("likedUserSchool", Views.text(u.school));
			row.put("likedUserStudio", Views.studio(u));
			row.put("likedUserLocation", Views.text(u.location));
			String distance = Views.distance(lat, lon, u.latitude, u.longitude);
			if (!distance.isEmpty()) {
				row.put("likedUserDistance", distance);
			}
			row.put("likedUserGender", u.gender);
			row.put("followStatus", store.isFollowing(me.id, u.id) ? 2 : 0);
			row.put("isIndentification", u.isIdentification);
			row.put("isIntitution", u.isInstitution);
			row.put("drawingGroupID", d.id);
			row.put("likedDrawingID", d.id);
			if (!d.pictures.isEmpty()) {
				row.put("drawingURL", req.fileUrl(d.pictures.get(0).image));
				row.put("likedDrawingSmallUrl", req.fileUrl(d.pictures.get(0).image));
				row.put("likedDrawingLaregelUrl", req.fileUrl(d.pictures.get(0).image));
			}
			rows.add(row);
		}
		return Reply.ok().putList("likedList", rows);
	}

	/** Deletes me's own drawing group drawingGroupID: it leaves every feed and list. */
	Reply delDrawing(Request req) {
		Store.User me = req.requireUser();
		Store.Drawing d = drawing(req.longParam("drawingGroupID", 0));
		if (d.userId != me.id) {
			return Reply.error(Codes.CAN_NOT_DEL_DRAWING_BY_OTHER, "不能删除别人的作品");
		}
		d.deleted = true;
		return Reply.ok();
	}

	/** drawingDetail: drawing group drawingGroupID as me sees it (DrawingGroupVO). */
	Reply detail(Request req) {
		Store.User me = req.requireUser();
		Store.Drawing d = drawing(req.longParam("drawingGroupID", 0));
		return Reply.ok().put("drawingDetail", drawingView(req, d, me));
	}

	/**
	 * A user's timeline: toViewUserID's drawings (me's own when it is empty), newest first, paged
	 * as loadHomePage, with userInfo and their exam countdown (countDownInfo).
	 */
	Reply journey(Request req) {
		Store.User me = req.user();
		if (me == null) {
			return mustLogin();
		}
		Store.User user = req.has("toViewUserID") ? store.user(req.longParam("toViewUserID", 0)) : me;
		if (user == null) {
			return Reply.error(Codes.THE_USER_IS_NOT_EXISTED, "用户不存在").putList("units", null);
		}
		List<Store.Drawing> theirs = new ArrayList<Store.Drawing>();
		for (Store.Drawing d : store.drawings.values()) {
			if (d.userId == user.id) {
				theirs.add(d);
			}
		}
		return Reply.ok().putList("units", page(req, theirs, me)).put("userInfo", Views.user(req, user, me))
				.put("countDownInfo", MineApi.countDownJson(store, user.id));
	}

	/** Sets me's timeline header picture from the upload backgroundPic. */
	Reply changeBackground(Request req) {
		Store.User me = req.requireUser();
		Upload pic = req.file("backgroundPic");
		if (pic == null || pic.width() == 0) {
			return Reply.error(Codes.PASSED_PARAMETERS_ERROR, "请上传图片");
		}
		me.backgroundPic = pic.name;
		return Reply.ok().put("backgroundPic", req.fileUrl(pic.name));
	}

	// ---- helpers ----

	/** E0002 for the list screens: with units [] as every list answer has, so a page adds nothing. */
	private static Reply mustLogin() {
		return Reply.error(Codes.YOU_MUST_LOGIN, "请先登录").putList("units", null);
	}

	/**
	 * The not deleted drawings of the list (in id order), newest first: those with an id below
	 * pageInfo.minID when it is above 0, at most pageInfo.requestNum of them.
	 */
	private static List<JsonObject> page(Request req, List<Store.Drawing> drawings, Store.User me) {
		Page page = new Page(req);
		List<JsonObject> units = new ArrayList<JsonObject>();
		for (int i = drawings.size() - 1; i >= 0; i--) {
			Store.Drawing d = drawings.get(i);
			if (!d.deleted && page.takes(d.id)) {
				units.add(drawingView(req, d, me));
			}
		}
		return units;
	}

	// ---- views other areas reuse ----

	/**
	 * com.sollanor.ui.entity.HomePageUnitVO of drawing d as seen by me (null when nobody is
	 * logged in): owner, up to three pictures with their stored width and height (unused slots
	 * left out), voice note, like and comment counts, isLike "1"/"0" and likeID (me's like, 0 when
	 * none).
	 */
	public static JsonObject drawingView(Request req, Store.Drawing d, Store.User me) {
		Store store = req.store;
		Store.User owner = store.user(d.userId);
		JsonObject json = new JsonObject();
		json.addProperty("userID", d.userId);
		if (owner != null) {
			json.addProperty("loginName", Views.text(owner.nickname));
			json.addProperty("identity", owner.identity);
			json.addProperty("studio", Views.studio(owner));
			json.addProperty("isIndentification", owner.isIdentification);
			json.addProperty("isIntitution", String.valueOf(owner.isInstitution));
			json.addProperty("facePath", req.fileUrl(owner.avatar));
			json.addProperty("school", Views.text(owner.school));
			json.addProperty("location", Views.text(owner.location));
			String distance = Views.distance(me, owner);
			if (!distance.isEmpty()) {
				json.addProperty("distance", distance);
			}
		}
		json.add("createTime", Reply.tree(d.createTime));
		json.addProperty("intervalStr", interval(store, d.createTime));
		json.addProperty("drawingGroupID", d.id);
		for (int i = 0; i < d.pictures.size() && i < 3; i++) {
			Store.Picture p = d.pictures.get(i);
			json.addProperty("drawing" + (i + 1), req.fileUrl(p.image));
			json.addProperty("drawing" + (i + 1) + "Width", String.valueOf(p.width));
			json.addProperty("drawing" + (i + 1) + "Height", String.valueOf(p.height));
		}
		if (d.voice != null) {
			json.addProperty("soundDetailPath", req.fileUrl(d.voice));
			json.addProperty("soundTime", d.voiceSeconds);
		}
		json.addProperty("drawingType", Views.text(d.type));
		json.addProperty("lastTime", Views.text(d.lastTime));
		json.addProperty("drawingLocation", Views.text(d.locationName));
		String drawingDistance = me == null ? "" : Views.distance(me.latitude, me.longitude, d.latitude, d.longitude);
		if (!drawingDistance.isEmpty()) {
			json.addProperty("drawingDistance", drawingDistance);
		}
		json.addProperty("drawingDesc", Views.text(d.description));
		int likes = 0;
		long likeId = 0;
		for (Store.Like l : store.likes.values()) {
			if (l.drawingId == d.id) {
				likes++;
				if (me != null && l.userId == me.id) {
					likeId = l.id;
				}
			}
		}
		int comments = 0;
		for (Store.Comment c : store.comments.values()) {
			if (c.drawingId == d.id) {
				comments++;
			}
		}
		json.addProperty("likeCount", String.valueOf(likes));
		json.addProperty("isLike", likeId != 0 ? "1" : "0");
		json.addProperty("likeID", likeId);
		json.addProperty("commentCount", String.valueOf(comments));
		return json;
	}

	/** How long ago time was, as the lists show it: 刚刚, N分钟前, N小时前, N天前. */
	public static String interval(Store store, Date time) {
		if (time == null) {
			return "";
		}
		long minutes = Math.max(0, store.now() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
