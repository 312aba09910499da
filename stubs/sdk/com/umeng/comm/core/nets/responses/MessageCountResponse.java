/* Stand-in for the community SDK's unread counts reply (comment). */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class MessageCountResponse extends Response {

	public MessageCountResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
