// Stand-in for the app's backend (test helper): the friend tab -- recommended (active), new and
// nearby users, contacts or same-studio users, following and unfollowing.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * /recomend/getActiveUsers, /recomend/getNewUsers, /recomend/getNearbyUsers,
 * /recomend/getContactOrSameStudioUsers, /user/followUser, /user/unfollowUser.
 *
 * Lists come PAGE_SIZE users a page (pageNum from 0) and leave out the viewer. A list with no user
 * at all answers its "no user" code (E5001 new, E5002 recommended and contacts/studio); a page
 * past the end is an empty list.
 */
public class FriendApi extends Api {

	static final int PAGE_SIZE = 20;
	/** Activity counted for the recommended list: what a user did in this many last days. */
	static final long ACTIVE_DAYS = 7;

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/recomend/getActiveUsers", this::activeUsers);
		routes.put("/recomend/getNewUsers", this::newUsers);
		routes.put("/recomend/getNearbyUsers", this::nearbyUsers);
		routes.put("/recomend/getContactOrSameStudioUsers", this::contactOrSameStudioUsers);
		routes.put("/user/followUser", this::follow);
		routes.put("/user/unfollowUser", this::unfollow);
	}

	/**
	 * Recommended users: the most active first (drawings posted, likes and comments made in the
	 * last ACTIVE_DAYS days), then the newest. pageNum.
	 */
	Reply activeUsers(Request req) {
		Store.User me = req.requireUser();
		long since = store.now() - ACTIVE_DAYS * 24 * 60 * 60 * 1000L;
		final Map<Long, Integer> activity = new HashMap<Long, Integer>();
		for (Store.Drawing d : store.drawings.values()) {
			if (!d.deleted && d.createTime.getTime() >= since) {
				count(activity, d.userId);
			}
		}
		for (Store.Like l : store.likes.values()) {
			if (l.createTime.getTime() >= since) {
				count(activity, l.userId);
			}
		}
		for (Store.Comment c : store.comments.values()) {
			if (c.createTime.getTime() >= since) {
				count(activity, c.userId);
			}
		}
		List<Store.User> users = others(me);
		Collections.sort(users, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				int byActivity = Integer.compare(activeness(activity, b), activeness(activity, a));
				return byActivity != 0 ? byActivity : Long.compare(b.id, a.id);
			}
		});
		if (users.isEmpty()) {
			return Reply.error(Codes.NO_RECOMEND_USER, "暂无推荐用户");
		}
		return Reply.ok().putList("recomendUsers", page(req, users, me, null, null));
	}

	/** Users newest first. pageNum. */
	Reply newUsers(Request req) {
		Store.User me = req.requireUser();
		List<Store.User> users = others(me);
		Collections.reverse(users);
		if (users.isEmpty()) {
			return Reply.error(Codes.NO_NEW_USER, "暂无新用户");
		}
		return Reply.ok().putList("recomendNewUserList", page(req, users, me, null, null));
	}

	/**
	 * Users with a saved location, nearest first to latitude, longitude, with the distance in km
	 * from there. pageNum; the session (userID, passID) is optional and only leaves the viewer
	 * out and gives isFollow.
	 */
	Reply nearbyUsers(Request req) {
		final Double latitude = req.doubleParam("latitude");
		final Double longitude = req.doubleParam("longitude");
		if (latitude == null || longitude == null) {
			return Reply.error(Codes.USER_DID_NOT_LOCATED, "无法获取您的位置");
		}
		Store.User me = req.user();
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : others(me)) {
			if (u.latitude != null && u.longitude != null) {
				users.add(u);
			}
		}
		Collections.sort(users, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				return Double.compare(Views.km(latitude, longitude, a.latitude, a.longitude),
						Views.km(latitude, longitude, b.latitude, b.longitude));
			}
		});
		return Reply.ok().putList("recomendUsers", page(req, users, me, latitude, longitude));
	}

	/**
	 * Users in the viewer's address book or of the viewer's studio, newest first, all at once.
	 */
	Reply contactOrSameStudioUsers(Request req) {
		Store.User me = req.requireUser();
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : others(me)) {
			if (me.contacts.containsKey(u.phone) || sameStudio(me, u)) {
				users.add(u);
			}
		}
		if (users.isEmpty()) {
			return Reply.error(Codes.NO_RECOMEND_USER, "暂无推荐用户");
		}
		Collections.reverse(users);
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (Store.User u : users) {
			result.add(recomendUser(req, u, me, null, null));
		}
		return Reply.ok().putList("recomendUsers", result);
	}

	/** Follows toUserID and notifies them (type Notification.TYPE_FOLLOW). */
	Reply follow(Request req) {
		Store.User me = req.requireUser();
		Store.User to = target(req, me);
		if (store.isFollowing(me.id, to.id)) {
			return Reply.error(Codes.ALREADY_FOLLOW_TARGET_UESR, "已经关注过该用户");
		}
		Store.Follow f = new Store.Follow();
		f.id = store.newId();
		f.fromUserId = me.id;
		f.toUserId = to.id;
		f.createTime = store.nowDate();
		store.follows.put(f.id, f);
		store.addNotification(to.id, me.id, Store.Notification.TYPE_FOLLOW, f.createTime);
		return Reply.ok();
	}

	/** Stops following toUserID. */
	Reply unfollow(Request req) {
		Store.User me = req.requireUser();
		Store.User to = target(req, me);
		for (Store.Follow f : Store.list(store.follows)) {
			if (f.fromUserId == me.id && f.toUserId == to.id) {
				store.follows.remove(f.id);
				return Reply.ok();
			}
		}
		return Reply.error(Codes.USER_DID_NOT_FOLLOWED, "尚未关注该用户");
	}

	// ---- helpers ----

	private Store.User target(Request req, Store.User me) {
		Store.User to = store.user(req.longParam("toUserID", 0));
		if (to == null) {
			throw new ApiError(Codes.THE_USER_IS_NOT_EXISTED, "用户不存在");
		}
		if (to.id == me.id) {
			throw new ApiError(Codes.PASSED_PARAMETERS_ERROR, "不能关注自己");
		}
		return to;
	}

	/** All users but me (null: all), oldest first. */
	private List<Store.User> others(Store.User me) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : store.users.values()) {
			if (me == null || u.id != me.id) {
				users.add(u);
			}
		}
		return users;
	}

	private static void count(Map<Long, Integer> activity, long userId) {
		Integer n = activity.get(userId);
		activity.put(userId, n == null ? 1 : n + 1);
	}

	private static int activeness(Map<Long, Integer> activity, Store.User u) {
		Integer n = activity.get(u.id);
		return n == null ? 0 : n;
	}

	private static boolean sameStudio(Store.User a, Store.User b) {
		if (a.studioId != 0 && a.studioId == b.studioId) {
			return true;
		}
		return a.studio != null && !a.studio.isEmpty() && !"0".equals(a.studio) && a.studio.equals(b.studio);
	}

	/** The pageNum'th PAGE_SIZE users as RecomendUserVO. */
	private List<JsonObject> page(Request req, List<Store.User> users, Store.User me, Double latitude,
			Double longitude) {
		int from = req.intParam("pageNum", 0) * PAGE_SIZE;
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (int i = Math.max(from, 0); i < users.size() && i < from + PAGE_SIZE; i++) {
			result.add(recomendUser(req, users.get(i), me, latitude, longitude));
		}
		return result;
	}

	/**
	 * com.sollanor.ui.entity.RecomendUserVO of u as me sees it. distance (km) is from
	 * latitude/longitude when given, else from me's saved place, and left out when unknown, as
	 * is contactName when u is not in me's address book.
	 */
	static JsonObject recomendUser(Request req, Store.User u, Store.User me, Double latitude, Double longitude) {
		JsonObject json = new JsonObject();
		json.addProperty("userID", u.id);
		json.addProperty("userName", Views.text(u.nickname));
		json.addProperty("userFace", req.fileUrl(u.avatar));
		json.addProperty("identify", u.identity);
		json.addProperty("gender", u.gender);
		json.addProperty("isFollow", me != null && req.store.isFollowing(me.id, u.id) ? 1 : 0);
		String distance = Views.distance(latitude, longitude, u.latitude, u.longitude);
		if (distance.isEmpty()) {
			distance = Views.distance(me, u);
		}
		if (!distance.isEmpty()) {
			json.addProperty("distance", distance);
		}
		json.addProperty("location", Views.text(u.location));
		json.addProperty("studio", Views.studio(u));
		if (me != null && me.contacts.containsKey(u.phone)) {
			json.addProperty("contactName", me.contacts.get(u.phone));
		}
		json.addProperty("latitude", u.latitude == null ? 0 : u.latitude);
		json.addProperty("longitude", u.longitude == null ? 0 : u.longitude);
		return json;
	}
}
