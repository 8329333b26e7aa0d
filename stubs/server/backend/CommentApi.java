// Stand-in for the app's backend (test helper): comments on drawings -- the list of a drawing's
// comments, posting a text, voice or picture comment (or a reply), deleting one's own comment.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * /comment/showCommentListByDrawing, /drawing/commentDrawing, /comment/delComment.
 *
 * A comment has a text body, a voice file (AMR-NB, its length worked out from the file) or a
 * picture (its width and height measured). It tells the drawing's owner, and the user replied
 * to, with a type 400 notification (none to oneself).
 */
public class CommentApi extends Api {

	/** Bytes of an AMR-NB frame (its header byte included) by the frame type, bits 3..6 of that byte. */
	private static final int[] AMR_FRAME_BYTES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
	private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/comment/showCommentListByDrawing", this::list);
		routes.put("/drawing/commentDrawing", this::comment);
		routes.put("/comment/delComment", this::delete);
	}

	/**
	 * Comments: the comments on drawing group drawingGroupID, newest first, paged by
	 * pageInfo.minID (only older ids; absent or 0 = from the newest) and pageInfo.requestNum.
	 */
	Reply list(Request req) {
		req.requireUser();
		Store.Drawing d = drawing(req.longParam("drawingGroupID", 0));
		Page page = new Page(req);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Comment c : Store.newestFirst(store.comments)) {
			if (c.drawingId == d.id && page.takes(c.id)) {
				rows.add(commentView(req, c));
			}
		}
		return Reply.ok().putList("Comments", rows);
	}

	/**
	 * Comments on drawing group comment.drawingGroupId as the session user, replying to
	 * comment.toUserid when sent: comment.commentBody, the voice file comment.soundFile or the
	 * picture comment.commentPic (an empty file part counts as none). E7001 when there is none
	 * of them, or the voice is no AMR or the picture no picture.
	 */
	Reply comment(Request req) {
		Store.User me = req.requireUser();
		Store.Drawing d = drawing(req.longParam("comment.drawingGroupId", 0));
		long toUserId = req.longParam("comment.toUserid", 0);
		if (toUserId != 0 && store.user(toUserId) == null) {
			return Reply.error(Codes.THE_USER_IS_NOT_EXISTED, "用户不存在");
		}
		Store.Comment c = new Store.Comment();
		if (req.has("comment.commentBody")) {
			c.body = req.param("comment.commentBody");
		}
		Upload voice = req.nonEmptyFile("comment.soundFile");
		if (voice != null) {
			int seconds = voiceSeconds(voice.file);
			if (seconds <= 0) {
				return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "语音文件无法识别");
			}
			c.voice = voice.name;
			c.voiceSeconds = String.valueOf(seconds);
		}
		Upload pic = req.nonEmptyFile("comment.commentPic");
		if (pic != null) {
			if (pic.width() == 0) {
				return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "图片无法识别");
			}
			c.picture = pic.name;
			c.picWidth = pic.width();
			c.picHeight = pic.height();
		}
		if (c.body == null && c.voice == null && c.picture == null) {
			return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "评论内容为空");
		}
		c.id = store.newId();
		c.drawingId = d.id;
		c.userId = me.id;
		c.toUserId = toUserId;
		c.createTime = store.nowDate();
		store.comments.put(c.id, c);
		notify(d.userId, me, c);
		if (toUserId != 0 && toUserId != d.userId) {
			notify(toUserId, me, c);
		}
		return Reply.ok();
	}

	/** Deletes the session user's own comment delCommentID. */
	Reply delete(Request req) {
		Store.User me = req.requireUser();
		Store.Comment c = store.comments.get(req.longParam("delCommentID", 0));
		if (c == null) {
			return Reply.error(Codes.PASSED_PARAMETERS_ERROR, "评论不存在");
		}
		if (c.userId != me.id) {
			return Reply.error(Codes.DELETE_NOT_BY_OWNER, "不能删除别人的评论");
		}
		store.comments.remove(c.id);
		return Reply.ok();
	}

	// ---- helpers ----

	/** A type 400 notification of comment c to user toUserId, unless it is the commenter. */
	private void notify(long toUserId, Store.User from, Store.Comment c) {
		if (toUserId == from.id) {
			return;
		}
		Store.Notification n = store.addNotification(toUserId, from.id, Store.Notification.TYPE_COMMENT, store.nowDate());
		n.drawingId = c.drawingId;
		n.commentId = c.id;
	}

	// ---- used by other areas ----

	/**
	 * Length in whole seconds (rounded, at least 1) of an AMR-NB file: "#!AMR\n" then frames of
	 * 20 ms each, whose first byte gives their type and so their size. 0 when the file is not
	 * AMR-NB or holds no frame.
	 */
	public static int voiceSeconds(File file) {
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return 0;
		}
		if (data.length < AMR_MAGIC.length) {
			return 0;
		}
		for (int i = 0; i < AMR_MAGIC.length; i++) {
			if (data[i] != AMR_MAGIC[i]) {
				return 0;
			}
		}
		long frames = 0;
		int pos = AMR_MAGIC.length;
		while (pos < data.length) {
			int size = AMR_FRAME_BYTES[(data[pos] >> 3) & 0x0F];
			if (pos + size > data.length) {
				break;
			}
			frames++;
			pos += size;
		}
		if (frames == 0) {
			return 0;
		}
		return (int) Math.max(1, (frames * 20 + 500) / 1000);
	}

	/** com.sollanor.ui.entity.CommentVO of comment c. */
	public static JsonObject commentView(Request req, Store.Comment c) {
		Store store = req.store;
		Store.User author = store.user(c.userId);
		Store.User to = c.toUserId == 0 ? null : store.user(c.toUserId);
		Store.Drawing d = store.drawings.get(c.drawingId);
		JsonObject json = new JsonObject();
		json.addProperty("commentID", c.id);
		json.addProperty("commentUserID", c.userId);
		if (author != null) {
			json.addProperty("commentUserName", Views.text(author.nickname));
			if (author.identity != 0) {
				json.addProperty("commentIdentify", String.valueOf(author.identity));
			}
			json.addProperty("commentFacePath", req.fileUrl(author.avatar));
			json.addProperty("isIndentification", author.isIdentification);
			json.addProperty("isIntitution", author.isInstitution);
		}
		json.addProperty("toUserID", c.toUserId);
		json.addProperty("isReplay", to == null ? 0 : 1);
		if (to != null) {
			json.addProperty("toUserName", Views.text(to.nickname));
		}
		json.add("commentTime", Reply.tree(c.createTime));
		json.addProperty("IntegerervalStr", FeedApi.interval(store, c.createTime));
		json.addProperty("commentDrawingID", c.drawingId);
		if (d != null) {
			json.addProperty("commentDrawingOwnerID", d.userId);
			if (!d.pictures.isEmpty()) {
				json.addProperty("commentDrawingSmallUrl", req.fileUrl(d.pictures.get(0).image));
				json.addProperty("commentDrawingLargeUrl", req.fileUrl(d.pictures.get(0).image));
			}
		}
		if (c.body != null) {
			json.addProperty("commentBody", c.body);
		}
		if (c.voice != null) {
			json.addProperty("commentSoundPath", req.fileUrl(c.voice));
			json.addProperty("commentSoundTime", c.voiceSeconds);
		}
		Views.addCommentPicture(json, req, c);
		return json;
	}
}
