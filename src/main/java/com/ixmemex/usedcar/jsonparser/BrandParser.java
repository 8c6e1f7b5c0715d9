/*
 * Turns the "result" array of a brand-list response into Brand objects, each with id, initial,
 * name and an optional logo URL. If any exception occurs, the brands read so far are returned.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.Brand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandParser extends MessageParser {

	/**
	 * The list is a field, so a second call on the same instance appends to the brands of the
	 * first.
	 */
	List<Brand> brandList = new ArrayList<>();
	
	public List<Brand> getBrandList(String strJson) {
		try {
			JSONObject jobject = new JSONObject(strJson);
			JSONArray jsonArray=jobject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject2 = (JSONObject) jsonArray.opt(i);
				Brand brand= new Brand();
				brand.setId(jobject2.getInt("id"));
				brand.setInitial(jobject2.getString("initial"));
				brand.setName(jobject2.getString("name"));
				// optString gives "" when logoUrl is absent, while the getters above throw on a
				// missing key and end the loop.
				brand.setLogoUrl(jobject2.optString("logoUrl"));
				brandList.add(brand);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brandList;
	}
	
}
