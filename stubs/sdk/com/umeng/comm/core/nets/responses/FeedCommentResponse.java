/* Stand-in for the community SDK's list of the comments others left on the user's posts: items, and nextPageUrl from navigator (see FeedsResponse). */
package com.umeng.comm.core.nets.responses;

import org.json.JSONObject;

public class FeedCommentResponse extends FeedsResponse {

	public FeedCommentResponse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
