/*
 * Stand-in for the community SDK's reply base: keeps the reply JSON and its error fields. Whoever
 * builds a reply calls parseJsonObject() after construction, so subclass fields are ready by then.
 */
package com.umeng.comm.core.nets;

import org.json.JSONObject;

public class Response {
	public int errCode;
	public String errMsg = "";
	public JSONObject mJsonObject;

	public Response(JSONObject jsonObject) {
		mJsonObject = jsonObject;
		if (jsonObject != null) {
			errCode = jsonObject.optInt("err_code");
			errMsg = jsonObject.optString("err_msg");
		}
	}

	protected void parseJsonObject() {
	}
}
