/*
 * Carries one saved vehicle's data as a mutable bean whose getters and setters pass values through
 * unchanged. Besides vehicle details it holds accountId, queryStr, pageSize and pageStart, so the
 * same object can also carry query and paging values. Every field is a String, numbers included,
 * and starts out null.
 */
package com.ixmemex.usedcar.domain;

/**
 * 收藏车辆信息
 */
public class CollectionEntity {

	/**
	 * The fields have no access modifier, so classes in the same package can read and write them
	 * directly without the setters; vehicleId is a String here but an int in Car.
	 */
	String vehicleId;
	String queryStr;
	String carVideoId;
	String fileName;
	String videoMp4Url;
	/**
	 * The MP4 and M3U8 URLs are stored side by side, and nothing here chooses between them.
	 */
	String videoM3u8Url;
	String carPic;
	String createTime;
	String vehicleFrameNo;
	String carBrand;
	String carModel;
	String boarDate;
	String roadHaul;
	String type;
	String carPrice;
	String putDays;
	/**
	 * warningFlg is text, not a boolean, so what it means depends on the strings callers put in.
	 */
	String warningFlg;
	String totalAmount;
	String carType;
	String gearBox;
	/**
	 * pageSize and pageStart are kept as text, so a caller doing arithmetic on them must parse
	 * them first and handle null when they were never set.
	 */
	String pageSize;
	String pageStart;
	String accountId;

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	
	public String getCarVideoId() {
		return carVideoId;
	}

	public void setCarVideoId(String carVideoId) {
		this.carVideoId = carVideoId;
	}
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getVideoMp4Url() {
		return videoMp4Url;
	}

	public void setVideoMp4Url(String videoMp4Url) {
		this.videoMp4Url = videoMp4Url;
	}

	public String getVideoM3u8Url() {
		return videoM3u8Url;
	}

	public void setVideoM3u8Url(String videoM3u8Url) {
		this.videoM3u8Url = videoM3u8Url;
	}
	
	public String getCarPic() {
		return carPic;
	}

	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVehicleFrameNo() {
		return vehicleFrameNo;
	}

	public void setVehicleFrameNo(String vehicleFrameNo) {
		this.vehicleFrameNo = vehicleFrameNo;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getBoarDate() {
		return boarDate;
	}

	public void setBoarDate(String boarDate) {
		this.boarDate = boarDate;
	}

	public String getRoadHaul() {
		return roadHaul;
	}

	public void setRoadHaul(String roadHaul) {
		this.roadHaul = roadHaul;
	}

	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public String getPutDays() {
		return putDays;
	}

	public void setPutDays(String putDays) {
		this.putDays = putDays;
	}

	public String getWarningFlg() {
		return warningFlg;
	}

	public void setWarningFlg(String warningFlg) {
		this.warningFlg = warningFlg;
	}

	/**
	 * totalAmount is a String separate from carPrice, and nothing here keeps the two consistent.
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getGearBox() {
		return gearBox;
	}

	public void setGearBox(String gearBox) {
		this.gearBox = gearBox;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getQueryStr() {
		return queryStr;
	}

	public String getPageStart() {
		return pageStart;
	}
	
	public void setPageStart(String pageStart) {
		this.pageStart = pageStart;
	}
	
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

}
