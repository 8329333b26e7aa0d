/*
 * Holds one countdown as sent by the server: its name, an end date kept as text, a creation time
 * and an on/off status.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 画考倒计时。endTime is text in the form "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
 */
public class CountDownVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String countDownName;	// 倒计时名称
	/**
	 * Stays text; parse it with one of the formats above before comparing it with a Date.
	 */
	private String endTime;	// 结束日期
	private Date createTime;
	/**
	 * Only the value 1 is given a meaning here.
	 */
	private int status;	// 1 表示开启

	public String getCountDownName() {
		return countDownName;
	}

	public void setCountDownName(String countDownName) {
		this.countDownName = countDownName;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
