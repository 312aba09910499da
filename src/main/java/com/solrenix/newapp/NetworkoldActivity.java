/*
 * Base activity that records xUtils HttpHandler requests in httpHandlers; on finish it hides the
 * loading dialog and cancels each request still listed.
 */
package com.solrenix.newapp;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.http.HttpHandler;
import com.pellenia.LoadingDialog;

import java.util.ArrayList;

public class NetworkoldActivity extends Activity {
    protected ArrayList<HttpHandler<?>> httpHandlers = new ArrayList<HttpHandler<?>>();

    /**
     * Removes the handler from the list even when it is null, and ignores any exception thrown
     * while cancelling.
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
    }
    @Override
    public void finish() {
        LoadingDialog.hides();
        for (HttpHandler<?> httpHandler : httpHandlers) {
            httpHandler.cancel();
        }
        super.finish();
    }
}
