// Stand-in for the app's backend (test helper): publishing a drawing group -- its picture,
// description, subject, time spent, place and voice note.
package backend;

import java.util.Map;

/**
 * /drawing/postDrawing. The new drawing group goes to the top of the feeds and the timeline
 * (FeedApi lists drawings newest first).
 */
public class PublishApi extends Api {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/drawing/postDrawing", this::postDrawing);
	}

	/**
	 * Posts a drawing group of the session user: the picture drawingGroup.drawing1.image (E2001
	 * when there is none or it is no picture), drawingGroup.desc, drawingGroup.type,
	 * drawingGroup.lastTime, drawingGroup.locationName, drawingGroup.latitude and
	 * drawingGroup.longgitude (sent when the place is switched on), and the voice note drawingGroup.drawing1.soundDetail
	 * (AMR-NB; E7001 when it is not).
	 */
	Reply postDrawing(Request req) {
		Store.User me = req.requireUser();
		Upload image = req.file("drawingGroup.drawing1.image");
		if (image == null || image.width() == 0) {
			return Reply.error(Codes.CAN_NOT_POST_DRAWING_WITHOUT_IMG, "请上传作品图片");
		}
		Store.Drawing d = new Store.Drawing();
		Upload voice = req.nonEmptyFile("drawingGroup.drawing1.soundDetail");
		if (voice != null) {
			d.voiceSeconds = CommentApi.voiceSeconds(voice.file);
			if (d.voiceSeconds <= 0) {
				return Reply.error(Codes.THE_INPUT_CONTENT_INVALID, "语音文件无法识别");
			}
			d.voice = voice.name;
		}
		d.id = store.newId();
		d.userId = me.id;
		d.description = req.param("drawingGroup.desc", "");
		d.type = req.param("drawingGroup.type");
		d.lastTime = req.param("drawingGroup.lastTime");
		if (req.has("drawingGroup.locationName")) {
			d.locationName = req.param("drawingGroup.locationName");
		}
		d.latitude = req.doubleParam("drawingGroup.latitude");
		d.longitude = req.doubleParam("drawingGroup.longgitude");
		d.createTime = store.nowDate();
		Store.Picture p = new Store.Picture();
		p.id = store.newId();
		p.drawingId = d.id;
		p.image = image.name;
		p.width = image.width();
		p.height = image.height();
		p.createTime = d.createTime;
		d.pictures.add(p);
		store.drawings.put(d.id, d);
		return Reply.ok();
	}
}
