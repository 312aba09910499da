/*
 * Blocking HTTP GET helpers for background threads. download fetches a URL and writes the body
 * into the app's private files directory. readAll drains a stream into memory and closes it, and
 * both public methods use it.
 */
package com.pellenia.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的同步HTTP下载：GET一个地址，把返回内容存到应用files目录下的缓存文件。
 * 需在后台线程(AsyncTask.doInBackground)中调用。
 */
public class SimpleHttpClient {

	/**
	 * 下载url的内容并保存为 filesDir/fileName。只有完整收到HTTP 200的响应才覆盖原文件，
	 * 失败时原缓存保持不变。
	 */
	public static void download(String url, String fileName, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			// Any status other than 200, including redirects not followed here, returns without
			// touching the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The whole body is read before the file is opened, so a failed read leaves the
			// existing file as it was.
			byte[] body = readAll(conn.getInputStream());
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(body);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完整个流(UTF-8)并关闭它 */
	public static String convertStreamToString(InputStream is) throws IOException {
		return new String(readAll(is), "UTF-8");
	}

	/**
	 * Reads in 4 KB chunks until end of stream. The finally block closes the stream even when a
	 * read throws.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
