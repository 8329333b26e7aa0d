/*
 * Stand-in written for this project, replacing the request callback of the xUtils library
 * (com.lidroid.xutils), which can't be had. Both methods are called on the main looper.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Only success and failure here; xUtils also offers onStart, onLoading and onCancelled.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
