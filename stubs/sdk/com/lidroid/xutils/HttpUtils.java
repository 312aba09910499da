/* Stand-in for xUtils 2's HttpUtils: a small working replacement written from this app's calls.
 * Each request runs on a background thread (see HttpHandler) and its callbacks arrive on the main looper. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	// Sends the request and reads the reply body as a UTF-8 string.
	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return new HttpHandler<String>(method, url, params, null, callBack).start();
	}

	// Saves the reply body of a GET to target. The 3-argument form is overridden by com.pellenia.tool.Http,
	// so the 5-argument form must not call it.
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		return download(url, target, false, false, callback);
	}

	// autoResume and autoRename are accepted and ignored: the whole body is fetched every time and
	// saved under the given name.
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target), callback).start();
	}
}
