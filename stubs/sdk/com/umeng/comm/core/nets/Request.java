/*
 * Stand-in for the community SDK's request base: a method, a path and the listener of its reply. It is a
 * thin client of the backend replacement: send() posts the form fields (and a file, for an upload) on a
 * background thread with HttpURLConnection, builds the reply class from the JSON, calls parseJsonObject()
 * after construction and hands the reply to the listener on the main looper. A relative path is taken
 * under BASE. No answer (or no JSON) gives err_code 10000 with err_msg 网络错误.
 */
package com.umeng.comm.core.nets;

import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.listeners.Listeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T extends Response> {

	public enum HttpType {
		GET, POST
	}

	private static final String BASE = "http://api.community.example/";
	private static final int NET_ERROR = 10000;

	protected HttpType mHttpType;
	protected String mPath;
	protected Listeners.FetchListener<T> mListener;
	/** Form fields; a null value is sent as "". */
	public final Map<String, String> mParams = new LinkedHashMap<String, String>();
	/** A local file sent as the multipart part "image", or null. */
	public String mFile;

	public Request(HttpType type, String path, Listeners.FetchListener<T> listener) {
		mHttpType = type;
		mPath = path;
		mListener = listener;
	}

	public void send(final Class<T> type) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				mListener.onStart();
			}
		});
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(fetch());
				} catch (Exception e) {
					json = new JSONObject();
					try {
						json.put("err_code", NET_ERROR).put("err_msg", "网络错误");
					} catch (JSONException ignored) {
					}
				}
				final T response;
				try {
					response = type.getConstructor(JSONObject.class).newInstance(json);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				response.parseJsonObject();
				main.post(new Runnable() {
					@Override
					public void run() {
						mListener.onComplete(response);
					}
				});
			}
		}, "community-sdk");
		t.setDaemon(true);
		t.start();
	}

	private String fetch() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		String url = mPath.startsWith("http") ? mPath : BASE + mPath;
		if (mHttpType == HttpType.GET && form.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setRequestMethod(mHttpType.name());
		if (mHttpType == HttpType.POST) {
			byte[] body;
			if (mFile == null) {
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = form.toString().getBytes("UTF-8");
			} else {
				String b = "----comm" + System.nanoTime();
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (Map.Entry<String, String> e : mParams.entrySet()) {
					out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
				File f = new File(mFile);
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + f.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(f.toPath()));
				out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
				body = out.toByteArray();
			}
			c.setDoOutput(true);
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.close();
		}
		try {
			if (c.getResponseCode() != 200) {
				throw new java.io.IOException("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
