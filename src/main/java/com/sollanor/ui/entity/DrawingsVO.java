/*
 * Carries one drawing's data: its ID and creation time, image URLs at four sizes, its group and
 * order within that group, an attached File, and the large image's width and height. The class has
 * only getters and setters plus a static getter for its serialVersionUID constant, so callers fill
 * and read it field by field.
 */
package com.sollanor.ui.entity;

import java.io.File;
import java.util.Date;

public class DrawingsVO {

	private static final long serialVersionUID = -1424445771393130492L;

	private long drawingID;			//作品ID;
	
	private Date createTime;		//作品创建时间
	
	/**
	 * The four URL fields start as the empty string rather than null, so getters return "" until
	 * set; a setter given null replaces that with null.
	 */
	private String originalDrawingUrl="";	//original作品路径
	
	private String large_drawingUrl="";	//large作品路径
	
	private String med_drawingUrl="";	//med作品路径
	
	private String small_drawingUrl="";	//small作品路径
	
	
	
	/**
	 * Both group ID and sequence are long and default to 0 until set.
	 */
	private long drawingGroupID;	//作品组号
	
	private long drawingSeq;		//作品顺序
	
	//头像文件
	private File  image;

	/**
	 * Dimensions are Strings, so a caller must parse them (for example Integer.parseInt("640"))
	 * before doing arithmetic, and null until set.
	 */
	private String largeImgWidth;		//缩略图宽;
	private String largeImgHeight;		//缩略图高;
	
	
	
	public long getDrawingID() {
		return drawingID;
	}

	public void setDrawingID(long drawingID) {
		this.drawingID = drawingID;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getOriginalDrawingUrl() {
		return originalDrawingUrl;
	}

	public void setOriginalDrawingUrl(String originalDrawingUrl) {
		this.originalDrawingUrl = originalDrawingUrl;
	}

	public String getLarge_drawingUrl() {
		return large_drawingUrl;
	}

	public void setLarge_drawingUrl(String large_drawingUrl) {
		this.large_drawingUrl = large_drawingUrl;
	}

	public String getMed_drawingUrl() {
		return med_drawingUrl;
	}

	public void setMed_drawingUrl(String med_drawingUrl) {
		this.med_drawingUrl = med_drawingUrl;
	}

	public String getSmall_drawingUrl() {
		return small_drawingUrl;
	}

	public void setSmall_drawingUrl(String small_drawingUrl) {
		this.small_drawingUrl = small_drawingUrl;
	}

	/**
	 * Returns the private constant, giving outside code access to it through a static method.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public long getDrawingGroupID() {
		return drawingGroupID;
	}

	public void setDrawingGroupID(long drawingGroupID) {
		this.drawingGroupID = drawingGroupID;
	}
	
	public long getDrawingSeq() {
		return drawingSeq;
	}

	public void setDrawingSeq(long drawingSeq) {
		this.drawingSeq = drawingSeq;
	}

	public File getImage() {
		return image;
	}

	public void setImage(File image) {
		this.image = image;
	}

	public String getLargeImgWidth() {
		return largeImgWidth;
	}

	public void setLargeImgWidth(String largeImgWidth) {
		this.largeImgWidth = largeImgWidth;
	}

	public String getLargeImgHeight() {
		return largeImgHeight;
	}

	public void setLargeImgHeight(String largeImgHeight) {
		this.largeImgHeight = largeImgHeight;
	}
	
	
}
