/*
 * Plain data holder for a car brand with id, initial, name and logo URL. id can only be set, not
 * read back, while the other three fields have both accessors.
 */
package com.ixmemex.usedcar.domain;

/**
 * 车辆品牌
 */
public class Brand {

	private int id;
	private String initial;
	private String name;
	private String logoUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
