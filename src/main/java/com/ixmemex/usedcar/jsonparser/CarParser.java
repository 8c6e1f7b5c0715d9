/*
 * Builds Car objects from server responses: getCarList reads each element of the "result" array
 * and getCar reads a single "result" object. Most car fields use opt readers, so an absent key
 * leaves "" or 0 instead of failing. The nested "result2" entries become CarMore objects through
 * throwing getters. Any exception is printed, and the cars already built, or the partly filled
 * car, are returned.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.Car;
import com.ixmemex.usedcar.domain.CarMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarParser extends MessageParser {

	/**
	 * The list is a field, so repeated getCarList calls on one instance add to the same list.
	 */
	List<Car> carList = new ArrayList<>();
	
	public List<Car> getCarList(String strJson) {
		try {
			JSONObject jobject = new JSONObject(strJson);
			JSONArray jsonArray=jobject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject2 = (JSONObject) jsonArray.opt(i);
				Car c= new Car();
				c.setVehicleId(jobject2.optInt("vehicleId"));
				c.setCarBrand(jobject2.optString("carBrand"));
				c.setCarModel(jobject2.optString("carModel"));
				c.setGearBox(jobject2.optString("gearBox"));
				c.setBoarDate(jobject2.optString("boarDate"));
				c.setRoadHaul(jobject2.optString("roadHaul"));
				c.setCarPrice(jobject2.optString("carPrice"));
				c.setCarPic(jobject2.optString("carPic"));
				//查询附加属性
				c.setCarColor(jobject2.optString("carColor"));
				c.setProvince(jobject2.optString("province"));
				c.setCarType(jobject2.optString("carType"));
				c.setVideoMp4Url(jobject2.optString("videoMp4Url"));
				c.setDisplaceMent(jobject2.optString("displaceMent"));
				c.setDisCharge(jobject2.optString("disCharge"));
				c.setTransferTime(jobject2.optInt("transferTime"));
				c.setPicUrl(jobject2.optString("picUrl"));
				c.setWhetherFavorite(jobject2.optString("whetherFavorite"));
				c.setContact(jobject2.optString("contact"));
				c.setAddress(jobject2.optString("address"));

				// "result2" holds the car's CarMore entries, each read with id, createTime,
				// imageUrl and description.
				JSONArray opt = jobject2.optJSONArray("result2");

				// The list stays null when result2 is missing or empty, so a listed car without
				// entries carries a null CarMore list.
				List<CarMore> carMoreList = null;
				if (opt!=null && opt.length()>0){
					carMoreList = new ArrayList<>();
					for (int j = 0; j < opt.length(); j++) {
						// A missing key in any CarMore entry throws, which leaves the outer loop:
						// that car and every later car are left out of the result.
						JSONObject jobject3 = (JSONObject) opt.opt(j);
						CarMore cm = new CarMore();
						cm.setId(jobject3.getInt("id"));
						cm.setCreateTime(jobject3.getString("createTime"));
						cm.setImageUrl(jobject3.getString("imageUrl"));
						cm.setDescription(jobject3.getString("description"));
						carMoreList.add(cm);
					}
				}
				c.setCarMoreList(carMoreList);


				carList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carList;
	}
	/**
	 * Returns a new Car even on failure, holding whatever fields were set before the exception.
	 * The CarMore entries here are read without createTime.
	 */
	public Car getCar(String strJson) {
		Car  c= new Car();
		try {
			JSONObject jobject = new JSONObject(strJson);
			JSONObject jobject2=jobject.getJSONObject("result");
			c.setVehicleId(jobject2.optInt("vehicleId"));
			c.setCarBrand(jobject2.optString("carBrand"));
			c.setCarModel(jobject2.optString("carModel"));
			c.setGearBox(jobject2.optString("gearBox"));
			c.setBoarDate(jobject2.optString("boardDate"));
			c.setRoadHaul(jobject2.optString("roadHaul"));
			c.setCarPrice(jobject2.optString("carPrice"));
			c.setCarPic(jobject2.optString("carPic"));
			c.setCarColor(jobject2.optString("carColor"));
			//附加属性
			c.setProvince(jobject2.optString("province"));
			c.setCarType(jobject2.optString("carType"));
			c.setVideoMp4Url(jobject2.optString("videoMp4Url"));
			c.setDisplaceMent(jobject2.optString("displaceMent"));
			c.setDisCharge(jobject2.optString("disCharge"));
			c.setTransferTime(jobject2.optInt("transferTime"));
			c.setPicUrl(jobject2.optString("picUrl"));
			c.setWhetherFavorite(jobject2.optString("whetherFavorite"));
			c.setContact(jobject2.optString("contact"));
			c.setAddress(jobject2.optString("address"));
			c.setFileId(jobject2.optString("fileId"));

			JSONArray opt = jobject2.optJSONArray("result2");
			// Created before the check, so a car whose parse reaches this point gets an empty
			// list, not null, when result2 is absent.
			List<CarMore> carMoreList = new ArrayList<>();
			if(opt!=null && opt.length()>0){
                for (int j = 0; j < opt.length(); j++) {
                    JSONObject jobject3 = (JSONObject) opt.opt(j);
                    CarMore cm = new CarMore();
                    cm.setId(jobject3.getInt("id"));
                    cm.setImageUrl(jobject3.getString("imageUrl"));
                    cm.setDescription(jobject3.getString("description"));
                    carMoreList.add(cm);
                }
            }
			c.setCarMoreList(carMoreList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
