/* Stand-in for the community SDK's callback types. */
package com.umeng.comm.core.listeners;

import com.umeng.comm.core.nets.Response;

/**
 * Only three of the SDK's many callback types.
 */
public class Listeners {

	public interface FetchListener<T> {
		void onStart();

		void onComplete(T response);
	}

	public static abstract class SimpleFetchListener<T> implements FetchListener<T> {
		@Override
		public void onStart() {
		}
	}

	public interface CommListener {
		void onStart();

		void onComplete(Response response);
	}
}
