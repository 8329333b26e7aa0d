/*
 * Shows a paged timeline for the user whose id arrives in the extras under viewId, with an
 * inflated header view above the list. initData loads the first ten units and replaces the
 * adapter's data, and each load-more from the list calls loadData, which appends the next ten
 * after the adapter's last page id. When the loaded user matches the logged-in user, setHeadImage
 * lets a tap on the header background pick a camera or album image. A background task checks the
 * image and sends a message code to TaskHandler, which either runs upload or shows a size dialog.
 * fileName, tempFileName and userDO carry state between these steps.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.BitmapUtil;
import com.sollanor.ui.adapter.TimeLineAdapter;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.UserDO;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

@SuppressLint("HandlerLeak")
public class DrawTimeLineActivity extends IHYBaseActivity implements
		View.OnClickListener {

	/**
	 * Extras key for the id of the user whose timeline is shown; it is static but not final, so
	 * any code can change the key.
	 */
	public static String viewId = "userId";

	public static final String FROM_WHICH_ACTIVITY = "from_which_activity";
	/**
	 * Read from the extras under FROM_WHICH_ACTIVITY in initViews.
	 */
	public String fromActivityName;

	public static final String CLASSIFY_INDEX = "classifyIndex";
	public static final String CREATETIME_INDEX = "createtimeIndex";

	// request code used for the camera
	private static final int RETURN_IMAGE_FROM_CAMERA = 1001;
	// request code used for the album
	private static final int RETURN_IMAGE_FROM_ALBUM = 1002;

	private VPullListView mPullRefreshListView;

	public TimeLineAdapter adapter;

	/**
	 * Set by setHeadImage; upload shows the new local picture in it straight away.
	 */
	ImageView imgHeadBg;
	/**
	 * Path the camera is told to write to; goTakePhoto sets it before launching the camera and
	 * fileScan reads it after the result comes back.
	 */
	private String fileName;// 新增 文件名
	/**
	 * Result of BitmapUtil.genarateFileToPhotos: "-1" and "-2" are checked as failure codes and
	 * any other non-empty value is uploaded as a file path. It is written inside background tasks
	 * and read by upload on the handler's thread.
	 */
	private String tempFileName;// 新增上传的图片 文件名
	/**
	 * User from the latest response; setHeadImage compares its id with the logged-in id to decide
	 * whether the background can be changed.
	 */
	UserDO userDO;
	/**
	 * Handler is tied to the Looper of the thread that creates it, so upload and the dialogs run
	 * there rather than inside the background tasks.
	 */
	private TaskHandler handler = new TaskHandler();// 发送消息

	public static boolean needRefersh = false;
	/**
	 * When true, the next onResume clears it and redraws the list once.
	 */
	public static boolean needUpdate = false;

	/**
	 * Header inflated in initHead and passed to adapter.bindHead after each successful load.
	 */
	View convertView;

	/**
	 * 被访问的id 默认是空的，可以不传
	 */
	String viewUserid = "";

	/**
	 * Counts load-more calls only; requests page by the adapter's last page id instead.
	 */
	int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawline);
		initViews();

	}

	/**
	 * The adapter must exist before initData and initHead run, and initHead adds the header before
	 * setAdapter attaches the list.
	 */
	private void initViews() {
		mPullRefreshListView = (VPullListView) findViewById(R.id.Lv_Feed);
		adapter = new TimeLineAdapter(this, mPullRefreshListView);

		Intent intent = getIntent();
		if (null != intent) {
			viewUserid = intent.getExtras().getString(viewId);
			fromActivityName = intent.getExtras().getString(FROM_WHICH_ACTIVITY);
		}

		// onRefresh below does nothing, so data is fetched only by the first load and by
		// load-more.
		mPullRefreshListView.lockRefresh();
		mPullRefreshListView
				.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						page++;
						loadData();
					}
				});

		findViewById(R.id.titlebar_leftbutton).setOnClickListener(this);
		initData();
		initHead();
		mPullRefreshListView.setAdapter(adapter);
	}

	public void initHead() {
		convertView = LayoutInflater.from(this).inflate(
				R.layout.layout_head_view, null);
		// The null data and false flag add the header as a row that cannot be selected.
		mPullRefreshListView.addHeaderView(convertView, null, false);

	}

	/**
	 * 设置头像点击事件
	 * 
	 * @param img
	 */
	public void setHeadImage(ImageView img) {
		// Nothing is attached if userDO has not loaded yet or belongs to another user, so only the
		// owner's background reacts to taps.
		imgHeadBg = img;
		if (userDO != null
				&& userDO.getUserId() == Long.valueOf(LoginManager
						.getInstance(this).getUserId()).longValue()) {

			imgHeadBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							DrawTimeLineActivity.this);
					dialogBuilder.setTitle("更换背景图片");
					String[] buttons = new String[] { "拍照", "相册", "取消" };
					dialogBuilder.setItems(buttons,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Indexes follow the buttons array: 0 opens the camera, 1 the
									// album, 2 just closes the dialog.
									switch (which) {
									case 0:
										goTakePhoto();
										break;
									case 1:
										goChoosePics();
										break;
									case 2:// 取消
										break;
									default:
										break;
									}
								}
							});
					dialogBuilder.show();
				}
			});
		}

	}

	private void goTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// EXTRA_OUTPUT makes the camera write the full image to this path instead of returning it
		// in the result intent, which is why fileScan reads the file by name.
		fileName = CacheFileUtils.getUpLoadPhotosPath();
		Uri uri = Uri.fromFile(new File(fileName));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 制定path
		// The camera flow uses RETURN_IMAGE_FROM_CAMERA, and onActivityResult sends that code to
		// fileScan.
		startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA); // 有返回结果的拍照方法
	}

	private void goChoosePics() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The album flow uses RETURN_IMAGE_FROM_ALBUM, and onActivityResult sends that code to
		// dealChoosedPic.
		startActivityForResult(picture, RETURN_IMAGE_FROM_ALBUM);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefersh) {
		}
		if (needUpdate) {
			needUpdate = false;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for ten units with minID set to the adapter's last page id, or "0" while it has none. A
	 * null result map or empty units call onLoadMoreComplete(true); otherwise the units are
	 * appended and it gets false.
	 */
	public void loadData() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");
		params.addBodyParameter(
				"pageInfo.minID",
				TextUtils.isEmpty(adapter.getLastPage()) ? "0" : adapter
						.getLastPage());
		params.addBodyParameter("toViewUserID", viewUserid);
		ProtocolManager.getInstance(this).setRequest(
				ProtocolEnum.URL_DRAWING_LINE,
				new ProtocolManager.RequestListener() {

					@Override
					public void onRequestSucess(ResponseMessage responseMessage) {
						if (null != responseMessage.getResultMap()) {

							// userDO is replaced on every page, even by null, but adapter.user
							// changes only when a user came back.
							userDO = responseMessage.getResultMap().getUserInfo();
							if (userDO != null) {
								adapter.user = responseMessage.getResultMap()
										.getUserInfo();
							}
							if (responseMessage.getResultMap() == null
									|| responseMessage.getResultMap().getUnits() == null
									|| responseMessage.getResultMap().getUnits()
											.isEmpty()) {
								mPullRefreshListView.onLoadMoreComplete(true);
							} else {
								adapter.bindHead(convertView);
								adapter.addDatas(responseMessage.getResultMap()
										.getUnits());
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onLoadMoreComplete(false);
							}
						} else {
							mPullRefreshListView.onLoadMoreComplete(true);
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {
						mPullRefreshListView.onLoadMoreComplete(true);
					}
				}, params);

	}

	/**
	 * Loads the first page without minID and replaces the adapter's data with setDatas instead of
	 * appending. It also passes countdown info, and on failure the list stays as it was.
	 */
	public void initData() {
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("pageInfo.requestNum", "10");
		params.addBodyParameter("toViewUserID", viewUserid);
		ProtocolManager.getInstance(this).setRequest(
				ProtocolEnum.URL_DRAWING_LINE,
				new ProtocolManager.RequestListener() {

					@Override
					public void onRequestSucess(ResponseMessage responseMessage) {
						if (null != responseMessage
								&& null != responseMessage.getResultMap()) {
							adapter.setDatas(responseMessage.getResultMap()
									.getUnits());
							userDO = responseMessage.getResultMap().getUserInfo();

							adapter.setCountDownVO(responseMessage.getResultMap()
									.getCountDownInfo());
							adapter.user = userDO;
							adapter.bindHead(convertView);
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {

					}
				}, params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_leftbutton:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * With no camera path, tempFileName is cleared and message 1 goes out, so upload shows the
	 * reselect dialog. If the path is set but no file exists there, nothing is sent.
	 */
	private void fileScan() {
		if (TextUtils.isEmpty(fileName)) {
			tempFileName = null;
			handler.sendEmptyMessage(1);// 发送上传图片
		} else {
			if (CacheFileUtils.isExists(fileName)) {// 文件存在
				TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
					@Override
					protected void doTask() {
						// Example: a result of "-1" sends message 2, "-2" sends 3, and any other
						// non-empty path sends 1 to upload; an empty result sends nothing.
						tempFileName = BitmapUtil.genarateFileToPhotos(fileName,
								true, false);
						if (!TextUtils.isEmpty(tempFileName)) {// 是否为空
							if (tempFileName != null && tempFileName.equals("-1")) {// 尺寸太小
								handler.sendEmptyMessage(2);// 发送消息弹出框
							} else if (tempFileName != null
									&& tempFileName.equals("-2")) {// 尺寸比例错误
								handler.sendEmptyMessage(3);// 发送消息弹出框
							} else {
								handler.sendEmptyMessage(1);// 发送正确图 上传
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, and fileName keeps its last value.
		if (resultCode == RESULT_OK) {
			if (requestCode == RETURN_IMAGE_FROM_CAMERA) {// 相机
				fileScan();
				return;
			}
			if (requestCode == RETURN_IMAGE_FROM_ALBUM) {// 相册
				dealChoosedPic(data);
				return;
			}
		}
	}

	/**
	 * Codes: 1 runs upload, 2 shows the 480-pixel minimum dialog, 3 shows the height-to-width
	 * ratio dialog (0.5 to 2); other codes do nothing.
	 */
	private class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				upload();
			} else if (msg.what == 2) {
				showDialog("图片长宽不能小于480像素", "提示", "确定", null);
			} else if (msg.what == 3) { // 图片长宽设置有问题
				showDialog("图片高与宽比例须在<=2且＞=0.5之间", "提示", "确定", null);
			}
		}
	}

	/**
	 * 相册选取的结果处理
	 * 
	 * @param data
	 */
	private void dealChoosedPic(Intent data) {
		// The content Uri is resolved to a file path through MediaStore's DATA column on a
		// background task. Only the first row is read, and the cursor is closed before the image
		// is processed; a null cursor sends no message.
		final Uri selectedImage = data.getData();
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
			@Override
			protected void doTask() {
				String[] filePathColumn = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (null != cursor) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					tempFileName = BitmapUtil.genarateFileToPhotos(picturePath,
							false, false);
					if (!TextUtils.isEmpty(tempFileName)) {
						if (tempFileName != null && tempFileName.equals("-1")) {
							handler.sendEmptyMessage(2);
						} else if (tempFileName != null
								&& tempFileName.equals("-2")) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(1);
						}
					}

				}
			}
		});

	}

	private BitmapDisplayConfig initBitmapDisplayConfig() {
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();

		// The same drawable is shown while loading and after a failed load.
		Drawable defaultView = getResources().getDrawable(R.drawable.rb_false);
		bitmapDisplayConfig.setLoadFailedDrawable(defaultView);// 加载失败显示defaultView
		bitmapDisplayConfig.setLoadingDrawable(defaultView);// 加载中显示defaultView

		return bitmapDisplayConfig;
	}

	/**
	 * 把选取的相册图片或拍照返回的图片通过网络上传
	 */
	public void upload() {
		if (TextUtils.isEmpty(tempFileName)) {
			showDialog("重新选择上传图片", "提示", "确定", null);
		} else {
			ProtocolManager.getInstance(this).loadSdcardImage(imgHeadBg,
					tempFileName, initBitmapDisplayConfig());
			adapter.notifyDataSetChanged();

			RequestParams params = LoginManager.getInstance(this).createUserParams();
			params.addBodyParameter("backgroundPic", new File(tempFileName));
			ProtocolManager.getInstance(this).setRequest(
					ProtocolEnum.URL_UPLOAD_USER_BG, new ProtocolManager.RequestListener() {

						@Override
						public void onRequestSucess(
								ResponseMessage responseMessage) {
							DataManager.getInstance(DrawTimeLineActivity.this).clearCache();
							
							Toast.makeText(DrawTimeLineActivity.this, "更换背景成功~",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onRequestFiled(String errorMsg) {
							Toast.makeText(DrawTimeLineActivity.this, "更换背景失败~",
									Toast.LENGTH_SHORT).show();
						}
					}, params);
		}

	}
}
