/*
 * Reads the result of a point operation from the JSON reply into public fields; missing keys give
 * empty strings or 0, and a null object leaves every field unset.
 */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class PointOPResponse extends Response {

	public String status;
	public int cur_point;
	public int add_point;
	public String action;
	public String uid;
	public PointOPResponse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJsonObject() {
		if (mJsonObject == null) {
			return; // ///如果jsonobject为空，直接退出。
		}
		status = mJsonObject.optString("status");
		cur_point = mJsonObject.optInt("cur_point");
		add_point = mJsonObject.optInt("add_point");
		// action is taken from the "identity" key, not from a key named action.
		action = mJsonObject.optString("identity");
		uid = mJsonObject.optString("uid");
		
	}

}
