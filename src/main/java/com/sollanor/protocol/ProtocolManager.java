/*
 * Process-wide singleton that wraps one xUtils HttpUtils for API calls and one BitmapUtils for
 * cached image loading. Callers pass a ProtocolEnum to setRequest, which checks connectivity, sets
 * a timeout by request type and posts to BASE_URL plus the enum's path. The reply is parsed into a
 * ResponseMessage and handed to a RequestListener. A login-required error code or HTTP 412 also
 * sends the user to WelcomeActivity. The image methods share lazily built display configs. The
 * activity lifecycle should forward onResume, onPause and onDestroy here, and release should come
 * last.
 */
package com.sollanor.protocol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sollanor.R;
import com.sollanor.datacache.CacheFileUtils;
import com.sollanor.datacache.ParserManager;
import com.sollanor.tools.SettingUtil;
import com.sollanor.tools.Utils;
import com.sollanor.ui.activity.WelcomeActivity;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LogManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.HttpURLConnection;

public class ProtocolManager {
	private BitmapUtils bitmapUtils;
	private Context context;
	private HttpUtils httpUtils;
	private BitmapDisplayConfig listDisplayConfig;
	private BitmapDisplayConfig avatarDisplayConfig;
	public static String URL_PREFIX = "server.example";

	/**
	 * Evaluated once when the class loads; it works because URL_PREFIX is declared above it. Later
	 * changes to URL_PREFIX or to the stored IP do not alter BASE_URL.
	 */
	static String ip = TextUtils.isEmpty(SettingUtil.getBaseIp()) ? URL_PREFIX
			: SettingUtil.getBaseIp();

	public static String BASE_URL = "https://" + ip + ":8081/rest/xueyou";

	private static ProtocolManager mInstance;
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes of disk cache for images.
	 */
	private static final int diskCacheSize = 1024 * 1024 * 10;
	/**
	 * setRequest dispatches only POST (0) and FILE (2); a GET-typed endpoint would be silently
	 * ignored there, and requestGet must be called directly instead.
	 */
	public static final int REQUEST_GET = 1;
	public static final int REQUEST_POST = 0;
	public static final int REQUEST_FILE = 2;

	private static final String TAG = "ProtocolManager";

	/**
	 * For parsed replies, onRequestSucess is called even when the server reports an error code.
	 * onRequestFiled gets a message for no network, transport failure, empty body or unparseable
	 * body.
	 */
	public interface RequestListener {
		public void onRequestSucess(ResponseMessage result);

		public void onRequestFiled(String errMsg);
	}

	private ProtocolManager(Context context) {
		this.context = context;
		initFinalHttp();
		initBitmapUtils();
	}

	private void initBitmapUtils() {
		// The images are cached on disk under the ".images" cache path, with 0.4 as the
		// memory-cache share. The thread pool below allows at most three image loads at once.
		bitmapUtils = new BitmapUtils(context, CacheFileUtils.getCacheImagePath(
				".images"), 0.4f, diskCacheSize);
		bitmapUtils.configThreadPoolSize(3);
	}

	private void initFinalHttp() {
		httpUtils = new HttpUtils();
		httpUtils.configUserAgent("android/phone");
		// This 20-second default only covers calls that bypass setRequest, because setRequest
		// resets the shared timeout before each send.
		httpUtils.configTimeout(20000);
	}

