/* Stand-in for the community SDK's community settings reply (msg_box: unread like and comment counts). */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class ConfigResponse extends Response {

	public ConfigResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
