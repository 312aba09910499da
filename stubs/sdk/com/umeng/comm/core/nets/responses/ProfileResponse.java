/* Stand-in for the community SDK's user profile reply (id, name, custom, icon_url). */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class ProfileResponse extends Response {

	public ProfileResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
