/*
 * Holds the two image addresses returned after a portrait upload: the original and a larger one.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

/**
 * 上传头像后返回的头像地址。
 */
public class UserPortrait implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;	// 原图
	private String largePath;	// 大图

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getLargePath() {
		return largePath;
	}

	public void setLargePath(String largePath) {
		this.largePath = largePath;
	}

}
