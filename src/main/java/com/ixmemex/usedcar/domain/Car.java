/*
 * Holds one vehicle's details as a plain mutable bean: each private field is read and written only
 * through its matching getter and setter, with no checks or conversion in between. Apart from
 * transferTime and vehicleId, which are ints, every value is kept as a String, including those
 * named for price and dates, so any parsing or formatting falls to the code that reads them.
 */
package com.ixmemex.usedcar.domain;

import java.util.List;

/**
 * 车辆信息
 */
public class Car {


	private String carBrand; 
	private String carModel;
	private String carPic;
	private String carPrice;
	private String createTime;
	private String roadHaul;
	private String type;
	private String vehicleFrameNo;
	private String carColor;
	private String carType;
	private String contact;
	private String disCharge;
	private String displaceMent;
	private String gearBox;
	private String boarDate;
	private String address;
	/**
	 * picUrl and carPic are separate fields with no link between them; setting one leaves the
	 * other unchanged.
	 */
	private String picUrl;
	private String videoMp4Url;
	private String province;
	/**
	 * Unlike the String fields, which are null until set, this and vehicleId read as 0 when never
	 * assigned, so a 0 cannot be told apart from a missing value.
	 */
	private int transferTime; 
	private int vehicleId;
	/**
	 * Kept as a String rather than a boolean, so callers compare its text themselves.
	 */
	private String whetherFavorite;
	/**
	 * Holds further entries of type CarMore and stays null until setCarMoreList is called.
	 */
	private List<CarMore> carMoreList;
	private String fileId;
	
	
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


	public String getCarPic() {
		return carPic;
	}


	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}


	public String getCarPrice() {
		return carPrice;
	}


	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}


	public String getCreateTime() {
		return createTime;
	}


	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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


	public String getVehicleFrameNo() {
		return vehicleFrameNo;
	}


	public void setVehicleFrameNo(String vehicleFrameNo) {
		this.vehicleFrameNo = vehicleFrameNo;
	}

	
	/**
	 * vehicleId is an int here, while CollectionEntity keeps its vehicleId as a String, so moving
	 * an id between the two needs a conversion.
	 */
	public int getVehicleId() {
		return vehicleId;
	}


	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}


	public String getBoarDate() {
		return boarDate;
	}


	public void setBoarDate(String boarDate) {
		this.boarDate = boarDate;
	}


	public String getGearBox() {
		return gearBox;
	}


	public void setGearBox(String gearBox) {
		this.gearBox = gearBox;
	}

	
	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}

	
	public String getCarColor() {
		return carColor;
	}


	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}


	public String getCarType() {
		return carType;
	}


	public void setCarType(String carType) {
		this.carType = carType;
	}


	public String getContact() {
		return contact;
	}


	public void setContact(String contact) {
		this.contact = contact;
	}


	public String getDisCharge() {
		return disCharge;
	}


	public void setDisCharge(String disCharge) {
		this.disCharge = disCharge;
	}


	public String getDisplaceMent() {
		return displaceMent;
	}


	public void setDisplaceMent(String displaceMent) {
		this.displaceMent = displaceMent;
	}


	public String getPicUrl() {
		return picUrl;
	}


	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}


	public String getProvince() {
		return province;
	}


	public void setProvince(String province) {
		this.province = province;
	}


	public int getTransferTime() {
		return transferTime;
	}


	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
	}


	public String getVideoMp4Url() {
		return videoMp4Url;
	}


	public void setVideoMp4Url(String videoMp4Url) {
		this.videoMp4Url = videoMp4Url;
	}


	public String getWhetherFavorite() {
		return whetherFavorite;
	}


	public void setWhetherFavorite(String whetherFavorite) {
		this.whetherFavorite = whetherFavorite;
	}


	public List<CarMore> getCarMoreList() {
		return carMoreList;
	}


	/**
	 * Stores the caller's list reference as it is, so later changes to that list show through
	 * getCarMoreList, and the reverse.
	 */
	public void setCarMoreList(List<CarMore> carMoreList) {
		this.carMoreList = carMoreList;
	}


	public String getFileId() {
		return fileId;
	}


	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

}
