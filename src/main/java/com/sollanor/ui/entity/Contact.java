/*
 * Plain bean for one address-book entry: a name, a phone number, and the pinyin used to sort and
 * group it. It is Serializable, so it can be stored in a Bundle.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 手机通讯录中的一个联系人。pingying 由名字的拼音填入，用于排序。
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;	// 显示名
	private String mobilephone;	// 电话号码
	/**
	 * Only its first character decides the index letter.
	 */
	private String pingying;	// 名字的拼音

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getPingying() {
		return pingying;
	}

	public void setPingying(String pingying) {
		this.pingying = pingying;
	}

}
