/* Stand-in for the community SDK's list of the likes others gave the user's posts: items, and nextPageUrl from navigator (see FeedsResponse). */
package com.umeng.comm.core.nets.responses;

import org.json.JSONObject;

public class LikeMeResponse extends FeedsResponse {

	public LikeMeResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
