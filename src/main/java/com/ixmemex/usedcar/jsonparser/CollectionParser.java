/*
 * Turns a collection-list response into CollectionEntity objects, one per element of the "result"
 * array, copying 21 string fields. Every field is read with getString, so one missing key in any
 * element throws and ends the loop, and only the entities parsed before it are returned. Extending
 * MemberParser makes getMember and the status readers available on the same object.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.CollectionEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CollectionParser extends MemberParser {
	public List<CollectionEntity> getCollection(String json) {
		// A local list, so each call starts empty, unlike the parsers that keep their list in a
		// field.
		List<CollectionEntity> list = new ArrayList<>();
		JSONTokener jsonTokener = new JSONTokener(json);
		try {
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
				CollectionEntity collectionEntity = new CollectionEntity();
				// getString also accepts numbers and returns them as text, so a numeric vehicleId
				// is stored as its string form.
				collectionEntity.setVehicleId(jsonObject2.getString("vehicleId"));
				collectionEntity.setCarVideoId(jsonObject2.getString("carVideoId"));
				collectionEntity.setFileName(jsonObject2.getString("fileName"));
				collectionEntity.setVideoMp4Url(jsonObject2.getString("videoMp4Url"));
				collectionEntity.setVideoM3u8Url(jsonObject2.getString("videoM3u8Url"));
				collectionEntity.setCarPic(jsonObject2.getString("carPic"));
				collectionEntity.setCreateTime(jsonObject2.getString("createTime"));
				collectionEntity.setVehicleFrameNo(jsonObject2.getString("vehicleFrameNo"));
				collectionEntity.setCarBrand(jsonObject2.getString("carBrand"));
				collectionEntity.setCarModel(jsonObject2.getString("carModel"));
				collectionEntity.setBoarDate(jsonObject2.getString("boarDate"));
				collectionEntity.setRoadHaul(jsonObject2.getString("roadHaul"));
				collectionEntity.setCarPrice(jsonObject2.getString("carPrice"));
				collectionEntity.setPutDays(jsonObject2.getString("putDays"));
				collectionEntity.setWarningFlg(jsonObject2.getString("warningFlg"));
				collectionEntity.setTotalAmount(jsonObject2.getString("totalAmount"));
				collectionEntity.setCarType(jsonObject2.getString("carType"));
				collectionEntity.setGearBox(jsonObject2.getString("gearBox"));
				// The paging values are read from each element and kept on each entity, not on the
				// response as a whole.
				collectionEntity.setQueryStr(jsonObject2.getString("queryStr"));
				collectionEntity.setPageSize(jsonObject2.getString("pageSize"));
				collectionEntity.setPageStart(jsonObject2.getString("pageStart"));
				list.add(collectionEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
