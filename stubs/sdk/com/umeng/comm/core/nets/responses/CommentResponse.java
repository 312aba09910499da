/* Stand-in for the community SDK's list of a post's comments: items, and nextPageUrl from navigator (see FeedsResponse). */
package com.umeng.comm.core.nets.responses;

import org.json.JSONObject;

public class CommentResponse extends FeedsResponse {

	public CommentResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
