// Stand-in for the app's backend (test helper): JSON forms of Store entities that several areas
// answer with.
package backend;

import java.util.Locale;

import com.google.gson.JsonObject;

/**
 * JSON in the field names of the app's entity classes (Gson reads them by field name).
 * Strings are never null ("" instead), so the app may call trim() etc. on them; a user without
 * a studio has studio "0", as the app expects.
 */
public final class Views {

	private Views() {
	}

	/**
	 * com.sollanor.ui.entity.UserDO of user as seen by viewer (null when nobody is logged in).
	 * Only the user themself gets telephone and defaultSessionKey. likeCount and commentCount
	 * count the likes and comments the user made; isFollow is "1" when viewer follows user.
	 */
	public static JsonObject user(Request req, Store.User user, Store.User viewer) {
		Store store = req.store;
		boolean self = viewer != null && viewer.id == user.id;
		JsonObject json = new JsonObject();
		json.addProperty("userID", user.id);
		json.addProperty("userName", text(user.nickname));
		json.addProperty("logname", text(user.nickname));
		json.addProperty("defaultSessionKey", self ? text(user.sessionKey) : "");
		json.addProperty("telephone", self ? text(user.phone) : "");
		json.addProperty("email", text(user.email));
		json.addProperty("facePath", req.fileUrl(user.avatar));
		json.addProperty("facePathLarge", req.fileUrl(user.avatar));
		json.addProperty("backgroundPic", req.fileUrl(user.backgroundPic));
		json.addProperty("identity", user.identity);
		json.addProperty("gender", user.gender);
		json.addProperty("province", text(user.province));
		json.addProperty("school", text(user.school));
		json.addProperty("studio", studio(user));
		json.addProperty("description", text(user.description));
		json.addProperty("isFollow", viewer != null && !self && store.isFollowing(viewer.id, user.id) ? "1" : "0");
		int drawings = 0;
		for (Store.Drawing d : store.drawings.values()) {
			if (d.userId == user.id && !d.deleted) {
				drawings++;
			}
		}
		int likes = 0;
		for (Store.Like l : store.likes.values()) {
			if (l.userId == user.id) {
				likes++;
			}
		}
		int comments = 0;
		for (Store.Comment c : store.comments.values()) {
			if (c.userId == user.id) {
				comments++;
			}
		}
		int fans = 0;
		int following = 0;
		for (Store.Follow f : store.follows.values()) {
			if (f.toUserId == user.id) {
				fans++;
			}
			if (f.fromUserId == user.id) {
				following++;
			}
		}
		json.addProperty("drawingCount", drawings);
		json.addProperty("likeCount", likes);
		json.addProperty("commentCount", comments);
		json.addProperty("fansCount", fans);
		json.addProperty("followCount", following);
		json.addProperty("distance", distance(viewer, user));
		json.addProperty("location", text(user.location));
		json.addProperty("latitude", user.latitude == null ? 0 : user.latitude);
		json.addProperty("longitude", user.longitude == null ? 0 : user.longitude);
		String contactName = viewer == null ? null : viewer.contacts.get(user.phone);
		json.addProperty("contactName", text(contactName));
		return json;
	}

	/**
	 * Distance in km between two users' last known places, one decimal ("3.2"); "" when either
	 * has none.
	 */
	public static String distance(Store.User a, Store.User b) {
		if (a == null || b == null) {
			return "";
		}
		return distance(a.latitude, a.longitude, b.latitude, b.longitude);
	}

	/** Distance in km between two places, one decimal ("3.2"); "" when a coordinate is missing. */
	public static String distance(Double lat1, Double lon1, Double lat2, Double lon2) {
		if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
			return "";
		}
		return String.format(Locale.ROOT, "%.1f", km(lat1, lon1, lat2, lon2));
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** The user's studio name, "0" when they have none. */
	public static String studio(Store.User u) {
		return u.studio == null || u.studio.isEmpty() ? "0" : u.studio;
	}

	/** URL of the drawing's first picture, "" when it has none. */
	public static String cover(Request req, Store.Drawing d) {
		return d.pictures.isEmpty() ? "" : req.fileUrl(d.pictures.get(0).image);
	}

	/** Adds commentPicPath, commentPicWidth and commentPicHeight when comment c has a picture. */
	public static void addCommentPicture(JsonObject json, Request req, Store.Comment c) {
		if (c.picture != null) {
			json.addProperty("commentPicPath", req.fileUrl(c.picture));
			json.addProperty("commentPicWidth", c.picWidth);
			json.addProperty("commentPicHeight", c.picHeight);
		}
	}

	/** s, or "" for null. */
	public static String text(String s) {
		return s == null ? "" : s;
	}
}
