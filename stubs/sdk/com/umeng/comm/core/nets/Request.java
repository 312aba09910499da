/* Stand-in for the community SDK's request base: a method, a path and the listener of its reply. */
package com.umeng.comm.core.nets;

import com.umeng.comm.core.listeners.Listeners;

public class Request<T> {

	public enum HttpType {
		GET, POST
	}

	protected HttpType mHttpType;
	protected String mPath;
	protected Listeners.FetchListener<T> mListener;

	public Request(HttpType type, String path, Listeners.FetchListener<T> listener) {
		mHttpType = type;
		mPath = path;
		mListener = listener;
	}
}
