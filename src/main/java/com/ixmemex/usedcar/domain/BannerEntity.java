/*
 * Plain data holder for a home-page banner with title, active and detail fields; detail can be set
 * but has no getter.
 */
package com.ixmemex.usedcar.domain;

/**
 * 首页活动图
 */
public class BannerEntity {

	private String title;
	private String active;
	private String detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
