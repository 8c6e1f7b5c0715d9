/*
 * Turns a JSON reply into a list holding at most one Version, copied from the five string fields
 * of the root's result object; on any JSON error the list comes back empty.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VersionParser extends MessageParser {
	public List<Version> getVersion(String strJson) {

		JSONObject jsonRoot = null;
		List<Version> lst = new ArrayList<Version>();
		JSONTokener jsonParser = new JSONTokener(strJson);
		// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
		try {
			jsonRoot = (JSONObject) jsonParser.nextValue();

			Version resutlEntity = new Version();
			// Each getString throws JSONException when its key is missing, so one absent field
			// aborts before the add and no partial Version is returned.
			JSONObject jsonResult = jsonRoot.getJSONObject("result");
				resutlEntity.setName(jsonResult.getString("name"));
				resutlEntity.setVersion(jsonResult.getString("version"));
				resutlEntity.setUrl(jsonResult.getString("url"));
				resutlEntity.setIsUpdate(jsonResult.getString("isUpdate"));
				resutlEntity.setDetail(jsonResult.getString("detail"));
				lst.add(resutlEntity);
		} catch (JSONException e) {
			// The error is only printed, so callers get an empty list rather than null.
			e.printStackTrace();
		}
		return lst;
	}
}
