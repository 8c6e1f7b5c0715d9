/*
 * Parses the "result" array of a car-type response into CarType objects with id, name and an
 * optional logo URL. On any exception, the types read so far are returned. The list is a field, so
 * calls on one instance add to the same list.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.CarType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeParser extends MessageParser {

	List<CarType> carTypeList = new ArrayList<>();
	
	public List<CarType> getCarTypeList(String strJson) {
		try {
			JSONObject jobject = new JSONObject(strJson);
			JSONArray jsonArray=jobject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject2 = (JSONObject) jsonArray.opt(i);
				CarType carType= new CarType();
				carType.setId(jobject2.getInt("id"));
				carType.setName(jobject2.getString("name"));
				carType.setLogoUrl(jobject2.optString("logoUrl"));
				carTypeList.add(carType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carTypeList;
	}
	
}
