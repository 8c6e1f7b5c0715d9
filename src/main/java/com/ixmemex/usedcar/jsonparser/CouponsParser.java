/*
 * Parses the "result" array of a coupon response into CouponsEntity objects. id, createTime, title
 * and code are required; title and code go to the coupon title and coupon code setters. status and
 * orderStatus are optional. A missing required key ends parsing, and the coupons read so far are
 * returned.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.CouponsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CouponsParser extends MessageParser {
    public List<CouponsEntity> getCoupons(String json) {
        List<CouponsEntity> list = new ArrayList<>();
        JSONTokener jsonTokener = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                CouponsEntity couponsEntity = new CouponsEntity();
                couponsEntity.setId(jsonObject2.getString("id"));
                // optInt gives 0 when the key is absent or not a number, so a 0 here cannot be
                // told apart from a missing value.
                couponsEntity.setStatus(jsonObject2.optInt("status"));
                couponsEntity.setOrderStatus(jsonObject2.optInt("orderStatus"));
                couponsEntity.setCreateTime(jsonObject2.getString("createTime"));
                couponsEntity.setCouponTitle(jsonObject2.getString("title"));
                couponsEntity.setCouponCode(jsonObject2.getString("code"));
                list.add(couponsEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
