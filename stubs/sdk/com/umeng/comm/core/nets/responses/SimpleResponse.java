/* Stand-in for the community SDK's reply that carries only its error fields (and the new comment, for postComment). */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class SimpleResponse extends Response {

	public SimpleResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
