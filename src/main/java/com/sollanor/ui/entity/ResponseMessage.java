/*
 * Envelope for every server answer: a status pair plus an optional resultMap carrying the payload.
 * Callers must check resultMap for null before reading from it, as the fragment's handlers do.
 */
package com.sollanor.ui.entity;

/**
 * 服务器返回的消息，ParserManager 用 Gson 按字段名读入，例如
 * {"errorCode": "E0002", "message": "...", "resultCode": 1, "resultMap": {...}}。
 * errorCode is null when the request succeeded; resultCode is 1 on success.
 */
public class ResponseMessage {

	private String errorCode;	// 错误码，成功时为 null，见 ErrorCode
	private String message;	// 错误说明
	/**
	 * An int, so it reads as 0 when absent, which is not the success value.
	 */
	private int resultCode;	// 1 表示成功
	private ResultMap resultMap;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ResultMap getResultMap() {
		return resultMap;
	}

	public void setResultMap(ResultMap resultMap) {
		this.resultMap = resultMap;
	}

}
