/*
 * Flattens a recommend response into one list. For each element of "result" it adds a header entry
 * built from "head" (title, pic, stitle, des), followed by entries for the items in "body" (id,
 * title, pic). Example: two sections with 3 and 2 body items give 7 entries: header, 3 items,
 * header, 2 items.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.Recommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendParser extends MessageParser {

	/**
	 * The list is a field, so calls on one instance add to the same list.
	 */
	List<Recommend> recommendList = new ArrayList<>();
	
	public List<Recommend> getRecommendList(String strJson) {
		try {
			JSONObject jobject = new JSONObject(strJson);
			JSONArray jsonArray=jobject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobject2 = (JSONObject) jsonArray.opt(i);
				// A section without "head" throws and ends the loop, so that section and all later
				// ones are left out.
				JSONObject headjobject=jobject2.getJSONObject("head");
				Recommend recommend= new Recommend();
				recommend.setTitle(headjobject.optString("title"));
                recommend.setPic(headjobject.optString("pic"));
                recommend.setStitle(headjobject.optString("stitle"));
                recommend.setDes(headjobject.optString("des"));
                recommendList.add(recommend);
				
				// The header has already been added, so a missing "body" leaves that header in the
				// list with no items after it.
				JSONArray bodyjarray=jobject2.getJSONArray("body");
				recommendList.addAll(getRecommendSubList(bodyjarray));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recommendList;
	}
	
	/**
	 * Builds its own local list, which hides the field of the same name; a null array gives an
	 * empty list.
	 */
	public List<Recommend> getRecommendSubList(JSONArray bodyjarray) {
		List<Recommend> recommendList = new ArrayList<>();
		if(bodyjarray!=null){
			for (int j = 0; j < bodyjarray.length(); j++) {
				Recommend recommend= new Recommend();
				JSONObject bodyjobject=(JSONObject) bodyjarray.opt(j);
				recommend.setId(bodyjobject.optInt("id"));
				recommend.setTitle(bodyjobject.optString("title"));
				recommend.setPic(bodyjobject.optString("pic"));
				recommendList.add(recommend);
			}
		}
		return recommendList;
	}
}
