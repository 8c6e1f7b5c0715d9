/*
 * Plain data holder for an extra car image and its description. id and creation time can only be
 * written here, while imageUrl and description can be both read and written.
 */
package com.ixmemex.usedcar.domain;

/**
 * 车辆附加图片及描述
 */
public class CarMore {

	private int id;
	private String createTime;
	private String imageUrl;
	private String description;

	public void setId(int id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
