/* Stand-in for Umeng push's PushAgent: there is no push service, so enabling push and reporting an app
 * start do nothing. Only the members this app calls. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}
}
