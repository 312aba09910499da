/* Stand-in for the community SDK's feed list reply: the next page's link. */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class FeedsResponse extends Response {

	public String nextPageUrl = "";

	public FeedsResponse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJsonObject() {
		if (mJsonObject != null) {
			nextPageUrl = mJsonObject.optString("navigator");
		}
	}
}
