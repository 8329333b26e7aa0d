/*
 * Builds the intents for taking a photo with the camera or picking one from the gallery, then
 * turns the returned image into a processed file on a background task and reports the outcome to
 * the supplied Handler. goTakePhoto stores the camera output path in fileName, which fileScan
 * later reads, so goTakePhoto must be called on the same instance before the camera result
 * arrives. The caller starts each intent with RETURN_IMAGE_FROM_CAMERA or RETURN_IMAGE_FROM_ALBUM
 * so onActivityResult can route it. Results reach the Handler as what 1 with the file path in obj,
 * what 2 when processing returns "-1", and what 3 when it returns "-2".
 */
package com.sollanor.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYApplication;
import com.sollanor.datacache.CacheFileUtils;

import java.io.File;

/**
 * 功能类：相册，拍照
 * 
 */
public class PhoneTool {

	/**
	 * Request codes that must be passed to startActivityForResult so the routing in
	 * onActivityResult matches.
	 */
	public static final int RETURN_IMAGE_FROM_CAMERA = 1001;
	public static final int RETURN_IMAGE_FROM_ALBUM = 1002;

	private String fileName;
	private String tempFileName;

	private Handler handler;

	public PhoneTool(Handler handler) {
		this.handler = handler;
	}
	
	public Intent goTakePhoto(){
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Kept in a field because the camera writes to this path and fileScan needs it after the
		// activity returns.
		fileName = CacheFileUtils.getUpLoadPhotosPath();
		Uri uri = Uri.fromFile(new File(fileName));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("orientation", 0);
		return intent;
	}
	
	public Intent goChoosePics(){
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result sends no message at all, so the Handler must not wait for
		// one.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {
				fileScan();
			} else if (requestCode == RETURN_IMAGE_FROM_ALBUM) {
				dealChoosedPic(data);
			}
		}
	}

	public void dealChoosedPic(Intent data) {
		final Uri selectedImage = data.getData();
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

			@Override
			protected void doTask() {
				// Both the file path and the orientation are requested, but only the path column
				// is read below.
				String[] filePathColumn = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };
				Cursor cursor = IHYApplication.getContext()
						.getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
				if (cursor != null) {
					String picturePath;
					try {
						// Only the first row of the query is used.
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					tempFileName = BitmapUtil.genarateFileToPhotos(picturePath,
							false, false);
					// An empty result sends nothing; "-1" maps to what 2, "-2" to what 3, and any
					// other string is treated as the output path and sent as what 1.
					if (!TextUtils.isEmpty(tempFileName)) {
						if (null != tempFileName
								&& tempFileName.equals("-1")) {
							handler.sendEmptyMessage(2);
						} else if (null != tempFileName
								&& tempFileName.equals("-2")) {
							handler.sendEmptyMessage(3);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = tempFileName;
							handler.sendMessage(msg);
						}
					}
				}

			}
		});
	}

	public void fileScan() {
		// With no stored path this still reports what 1, but with a null obj. An existing fileName
		// that no longer exists on disk sends no message.
		if (TextUtils.isEmpty(fileName)) {
			tempFileName = null;
			handler.sendEmptyMessage(1);
		} else if (CacheFileUtils.isExists(fileName)) {
			TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

				@Override
				protected void doTask() {
					// Same reporting as the album path, except that true is passed as the second
					// argument.
					tempFileName = BitmapUtil.genarateFileToPhotos(fileName,
							true, false);
					if (!TextUtils.isEmpty(tempFileName)) {
						if (null != tempFileName
								&& tempFileName.equals("-1")) {
							handler.sendEmptyMessage(2);
						} else if (null != tempFileName
								&& tempFileName.equals("-2")) {
							handler.sendEmptyMessage(3);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = tempFileName;
							handler.sendMessage(msg);
						}
					}
				}

			});
		}
	}

}
