/*
 * Reads the banner object under "result" of a server response into a BannerEntity, taking its
 * title, active and detail strings. A JSONException ends the parse: the result is null if it
 * happens before the entity is created, and partly filled if it happens after.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.BannerEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BannerParser extends MessageParser {

    public BannerEntity getBanner(String json) {
        BannerEntity bannerEntity = null;
        JSONTokener jsonTokener = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
            bannerEntity = new BannerEntity();
            bannerEntity.setTitle(jsonObjectResult.getString("title"));
            bannerEntity.setActive(jsonObjectResult.getString("active"));
            bannerEntity.setDetail(jsonObjectResult.getString("detail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerEntity;
    }
}
