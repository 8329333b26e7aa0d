/*
 * Holds just one studio name from a search result; it is shown as a row and returned when picked.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 画室，用于按名称匹配画室的结果列表。
 */
public class Studio implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studioName;

	public String getStudioName() {
		return studioName;
	}

	public void setStudioName(String studioName) {
		this.studioName = studioName;
	}

}
