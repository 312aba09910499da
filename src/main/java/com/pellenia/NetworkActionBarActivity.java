/*
 * Base action-bar activity that tracks in-flight xUtils HTTP handlers and registers itself with
 * the application's activity list. Subclasses add each request handler to httpHandlers. finish
 * cancels all of them, and cancelHandler cancels and drops a single one early.
 */
package com.pellenia;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

public class NetworkActionBarActivity extends ActionBarActivity {
	public ArrayList<HttpHandler<?>> httpHandlers = new ArrayList<HttpHandler<?>>();

	

	/**
	 * A null handler skips cancel but still goes to remove, and any exception is swallowed.
	 */
	public void cancelHandler(HttpHandler<?> handler) {
		try {
			if (handler != null) {
				handler.cancel();
			}
			httpHandlers.remove(handler);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every instance registers, a recreated one too; onDestroy deregisters it.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void finish() {
		// Cancels every tracked handler but leaves the list as it is.
		for (HttpHandler<?> httpHandler : httpHandlers) {
			httpHandler.cancel();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().finishActivity(this);
	}

}
