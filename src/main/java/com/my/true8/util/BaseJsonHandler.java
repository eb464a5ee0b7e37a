/*
 * Unwraps server replies shaped as an object with error_code, data and error_msg. When error_code
 * is the string "0", dealData turns the data field into one Gson object or returns one top-level
 * key as text, and dealListData turns a data array into a list; otherwise the reply's error_msg is
 * kept. errCode and errMsg are fields shared by all calls on an instance, so read them right after
 * the call they belong to. A JSONException is printed and the method returns null.
 */
package com.my.true8.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonHandler {
	public static final String ERROR = "1";
	public static final String SUCCESS = "0";
	public String errCode;
	public String errMsg;
	private String body;

	public Object dealData(String result, Class<?> t) {
		Object ret = null;
		try {
			JSONObject jObject = new JSONObject(result);
			errCode = jObject.getString("error_code");
			if (errCode.equals(SUCCESS)) {
				body = jObject.getString("data");
				ret = dealBody(body, t);
			} else {
				errMsg = jObject.getString("error_msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Unlike the other parsers, this reads the key from the top-level object, not from data.
	 * optString gives an empty string when the key is absent, so null means an error code or a
	 * parse failure.
	 */
	public String dealData(String result, String key) {
		String ret = null;
		try {
			JSONObject jObject = new JSONObject(result);
			errCode = jObject.getString("error_code");
			if (errCode.equals(SUCCESS)) {
				ret = jObject.optString(key);
			} else {
				errMsg = jObject.getString("error_msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public List<Object> dealListData(String result, Class<?> t) {
		List<Object> ret = null;
		try {
			JSONObject jObject = new JSONObject(result);
			errCode = jObject.getString("error_code");
			if (errCode.equals(SUCCESS)) {
				body = jObject.getString("data");
				ret = dealListBody(body, t);
			} else {
				errMsg = jObject.getString("error_msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 使用Google Gson自动解析json into bean
	private Object dealBody(String body, Class<?> t) {
		Gson gson = new Gson();
		return gson.fromJson(body, t);
	}

	/**
	 * Each element is turned back into text and handed to Gson as class t. If body is not an array
	 * or any element is not an object, the whole list becomes null instead of a partial list.
	 */
	private List<Object> dealListBody(String body, Class<?> t) {
		List<Object> retList = new ArrayList<Object>();
		Gson gson = new Gson();
		JSONArray array;

		try {
			array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				Object result = gson.fromJson(array.getJSONObject(i).toString(),
						t);
				retList.add(result);
			}
		} catch (JSONException e) {
			retList = null;
			e.printStackTrace();
		}

		return retList;
	}

}
