/* Stand-in for xUtils 2's HttpRequest: only the HttpMethod enum that this app names. */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
