/*
 * Declares a GET request to the ranked topic feeds endpoint, typed to FeedsResponse, and passes
 * the fetch listener to the base Request.
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.FeedsResponse;

public class FeedsRankRequest extends Request<FeedsResponse> {

    public FeedsRankRequest(Listeners.FetchListener<FeedsResponse> listener) {
        super(HttpType.GET, "v2/topic/feeds/rank", listener);
    }
}
