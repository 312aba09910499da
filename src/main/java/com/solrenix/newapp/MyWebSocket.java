/*
 * Singleton WebSocket client that parses each incoming text frame as JSON, switches on its "type"
 * field and forwards the event as a Message to the shared static mSocketHandler. A "connect" frame
 * passes client_id as obj. An "error" frame also shows a toast. A "begin" frame marks a session in
 * progress. A "process" frame sends its fields in a Bundle. onClose clears both the singleton and
 * the handler, so callers must assign mSocketHandler again after the next getInstance.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebSocket extends WebSocketClient {

	/**
	 * The one shared client, created lazily by getInstance and reset to null in onClose so that
	 * the next call builds a fresh one.
	 */
	private static MyWebSocket socket = null;
	/**
	 * Receives every event; it must be set before frames or close and error callbacks arrive,
	 * because each branch calls obtainMessage on it.
	 */
	public static Handler mSocketHandler = null;
	private Context mContext;

	/**
	 * Values placed in Message.what for mSocketHandler.
	 */
	public static final int CONNECT = 0;
	public static final int BEGIN = 1;
	public static final int CLOSE = 2;
	public static final int ERROR = 3;
	public static final int PROCESS = 4;// 答题进行中
	public static final int RESULT = 5;// 答题结束
	public static final int HOME_CLOSE = 6;
	private static final String ON_CONNECT = "com.solrenix.mywebsocket.mywebsocket.on_connect";
	/**
	 * Compared with the "type" field of each incoming JSON frame.
	 */
	public static final String CONNECT_RETURN_TYPE = "connect";// 当收到此消息后说明握手成功
	public static final String BEGIN_RETURN_TYPE = "begin";
	public static final String PROCESS_RETURN_TYPE = "process";// 答题过程中
	public static final String ERROR_RETURN_TYPE = "error";
	public static final String CLOSE_RETURN_TYPE = "close";
	public static final String RESULT_RETURN_TYPE = "result";

	/**
	 * Reads the server URI from the system property "pk.server", falling back to a built-in
	 * default; if that string is not a valid URI, socket stays null and null is returned. Creating
	 * the client does not open it; the caller still has to connect.
	 */
	public static MyWebSocket getInstance(Context context) {
		if (socket == null) {
			try {
				socket = new MyWebSocket(new URI(System.getProperty("pk.server", "ws://203.0.113.10:8585")), context);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return socket;
	}

	public MyWebSocket(URI serverUri, Context context) {
		super(serverUri);
		mContext = context;
	}

	@Override
	public void onOpen(ServerHandshake arg0) {
		Log.e("onOpenonOpen", "链接打开链接打开");
		// 链接打开
	}

	/**
	 * Set by a "begin" frame; onClose and onError then report CLOSE instead of HOME_CLOSE, and
	 * both reset it.
	 */
	private boolean iswhere = false;

	@Override
	public void onMessage(String result) {
		try {
			// A malformed frame or a missing key throws JSONException, which skips the rest of the
			// method; e.g. {"type":"connect"} without client_id sends nothing.
			JSONObject jsonobject = new JSONObject(result);
			String type = jsonobject.getString("type");
			if (CONNECT_RETURN_TYPE.equals(type)) {
				String client_id = jsonobject.getString("client_id");
				Message msg = mSocketHandler.obtainMessage();
				msg.what = CONNECT;
				msg.obj = client_id;
				mSocketHandler.sendMessage(msg);

			}
			if (ERROR_RETURN_TYPE.equals(type)) {
				MobclickAgent.onEvent(mContext, "SocketError");
				final String message = jsonobject.getString("msg");
				Log.e("ERROR_RETURN_TYPE", message);
				// These callbacks run off the UI thread, so the toast is posted to the main
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
				});
				Message datamsg = mSocketHandler.obtainMessage();
				datamsg.what = ERROR;
				datamsg.obj = message;
				mSocketHandler.sendMessage(datamsg);
			}
			if (BEGIN_RETURN_TYPE.equals(type)) {
				Log.e("ERROR_RETURN_TYPE", "BEGIN");
				Message msg = mSocketHandler.obtainMessage();
				msg.what = BEGIN;
				mSocketHandler.sendMessage(msg);
				iswhere = true;
			}
			if (CLOSE_RETURN_TYPE.equals(type)) {
				String message = jsonobject.getString("msg");
				Log.e("CLOSE_RETURN_TYPE", message);
				Message datamsg = mSocketHandler.obtainMessage();
				datamsg.what = CLOSE;
				datamsg.obj = message;
				mSocketHandler.sendMessage(datamsg);
			}
			if (PROCESS_RETURN_TYPE.equals(type)) {
				Log.e("PROCESS_RETURN_TYPE", "PROCESS_RETURN_TYPE");
				// getString also returns numeric JSON values as text, so every field reaches the
				// Bundle as a String.
				String quesion_id = jsonobject.getString("quesion_id");
				Log.e("quesion_id", quesion_id);
				String quesion_num = jsonobject.getString("quesion_num");
				String answer = jsonobject.getString("answer");
				String result2 = jsonobject.getString("result");
				String time = jsonobject.getString("time");

				Message datamsg = mSocketHandler.obtainMessage();
				datamsg.what = PROCESS;
				Bundle data = new Bundle();
				data.putString("quesion_id", quesion_id);
				data.putString("quesion_num", quesion_num);
				data.putString("answer", answer);
				data.putString("result", result2);
				data.putString("time", time);
				datamsg.setData(data);

				mSocketHandler.sendMessage(datamsg);
			}
			if (RESULT_RETURN_TYPE.equals(type)) {
				Message msg = mSocketHandler.obtainMessage();
				msg.what = RESULT;
				mSocketHandler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClose(int arg0, String arg1, boolean arg2) {
		Log.e("onCloseonClose", "---arg0" + arg0);
		// A session that saw "begin" reports CLOSE; otherwise HOME_CLOSE.
		if (iswhere) {
			Message msg = mSocketHandler.obtainMessage();
			msg.what = CLOSE;
			mSocketHandler.sendMessage(msg);
		} else {
			Message msg = mSocketHandler.obtainMessage();
			msg.what = HOME_CLOSE;
			mSocketHandler.sendMessage(msg);
		}
		// Drops the singleton and the handler so the next getInstance starts from a clean state.
		socket = null;
		mSocketHandler = null;
		iswhere = false;
	}

	@Override
	public void onError(Exception arg1) {
		// Unlike onClose, this keeps the singleton and handler and only resets iswhere.
		MobclickAgent.onEvent(mContext, "SocketError");
		Log.e("onErroronError", "---arg1" + arg1.getMessage());
		if (iswhere) {
			Message msg = mSocketHandler.obtainMessage();
			msg.what = CLOSE;
			mSocketHandler.sendMessage(msg);
		} else {
			try {
				Message msg = mSocketHandler.obtainMessage();
				msg.what = HOME_CLOSE;
				mSocketHandler.sendMessage(msg);
			} catch (NullPointerException e) {
				// mSocketHandler may already have been cleared
			}

		}
		iswhere = false;
	}

}
