/*
 * Plain data holder for app version information: name, version, download url, isUpdate and detail,
 * all strings with a getter and a setter each. Because isUpdate is a string, callers compare its
 * text rather than test a boolean.
 */
package com.ixmemex.usedcar.domain;

/**
 * 版本信息
 */
public class Version {

	private String name;
	private String version;
	private String url;
	private String isUpdate;
	private String detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
