/*
 * Parses order responses into OrderEntity objects: getOrderList reads the "result" array and
 * getOrder reads a single "result" object. The JSON key "orderNo" is stored through setOrderId.
 * id, orderNo, price, payStatus and createTime are required; brand, model and title fall back to
 * "". OrderFragment calls the inherited getStatus first and only calls getOrderList when the
 * status is 1.
 */
package com.ixmemex.usedcar.jsonparser;

import com.ixmemex.usedcar.domain.OrderEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderParser extends MemberParser {

    public OrderParser() {
    }

    public List<OrderEntity> getOrderList(String json) {

        JSONTokener jsonTokener = new JSONTokener(json);

        // A fresh list per call. If an order lacks a required key, the loop stops and only the
        // orders before it are returned, and OrderFragment shows those as the page.
        List<OrderEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                OrderEntity order = new OrderEntity();
                order.setId(jsonObject2.getString("id"));
                order.setOrderId(jsonObject2.getString("orderNo"));
                order.setPrice(jsonObject2.getString("price"));
                order.setBrand(jsonObject2.optString("brand"));
                order.setModel(jsonObject2.optString("model"));
                order.setPayStatus(jsonObject2.getString("payStatus"));
                order.setCreateTime(jsonObject2.getString("createTime"));
                order.setCode(jsonObject2.optString("code"));
                order.setTitle(jsonObject2.optString("title"));
                list.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns a new entity even on failure, partly filled up to the failing key. Unlike
     * getOrderList, it does not read "code".
     */
    public OrderEntity getOrder(String strJson) {
        OrderEntity order = new OrderEntity();
        try {
            JSONObject jobject = new JSONObject(strJson);
            JSONObject jobject2 = jobject.getJSONObject("result");
            order.setId(jobject2.getString("id"));
            order.setOrderId(jobject2.getString("orderNo"));
            order.setPrice(jobject2.getString("price"));
            order.setBrand(jobject2.optString("brand"));
            order.setModel(jobject2.optString("model"));
            order.setPayStatus(jobject2.getString("payStatus"));
            order.setCreateTime(jobject2.getString("createTime"));
            order.setTitle(jobject2.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return order;
    }
}
