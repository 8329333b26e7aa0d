// Stand-in for the app's backend (test helper): the backend's data, kept in memory.
package backend;

import java.io.File;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the backend knows, for all areas. Tables are insertion-ordered maps from id to
 * entity; ids come from one sequence (newId), so a larger id is always a newer row. Uploaded
 * files live in filesDir and entities keep only their file name (see Request.fileUrl).
 *
 * The server runs every handler while holding this object's lock; code outside a handler (a
 * test) should use the synchronized methods, or synchronize on the Store itself.
 */
public class Store {

	public static final String PURPOSE_REGISTER = "register";
	public static final String PURPOSE_RESET = "reset";

	public final File filesDir;

	private Clock clock = Clock.systemDefaultZone();
	private long sequence = 1000;

	// ---- tables ----
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, Drawing> drawings = new LinkedHashMap<Long, Drawing>();
	public final Map<Long, Like> likes = new LinkedHashMap<Long, Like>();
	public final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	public final Map<Long, Follow> follows = new LinkedHashMap<Long, Follow>();
	public final Map<Long, Notification> notifications = new LinkedHashMap<Long, Notification>();
	public final Map<Long, CountDown> countdowns = new LinkedHashMap<Long, CountDown>();
	public final Map<Long, Feedback> feedbacks = new LinkedHashMap<Long, Feedback>();
	public final Map<Long, Studio> studios = new LinkedHashMap<Long, Studio>();
	public final Map<Long, Report> reports = new LinkedHashMap<Long, Report>();
	/** The one verification code of each phone, by phone. */
	public final Map<String, VerifyCode> codes = new HashMap<String, VerifyCode>();

	// ---- SMS gateway stand-in ----
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	/** phone -> {epoch day, codes sent that day} */
	private final Map<String, long[]> sentToday = new HashMap<String, long[]>();

	// ---- settings (tests may change them) ----
	/** Version of the app the server offers; older clients are told to update. */
	public String appVersion = "1.0";
	/** Text shown with the update offer; null gives a default. */
	public String appUpdateInfo;
	/** Where the update is downloaded; null gives BASE/files/xueyou.apk. */
	public String appUpdateUrl;
	/** How many codes one phone may be sent in a day. */
	public int dailyCodeLimit = 5;
	/** How long a verification code can be verified after it is sent. */
	public long codeLifetimeMillis = 5 * 60 * 1000L;

	public Store(File filesDir) {
		this.filesDir = filesDir;
	}

	// ---- clock and ids ----

	public synchronized void setClock(Clock clock) {
		this.clock = clock;
	}

	public synchronized long now() {
		return clock.millis();
	}

	public synchronized Date nowDate() {
		return new Date(clock.millis());
	}

	public synchronized long newId() {
		return ++sequence;
	}

	public static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- lookups ----

	public synchronized User user(long id) {
		return users.get(id);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByName(String nickname) {
		for (User u : users.values()) {
			if (u.nickname != null && u.nickname.equals(nickname)) {
				return u;
			}
		}
		return null;
	}

	public synchronized boolean isFollowing(long fromUserId, long toUserId) {
		for (Follow f : follows.values()) {
			if (f.fromUserId == fromUserId && f.toUserId == toUserId) {
				return true;
			}
		}
		return false;
	}

	/** Rows of a table in the order they were added, as a new list. */
	public static <T> List<T> list(Map<Long, T> table) {
		return new ArrayList<T>(table.values());
	}

	/** Rows of a table newest first (the reverse of list), as a new list. */
	public static <T> List<T> newestFirst(Map<Long, T> table) {
		List<T> rows = list(table);
		Collections.reverse(rows);
		return rows;
	}

	// ---- adding rows ----

	/**
	 * Adds a notification of type from fromUserId to toUserId, with a new id, and answers it; the
	 * caller sets its drawingId, commentId or likeId.
	 */
	public synchronized Notification addNotification(long toUserId, long fromUserId, int type, Date createTime) {
		Notification n = new Notification();
		n.id = newId();
		n.toUserId = toUserId;
		n.fromUserId = fromUserId;
		n.type = type;
		n.createTime = createTime;
		notifications.put(n.id, n);
		return n;
	}

	// ---- SMS gateway stand-in ----

	/**
	 * "Texts" a message: prints it on the console and keeps the code for lastCode. Answers false,
	 * sending nothing, when the phone has had dailyCodeLimit codes today.
	 */
	public synchronized boolean sendSms(String phone, String code, String text) {
		long day = LocalDate.from(Instant.ofEpochMilli(clock.millis()).atZone(clock.getZone())).toEpochDay();
		long[] sent = sentToday.get(phone);
		if (sent == null || sent[0] != day) {
			sent = new long[] { day, 0 };
			sentToday.put(phone, sent);
		}
		if (sent[1] >= dailyCodeLimit) {
			return false;
		}
		sent[1]++;
		lastCodes.put(phone, code);
		System.out.println("[SMS to " + phone + "] " + text);
		return true;
	}

	/** The last verification code texted to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	// ---- entities ----

	public static class User {
		public long id;
		public String phone;
		public String password;
		/** The login name (学友号), UserDO.logname. */
		public String nickname;
		/** 0 male, 1 female, 2 not set (UserDO.gender). */
		public int gender = 2;
		/** As DataUtil reads it: 0 小学生, 1 初中生, 2 高中生, 3 小学老师, 4 初中老师, 5 高中老师, 6 其他. */
		public long identity;
		public String province;
		public String school;
		public String studio;
		public long studioId;
		public String email;
		/** The signature. */
		public String description;
		/** File names in filesDir, or null. */
		public String avatar;
		public String backgroundPic;
		public Double latitude;
		public Double longitude;
		/** Place name the client sends (its LOCATION setting). */
		public String location;
		public int isIdentification;
		public int isInstitution;
		public String appleToken;
		public String platform;
		/** passID of the session; null when logged out. */
		public String sessionKey;
		/** Imported address book: phone -> name as the user has it. */
		public Map<String, String> contacts = new LinkedHashMap<String, String>();
		public Date createTime;
		public Date lastLoginTime;
	}

