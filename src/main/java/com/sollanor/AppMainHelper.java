/*
 * Asks the server whether a newer app version exists and offers its download link. checkUpdate can
 * first show a cancelable "checking" dialog, then check posts the version name and platform
 * through ProtocolManager. The success callback either shows a "latest version" toast or calls
 * alertUpdate, which opens the update URL when the user confirms. One shared instance keeps the
 * Context from the latest getInstance call, and the dialogs, toasts, request and intent all use
 * it.
 */
package com.sollanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollanor.config.ConfigManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ResponseMessage;
import com.lidroid.xutils.http.RequestParams;

/**
 * 
 * @ClassName: AppMainHelper
 * @Description: 应用主界面辅助类
 * 
 */
public class AppMainHelper {

	private static AppMainHelper mInstance;
	private static Context mcontext;
	/**
	 * Set only while a foreground check is pending; it is null otherwise.
	 */
	private AlertDialog checkDialog = null;

	/**
	 * Creates the shared instance lazily, without synchronization. Every call replaces the stored
	 * Context, even when the instance already exists.
	 */
	public static AppMainHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppMainHelper();
		}
		mcontext = context;
		return mInstance;
	}

	/**
	 * 检查应用更新
	 */
	public void checkUpdate() {
		checkUpdate(false);
	}

	/**
	 * 检查应用更新，非后台时显示检测中对话框
	 * @param isBackGround
	 */
	public void checkUpdate(boolean isBackGround) {
		// checkDialog is made before the request is sent, as a failure can come back at once;
		// either callback dismisses and clears it.
		if (!isBackGround) {
			checkDialog = new AlertDialog.Builder(mcontext).setMessage("正在检测版本")
					.setCancelable(true).create();
			checkDialog.show();
		}
		check(isBackGround);
	}

	/**
	 * 
	 * @Description: 检测应用版本
	 * @param isBackGround
	 */
	private void check(final boolean isBackGround) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("clientVersionCode", ConfigManager.getVersionName(mcontext));
		params.addBodyParameter("platform", "1");

		// Both callbacks capture isBackGround, so a background check never shows the checking
		// dialog or either toast.
		ProtocolManager.getInstance(mcontext).setRequest(ProtocolEnum.URL_VISION_UPDATE,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(ResponseMessage responseMessage) {
						if (checkDialog != null) {
							checkDialog.dismiss();
							checkDialog = null;
						}
						// An empty update URL means no newer version; the toast appears only for
						// foreground checks. A missing result map shows nothing.
						if (responseMessage.getResultMap() != null && TextUtils.isEmpty(responseMessage.getResultMap().getUpdateUrl())) {
							if (!isBackGround) {
								Toast.makeText(mcontext, "当前版本为最新版本",Toast.LENGTH_SHORT).show();
							}
						} else {
							if (responseMessage.getResultMap() != null) {
								String url = responseMessage.getResultMap().getUpdateUrl();
								if (!TextUtils.isEmpty(url)) {
									// The update prompt also appears for background checks,
									// because isBackGround is not consulted on this path.
									alertUpdate(url, responseMessage.getResultMap().getUpdateInfo());
								}
							}
						}
					}

					@Override
					public void onRequestFiled(String errorMsg) {
						if (checkDialog != null) {
							checkDialog.dismiss();
							checkDialog = null;
						}
						// A background check fails silently.
						if (!isBackGround) {
							Toast.makeText(mcontext, "检测版本失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, params);
	}

	/**
	 * 
	 * @Description: 弹出确认更新 信息
	 */
	private void alertUpdate(final String url, String content) {
		// Any exception while building or showing the prompt is printed, and the prompt is
		// skipped.
		try {
			// setCancelable is called twice on the builder. The later setCancelable(true) wins, so
			// Back can dismiss the prompt.
			new AlertDialog.Builder(mcontext).setTitle("检测到新版本，是否更新？").setMessage(content)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_VIEW hands the URI to whichever installed app handles its scheme.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mcontext.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog, which the builder's button does automatically.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(true).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