	/**
	 * The context given on the first call is kept for the instance's whole life; contexts passed
	 * later are ignored.
	 */
	public static ProtocolManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ProtocolManager(context);
		return mInstance;
	}

	public void cleanCache() {
		bitmapUtils.clearCache();
	}

	public void onResume() {
		bitmapUtils.resumeTasks();
	}

	public void onPause() {
		bitmapUtils.pauseTasks();
	}

	public void onDestroy() {
		bitmapUtils.stopTasks();
	}

	public void flushCache() {
		bitmapUtils.flushCache();
	}

	/**
	 * Closes the image cache and nulls both utilities while mInstance still points here. After
	 * this, only the null-guarded methods (cleanBitmap, getBitMap, getBitMapFile) return normally;
	 * display and request calls would dereference null.
	 */
	public void release() {
		onDestroy();
		bitmapUtils.closeCache();
		bitmapUtils = null;
		httpUtils = null;
	}

	public void cleanBitmap(String url) {
		if (TextUtils.isEmpty(url))
			return;
		if (bitmapUtils == null)
			return;
		// Removing the URL from both caches forces the next display of it to download again.
		bitmapUtils.clearMemoryCache(url);
		bitmapUtils.clearDiskCache(url);
	}

	public Bitmap getBitMap(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		if (bitmapUtils == null)
			return null;
		// Looks only in memory, so an image that is cached only on disk still yields null here.
		return bitmapUtils.getBitmapFromMemCache(url, null);
	}

	public File getBitMapFile(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		if (bitmapUtils == null)
			return null;
		return bitmapUtils.getBitmapFileFromDiskCache(url);
	}

	public void disPlay(ImageView imageView, String url) {
		disPlay(imageView, url, getBitmapDisplayConfig());
	}

	public void disPlayAvatar(ImageView imageView, String url) {
		LogManager.d(TAG, "imageUrl------>" + url);
		disPlay(imageView, url, getAvatarDisplayConfig());
	}

	public void disPlay(ImageView imageView, String url,
			BitmapDisplayConfig config) {
		LogManager.d(TAG, "imageUrl------>" + url);
		bitmapUtils.display(imageView, url, config);
	}

	/**
	 * Built on first use and reused for every list image. The same loading_bg drawable is shown
	 * both while loading and after a failure.
	 */
	private BitmapDisplayConfig getBitmapDisplayConfig() {
		if (listDisplayConfig == null) {
			listDisplayConfig = new BitmapDisplayConfig();
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.loading_bg);
			listDisplayConfig.setLoadFailedDrawable(drawable);
			listDisplayConfig.setLoadingDrawable(drawable);
		}

		return listDisplayConfig;
	}

	private BitmapDisplayConfig getAvatarDisplayConfig() {
		if (avatarDisplayConfig == null) {
			avatarDisplayConfig = new BitmapDisplayConfig();
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.userhead_none);
			avatarDisplayConfig.setLoadFailedDrawable(drawable);
			avatarDisplayConfig.setLoadingDrawable(drawable);
			// The avatar is shown at its original size rather than scaled down to the view.
			avatarDisplayConfig.setShowOriginal(true);
		}
		return avatarDisplayConfig;
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public void loadImage(ImageView imageView, String url,
			BitmapDisplayConfig config) {
		disPlay(imageView, url, config);
	}

	public void loadImage(ImageView imageView, String url) {
		disPlay(imageView, url);
	}

	public void loadAvatarImage(ImageView imageView, String url) {
		disPlayAvatar(imageView, url);
	}

	public void setRequest(ProtocolEnum urlEnum, RequestListener listener,
			RequestParams requestParams) {
		// Connectivity is checked before the enum, so a null urlEnum while offline still reports
		// the network error, while a null urlEnum online returns with no callback.
		if (!Utils.isConnect(context)) {
			if (listener != null) {
				listener.onRequestFiled("网络未连接");
			}
			return;
		}
		if (urlEnum == null) {
			return;
		}
		int type = urlEnum.getType();
		String url = urlEnum.getValue();
		switch (type) {
		case REQUEST_POST:
			// configTimeout changes the one shared HttpUtils, so the value set here also applies
			// to any request sent afterwards, until the next call changes it.
			httpUtils.configTimeout(12000);
			requestPost(url, requestParams, listener);
			break;
		case REQUEST_FILE:
			httpUtils.configTimeout(60000);
			requestPost(url, requestParams, listener);
			break;

		default:
			break;
		}
	}

	public void requestGet(String url, RequestParams requestParams,
			final RequestListener listener) {
		LogManager.e(TAG, "URL_PREFIX + get----->" + BASE_URL + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, BASE_URL + url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							listener.onRequestFiled(msg);
						}
						if (error != null) {
							// HTTP 412 from the server is treated like a lost session. The
							// listener is told of the failure first, then the login screen is
							// opened.
							if (error.getExceptionCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
								redirectLogin();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						if (TextUtils.isEmpty(json)) {
							if (listener != null) {
								listener.onRequestFiled("返回数据为空");
							}
							return;
						} else {

							ResponseMessage responseMessage = (ResponseMessage) ParserManager
									.getInstance().jsonToObject(
											json,
											ResponseMessage.class);
							if (responseMessage != null) {
								String errorcode = responseMessage
										.getErrorCode();
								// A login-required code both opens the login screen and is
								// delivered as success, so listeners must check getErrorCode
								// themselves.
								if (ErrorCode.YOU_MUST_LOGIN
										.equals(errorcode)) {
									redirectLogin();
									if (listener != null) {
										listener.onRequestSucess(responseMessage);
									}

									return;
								} else if (ErrorCode.PASSED_PARAMETERS_ERROR
										.equals(errorcode)) {
									if (listener != null) {
										listener.onRequestSucess(responseMessage);
									}
									return;
								}
								if (listener != null) {
									listener.onRequestSucess(responseMessage);
								}

							} else if (listener != null) {
								listener.onRequestFiled("返回数据无法解析");
							}
						}
					}

				});

	}

	public void requestPost(String url, RequestParams requestParams,
			final RequestListener listener) {
		LogManager.e(TAG, "URL_PREFIX + post----->" + BASE_URL + url);
		httpUtils.send(HttpRequest.HttpMethod.POST, BASE_URL + url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listener != null) {
							listener.onRequestFiled(msg);
						}
						if (error != null) {
							if (error.getExceptionCode() == HttpURLConnection.HTTP_PRECON_FAILED) {
								redirectLogin();
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						if (TextUtils.isEmpty(json)) {
							if (listener != null) {
								listener.onRequestFiled("返回数据为空");
							}
							return;
						} else {
							LogManager.e(TAG, "URL_PREFIX + json----->" + json);
							ResponseMessage responseMessage;
							// Any parser exception is folded into null, so a malformed body ends
							// in the "cannot parse" failure below instead of escaping the
							// callback.
							try {
								responseMessage = (ResponseMessage) ParserManager
										.getInstance().jsonToObject(
												json,
												ResponseMessage.class);
							} catch (Exception e) {
								responseMessage = null;
							}
							if (responseMessage != null) {
								String errorcode = responseMessage
										.getErrorCode();
								if (ErrorCode.YOU_MUST_LOGIN
										.equals(errorcode)) {
									redirectLogin();
									if (listener != null) {
										listener.onRequestSucess(responseMessage);
									}

									return;
								} else if (ErrorCode.PASSED_PARAMETERS_ERROR
										.equals(errorcode)) {
									if (listener != null) {
										listener.onRequestSucess(responseMessage);
									}
									return;
								}
								if (listener != null) {
									listener.onRequestSucess(responseMessage);

								}

							} else if (listener != null) {
								listener.onRequestFiled("返回数据无法解析");
							}

						}
					}

				});

	}

	/**
	 * The URL is used as given, without BASE_URL; autoResume lets an interrupted download continue
	 * from the partial file at target.
	 */
	public HttpHandler loadFile(String url, String target,
			boolean autoResume, RequestCallBack<File> callback) {
		return httpUtils.download(url, target, autoResume, callback);
	}

	public void loadSdcardImage(ImageView imageView, String url) {

		// Uses the library's default display settings, without the placeholder drawables the other
		// image methods apply.
		bitmapUtils.display(imageView, url);
	}

	public void loadSdcardImage(ImageView imageView, String url,
			BitmapDisplayConfig config) {
		bitmapUtils.display(imageView, url, config);
	}

	private void redirectLogin() {
		Intent intent = new Intent(context, WelcomeActivity.class);
		// CLEAR_TOP drops activities above an existing WelcomeActivity. NEW_TASK is required
		// because the stored context may not be an Activity, and Android rejects startActivity
		// from a non-Activity context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