	/** A drawing group: up to three pictures with one description and one voice note. */
	public static class Drawing {
		/** The drawingGroupID. */
		public long id;
		public long userId;
		public String description;
		/** Subject index the client sends (drawingGroup.type). */
		public String type;
		/** Time spent index the client sends (drawingGroup.lastTime). */
		public String lastTime;
		public String locationName;
		public Double latitude;
		public Double longitude;
		/** File name of the voice note, or null. */
		public String voice;
		public int voiceSeconds;
		public List<Picture> pictures = new ArrayList<Picture>();
		public Date createTime;
		public boolean deleted;
	}

	public static class Picture {
		/** The drawingID. */
		public long id;
		public long drawingId;
		/** File name in filesDir. */
		public String image;
		public int width;
		public int height;
		public Date createTime;
	}

	public static class Like {
		public long id;
		public long drawingId;
		public long userId;
		public Date createTime;
	}

	public static class Comment {
		public long id;
		public long drawingId;
		public long userId;
		/** The user replied to, 0 for none. */
		public long toUserId;
		public String body;
		/** File names in filesDir, or null. */
		public String voice;
		public String voiceSeconds;
		public String picture;
		public int picWidth;
		public int picHeight;
		public Date createTime;
	}

	public static class Follow {
		public long id;
		public long fromUserId;
		public long toUserId;
		public Date createTime;
	}

	public static class Notification {
		/** fromUserId followed toUserId (MessageAdapter shows 关注了你). */
		public static final int TYPE_FOLLOW = 100;
		/** fromUserId commented on toUserId's drawing, or replied to toUserId (Comment.toUserId). */
		public static final int TYPE_COMMENT = 400;
		/** fromUserId liked toUserId's drawing (赞了你的提问). */
		public static final int TYPE_LIKE = 700;
		public long id;
		/** Who is notified. */
		public long toUserId;
		/** Whose action it is. */
		public long fromUserId;
		public int type;
		public long drawingId;
		public long commentId;
		public long likeId;
		public Date createTime;
	}

	public static class CountDown {
		public long id;
		public long userId;
		public String name;
		public Date endDate;
		public int status;
		public Date createTime;
	}

	public static class Feedback {
		public long id;
		public long userId;
		public String content;
		public Date createTime;
	}

	public static class Studio {
		public long id;
		public String name;
	}

	public static class Report {
		public long id;
		public long userId;
		public String type;
		public String objectType;
		public long objectId;
		public Date createTime;
	}

	/** A verification code texted to a phone, for registration or for a password reset. */
	public static class VerifyCode {
		/** The codeID the client sends back. */
		public String id;
		public String phone;
		public String purpose;
		public String code;
		public long sentAt;
		public boolean verified;
		/** Issued when verified (passwordToken), sent back as code.authToken. */
		public String authToken;
		public boolean used;
	}
}
