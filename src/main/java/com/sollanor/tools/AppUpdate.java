/*
 * Checks the server for a newer app version and, when one is offered, asks the user whether to
 * open its download address. One shared instance keeps the most recently passed Context, which
 * every dialog, toast and request uses, so getInstance must run with a live context before
 * checkUpdate. checkUpdate optionally shows a progress dialog and then calls check, whose callback
 * dismisses that dialog and either reports the result or calls alertUpdate.
 */
package com.sollanor.tools;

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

public class AppUpdate {

	private static AppUpdate mInstance;
	private static Context mcontext;
	private AlertDialog checkDialog;

	public static AppUpdate getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppUpdate();
		}
		// The context is replaced on every call, not only the first, so later dialogs attach to
		// whichever caller asked last.
		mcontext = context;
		return mInstance;
	}

	public void checkUpdate() {
		checkUpdate(false);
	}

	public void checkUpdate(boolean isBackGround) {
		
		// In background mode no progress dialog is created, so checkDialog is normally null and a
		// failed request shows no toast.
		if (!isBackGround) {


			checkDialog = new AlertDialog.Builder(mcontext)
					.setMessage("正在检测版本").setCancelable(true).create();
			checkDialog.show();
		}

		check();

	}

	/*
	 * 检测版本
	 * */
	private void check() {

		RequestParams params = new RequestParams();

		params.addBodyParameter("clientVersionCode",
				ConfigManager.getVersionName(mcontext));
		params.addBodyParameter("platform",
				1 + "");


		ProtocolManager.getInstance(mcontext).setRequest(ProtocolEnum.URL_VISION_UPDATE,
		
				new ProtocolManager.RequestListener() {

			public void onRequestFiled(String errorMsg) {
				if (checkDialog != null) {
					checkDialog.dismiss();
					checkDialog = null;
					Toast.makeText(mcontext, "检测版本失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {

				if (checkDialog != null) {
					checkDialog.dismiss();
					checkDialog = null;
				}

				
				
				// An empty update URL means no newer version, and this toast appears even for
				// background checks. A null result map reaches the else branch, which then does
				// nothing.
				if(responseMessage.getResultMap() != null && TextUtils.isEmpty(responseMessage.getResultMap().getUpdateUrl())){
					
					Toast.makeText(mcontext, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
					
				}else{

				if (responseMessage.getResultMap() != null) {
					String url = responseMessage.getResultMap().getUpdateUrl();

					if (!TextUtils.isEmpty(url)) {

						alertUpdate(url, responseMessage.getResultMap().getUpdateInfo());

					}

				}
				}

			}
		}, params);

	}

	private void alertUpdate(final String url, String content) {
		try {
			// The later setCancelable(true) is the one that applies. The positive button passes
			// the URL to whatever activity handles ACTION_VIEW for it, and any exception while
			// building or showing the dialog is only printed.
			new AlertDialog.Builder(mcontext).setTitle("检测到新版本，是否更新？")
					.setMessage(content).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mcontext.startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(true).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
