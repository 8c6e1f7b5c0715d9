/*
 * Plain data holder for a car model. toString returns only the name, so an ArrayAdapter that
 * displays these objects directly shows the model name.
 */
package com.ixmemex.usedcar.domain;

/**
 * 车型
 */
public class CarType {

	private int id;
	private String name;
	private String logoUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String toString() {
		return name;
	}
}
