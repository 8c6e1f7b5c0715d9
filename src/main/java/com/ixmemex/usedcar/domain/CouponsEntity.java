/*
 * Plain data holder for a coupon with its title, code, creation time and two integer status
 * fields; id can be set but not read. This class gives status and orderStatus no meaning of their
 * own, so their values are whatever the code that fills the entity puts there.
 */
package com.ixmemex.usedcar.domain;

/**
 * 优惠券
 */
public class CouponsEntity {

	private String id;
	private int status;
	private int orderStatus;
	private String createTime;
	private String couponTitle;
	private String couponCode;

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
}
