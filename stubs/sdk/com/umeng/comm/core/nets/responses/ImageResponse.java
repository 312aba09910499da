/* Stand-in for the community SDK's upload reply: result is the URL the uploaded image is served at. */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class ImageResponse extends Response {

	public String result;

	public ImageResponse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJsonObject() {
		if (mJsonObject != null) {
			result = mJsonObject.optString("url");
		}
	}
}
