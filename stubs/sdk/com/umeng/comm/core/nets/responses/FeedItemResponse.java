/* Stand-in for the community SDK's single post reply: the post's JSON and, as result, its id, text and custom field. */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class FeedItemResponse extends Response {

	public FeedItem result;

	public FeedItemResponse(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJsonObject() {
		if (mJsonObject != null && errCode == 0) {
			result = new FeedItem();
			result.id = mJsonObject.optString("id");
			result.text = mJsonObject.optString("content");
			result.customField = mJsonObject.optString("custom");
		}
	}
}
