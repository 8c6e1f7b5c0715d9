/*
 * Plain data holder for an order, used for coupon orders in OrderCouponsAdapter: ids, price,
 * brand, model, pay status, creation time, code and title, all stored as strings. The adapter
 * treats only a payStatus of 1 as paid. The class implements Serializable so the adapter can put
 * it in an Intent extra for OrderDetailsActivity, which means every field must stay serializable.
 */
package com.ixmemex.usedcar.domain;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderEntity implements Serializable {

	private String id;
	private String orderId;
	private String price;
	private String brand;
	private String model;
	private String payStatus;
	private String createTime;
	private String code;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
