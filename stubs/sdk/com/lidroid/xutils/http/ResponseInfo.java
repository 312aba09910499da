/* Stand-in for xUtils 2's ResponseInfo: the result of a finished request, as this app reads it. */
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

public class ResponseInfo<T> {

	public T result;
	public boolean resultFormCache;

	// The stand-in talks through HttpURLConnection, so response is always null from it and is not kept.
	public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
		this.result = result;
		this.resultFormCache = resultFormCache;
	}
}
