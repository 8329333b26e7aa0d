/*
 * Final registration screen: it takes the activation token, code ID and password from the launch
 * extras, lets the user enter a nickname and pick an avatar from the camera or the gallery, and
 * sends everything in one complete-register request. Each picked image is processed by BitmapUtil
 * on a background Task. The Task stores the resulting path in tempFileName and posts a code to
 * TaskHandler, which shows the preview or an error dialog on the UI thread. Submit is refused
 * until tempFileName holds an accepted image path. On success the user is saved and the app opens
 * MainActivity.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYBaseActivity;
import com.sollanor.MainActivity;
import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.DataManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.BitmapUtil;
import com.sollanor.tools.PushUtils;
import com.sollanor.tools.SettingUtil;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LogManager;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

@SuppressLint("HandlerLeak")
public class RegisterStepFourActivity extends IHYBaseActivity {

	private TitleBar titleBar;
	private CustomEditText nameEditText;
	private ImageView avatarImageView;
	/**
	 * Path the camera is told to write to; it is set in goTakePhoto and read back in fileScan once
	 * the capture returns.
	 */
	private String fileName;
	/**
	 * Path produced by BitmapUtil for the chosen image: empty or null means no avatar yet and "-1"
	 * means the image was rejected, and the submit handler refuses both.
	 */
	private String tempFileName;
	private String token;//激活返回的token
	private String codeID;//激活返回的codeID
	private String password;//创建的密码
	
	private static final int RETURN_IMAGE_FROM_CAMERA = 1001;//拍照
	private static final int RETURN_IMAGE_FROM_ALBUM = 1002;//相册获取
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * handleMessage runs on the UI thread even when background Tasks post to it.
	 */
	private TaskHandler handler = new TaskHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_four);
		init();
	}

	public void init() {
		initView();
		initData();
	}

	/**
	 * Extras are copied into fields only when both the Intent and its Bundle exist, otherwise
	 * token, codeID and password stay null; the nickname field's icon, hint and border are also
	 * applied only in that branch.
	 */
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				token = bundle.getString("token");
				codeID = bundle.getString("codeID");
				password = bundle.getString("pwd");
				nameEditText.setLeftImage(R.drawable.password_usename);
				nameEditText.getEditText().setHint("填写昵称");
				nameEditText.setBorder(true, false, true, false);
			}
		}
	}
	
	private void goTakePhoto() {
		// 创建Intent，用于启动手机的照相机拍照程序
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target path is stored before launching, and EXTRA_OUTPUT makes the camera write the
		// image to that file, where fileScan looks for it.
		fileName = CacheFileUtils.getUpLoadPhotosPath();
		Uri uri = Uri.fromFile(new File(fileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		startActivityForResult(intent, RETURN_IMAGE_FROM_CAMERA);
		// RETURN_IMAGE_FROM_CAMERA用于识别请求的代码(在onActivityResult()方法中返回的请求代码)
	}
	
	private void goChoosePics() {
		Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, RETURN_IMAGE_FROM_ALBUM);
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.register_step_four_titlebar);
		nameEditText = (CustomEditText) findViewById(R.id.register_step_four_name_edittext);
		avatarImageView = (ImageView) findViewById(R.id.register_avatar);
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterStepFourActivity.this);
				// The item index chooses the action: 0 opens the camera, 1 the gallery, and 2
				// ("cancel") falls to default and only closes the list.
				dialogBuilder.setItems(new String[] { "拍照", "相册", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							goTakePhoto();
							break;
						case 1:
							goChoosePics();
							break;
						default:
							break;
						}
					}
				});
				dialogBuilder.show();
			}
		});
		
		titleBar.setWidgetClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.titlebar_leftbutton:
					onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					// The nickname is trimmed, so input made only of spaces counts as empty.
					final String name = nameEditText.getEditText().getText().toString().trim();
					if(name.length() == 0){
						showDialog("学友号不能为空", "提示", "确定", null);
						return;
					}
					// "-1" 表示图片不符合要求
					if(TextUtils.isEmpty(tempFileName) || "-1".equals(tempFileName)){
						showDialog("请先上传头像", "提示", "确定", null);
						return;
					}
					
					showProgressDialog(null, "旅程开启中...", new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK){
								if(dialog != null){
									dialog.dismiss();
								}
							}
							return false;
						}
					});
					RequestParams requestParams = new RequestParams();
					// The stored GPS value is split on commas: "30.5,114.3" gives latitude 30.5
					// and longitude 114.3, while "30.5" or a value with three parts sends no
					// coordinates; location is added either way.
					String gps = SettingUtil.getValueForKey("GPS");
					if (!TextUtils.isEmpty(gps)) {
						String[] gpsll = gps.split(",");
						if (gpsll != null && gpsll.length == 2) {
							requestParams.addBodyParameter("user.latitude",gpsll[0]);
							requestParams.addBodyParameter("user.longitude",gpsll[1]);
						} 
					}
					requestParams.addBodyParameter("user.location", SettingUtil.getValueForKey("LOCATION"));
					
					requestParams.addBodyParameter("user.logname", name);
					requestParams.addBodyParameter("user.password", password);
					requestParams.addBodyParameter("code.codeId", codeID);
					requestParams.addBodyParameter("code.authToken", token);
					// The push channel ID and push user ID are joined with "|", so "c1" and "u1"
					// become "c1|u1".
					String appleToken = PushUtils.getPushChannelId(RegisterStepFourActivity.this) + "|" + 
							PushUtils.getPushUserId(RegisterStepFourActivity.this);
					requestParams.addBodyParameter("user.appleToken", appleToken);
					requestParams.addBodyParameter("platform", "1");
					LogManager.d("zzy","tempFileName===" + tempFileName);
					// The avatar is sent as a file part built from the processed path, not from
					// the original camera or gallery file.
					requestParams.addBodyParameter("userPortrait", new File(tempFileName));
					ProtocolManager.getInstance(RegisterStepFourActivity.this).setRequest(ProtocolEnum.URL_COMPLETE_REGISTER, 
							new ProtocolManager.RequestListener() {
								
								@Override
								public void onRequestSucess(ResponseMessage msg) {
									dismissProgressDialog();
									// A non-null error code means the server rejected the
									// registration; only the four codes checked below show a
									// dialog, and any other code just closes the progress dialog.
									String errorCode = msg.getErrorCode();
									if(errorCode != null){
										if(ErrorCode.SAME_PHONE_NUMBER_ADDED.equals(errorCode)){
											showDialog(msg.getMessage(), "提示", "确定", null);
										}else if(ErrorCode.LOGIN_NAME_EXISTED.equals(errorCode)){
											showDialog("学友号\"" + name + "\"已被占用，请重写，谢谢！", "非常抱歉", "确定", null);
										}else if(ErrorCode.THE_INPUT_CONTENT_INVALID.equals(errorCode)){
											showDialog(msg.getMessage(), "提示", "确定", null);
										}else if(ErrorCode.CAN_NOT_UPDATE_LOGIN_NAME.equals(errorCode)){
											showDialog("学友号不能更改", "提示", "确定", null);
										}
									}else{
										// The success path runs only when a result map is present:
										// cached data is cleared before the new user is saved, the
										// stored login name is the saved user's telephone, then
										// MainActivity is started with CLEAR_TOP and this screen
										// finishes.
										if(msg.getResultMap() != null){
											//清除缓存信息
											DataManager.getInstance(RegisterStepFourActivity.this).clearCache();
											//保存用户信息
											LoginManager.getInstance(RegisterStepFourActivity.this).saveUserInfo(msg.getResultMap().getUser());
											SettingUtil.setValueForKey("logined_username", LoginManager.getInstance(RegisterStepFourActivity.this).getUserTelephone());
											exit(true);
											Intent intent = new Intent(RegisterStepFourActivity.this,MainActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
											activityEnterAnim();
										}
									}
								}
								
								@Override
								public void onRequestFiled(String errorMsg) {
									// On failure only the progress dialog closes; the inputs stay
									// as they are, so the user can tap submit again.
									dismissProgressDialog();
								}
							}, requestParams);
					break;
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera or gallery results are ignored, which leaves any earlier avatar in
		// place.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == RETURN_IMAGE_FROM_CAMERA){
				fileScan();
			}else if(requestCode == RETURN_IMAGE_FROM_ALBUM){
				dealChoosedPic(data);
			}
		}
	}
	
	private void dealChoosedPic(final Intent data){
		// The URI is read on the calling thread, while the content query runs inside the Task, off
		// the UI thread.
		final Uri selectedImage = data.getData(); 
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

			@Override
			protected void doTask() {
				String[] filePathColumns= { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
				//注意此处的ORIENTATION属性
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				if (c != null) {
					String picturePath;
					try {
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePathColumns[0]);
						picturePath = c.getString(columnIndex);
					} finally {
						c.close();
					}
					//判断图片宽高要求
					tempFileName = BitmapUtil.genarateFileToPhotos(picturePath, false, true);
					if(!TextUtils.isEmpty(tempFileName)){
						if(tempFileName != null && tempFileName.equals("-1")){
							handler.sendEmptyMessage(2);
						}else{
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		});
	}
	
	private void fileScan() {
		// With no recorded camera path, tempFileName is cleared, which keeps submit blocked, and
		// message 1 is still posted.
		if (TextUtils.isEmpty(fileName)) {
			tempFileName = null;
			handler.sendEmptyMessage(1);
		} else {
			// If no file exists at fileName, nothing is posted and the earlier avatar state is
			// kept.
			if (CacheFileUtils.isExists(fileName)) {
				TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {

							@Override
							protected void doTask() {
								// This is the same processing as the gallery path, but the second
								// argument is true for camera captures; the result is mapped to
								// messages 1 and 2 in the same way.
								tempFileName = BitmapUtil.genarateFileToPhotos(fileName, true, true);
								if(!TextUtils.isEmpty(tempFileName)){
									if(tempFileName != null && tempFileName.equals("-1")){
										handler.sendEmptyMessage(2);
									}else{
										handler.sendEmptyMessage(1);
									}
								}
							}
				});
			}
		}
	}
	
	/**
	 * Message codes: 1 shows tempFileName in the avatar view, 2 shows the minimum-size dialog, and
	 * 3 shows the aspect-ratio dialog.
	 */
	private class TaskHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				ProtocolManager.getInstance(RegisterStepFourActivity.this).loadSdcardImage(avatarImageView, 
						tempFileName, getAvatarDisplayConfig());
			}else if(msg.what == 2){
				showDialog("图片长宽不能小于480像素", "提示", "确定", null);
			}else if(msg.what == 3){
				showDialog("图片高与宽比例须在<=2且＞=0.5之间", "提示", "确定", null);
			}
		}
	}
	
	/**
	 * 头像显示配置
	 * */
	private BitmapDisplayConfig getAvatarDisplayConfig() {
		// The same placeholder drawable is used while loading and on failure, so a missing or
		// unreadable file leaves the default avatar visible; auto rotation is turned on for the
		// loaded bitmap.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		Drawable drawable = getResources().getDrawable(R.drawable.submit_myphoto);

		config.setLoadFailedDrawable(drawable);
		config.setLoadingDrawable(drawable);
		config.setBitmapConfig(Bitmap.Config.ARGB_8888);

		// 设置图片的旋转角度
		config.setAutoRotation(true);
		return config;
	}
}
