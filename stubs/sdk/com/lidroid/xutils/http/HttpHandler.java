/* Stand-in for xUtils 2's HttpHandler: a small working replacement written from this app's calls.
 * One handler runs one request on a background thread with HttpURLConnection and hands the outcome
 * to its RequestCallBack on the main looper. cancel() stops the request and silences the callback. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpHandler<T> {

	private static final int TIMEOUT_MS = 15000;
	private static final int MAX_REDIRECTS = 5;
	private static final long PROGRESS_INTERVAL_MS = 200;
	private static final int BUFFER_SIZE = 8192;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xutils-http-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final RequestCallBack<T> callBack;

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private Future<?> future;
	private long lastProgressTime = Long.MIN_VALUE / 2;
	private long lastProgressCurrent = -1;

	// Made by HttpUtils. With target null the reply is read as a UTF-8 String (T is String),
	// otherwise it is saved to target (T is File).
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			RequestCallBack<T> callBack) {
		this.method = method == null ? HttpRequest.HttpMethod.GET : method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	// Queues onStart, then the request itself. Returns this.
	public synchronized HttpHandler<T> start() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				runRequest();
			}
		});
		return this;
	}

	/**
	 * The flag is ignored and the full cancel below always runs, unlike xUtils, where this form is
	 * the task's own cancel and passes the flag on.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancel();
	}

	public void cancel() {
		// After this no callback runs at all, because each posted callback checks cancelled first;
		// xUtils instead calls the callback's onCancelled.
		cancelled = true;
		synchronized (this) {
			if (future != null) {
				future.cancel(true);
			}
		}
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private void runRequest() {
		if (cancelled) {
			return;
		}
		try {
			final T result = execute();
			post(new Runnable() {
				@Override
				public void run() {
					// Null is passed where xUtils hands ResponseInfo the HttpResponse that its
					// status code and headers come from.
					callBack.onSuccess(new ResponseInfo<T>(null, result, false));
				}
			});
		} catch (HttpException e) {
			fail(e, e.getMessage());
		} catch (Exception e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			fail(new HttpException(msg, e), msg);
		} finally {
			connection = null;
		}
	}

	private void fail(final HttpException error, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	// Runs r on the main looper unless the handler is cancelled by then.
	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	private void progress(final long total, final long current, final boolean isUploading, boolean last) {
		// At most one report per interval, and the final one only if not already sent.
		long now = System.nanoTime() / 1000000;
		if (last ? current == lastProgressCurrent : now - lastProgressTime < PROGRESS_INTERVAL_MS) {
			return;
		}
		lastProgressTime = now;
		lastProgressCurrent = current;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private T execute() throws IOException, HttpException {
		String requestMethod = method.name();
		boolean sendBody = params != null && !params.names.isEmpty();
		URL current = new URL(url);
		for (int redirects = 0; ; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) current.openConnection();
			connection = conn;
			try {
				checkCancelled();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				conn.setInstanceFollowRedirects(false);
				conn.setUseCaches(false);
				conn.setRequestMethod(requestMethod);
				if (sendBody) {
					// A GET with a body goes out as a POST through HttpURLConnection.
					writeBody(conn);
				}
				int code = conn.getResponseCode();
				checkCancelled();
				if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
					String location = conn.getHeaderField("Location");
					if (location == null) {
						throw new HttpException("HTTP " + code + " without Location", null);
					}
					if (redirects >= MAX_REDIRECTS) {
						throw new HttpException("Too many redirects", null);
					}
					current = new URL(current, location);
					if (code != 307 && code != 308) {
						requestMethod = "GET";
						sendBody = false;
					}
					continue;
				}
				if (code < 200 || code >= 300) {
					String reason = conn.getResponseMessage();
					// The status code appears only in the message text, because the HttpException
					// here has no code field, unlike xUtils, whose HttpException carries it for
					// getExceptionCode.
					throw new HttpException("HTTP " + code + (reason != null ? " " + reason : ""), null);
				}
				return readReply(conn);
			} finally {
				conn.disconnect();
			}
		}
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (!params.hasFile()) {
			byte[] body = formBody();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return;
		}

		String boundary = "----XUtilsStandIn" + Long.toHexString(System.nanoTime());
		int n = params.names.size();
		byte[][] heads = new byte[n][];
		long total = 0;
		for (int i = 0; i < n; i++) {
			Object value = params.values.get(i);
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(quote(params.names.get(i))).append('"');
			if (value instanceof File) {
				File file = (File) value;
				head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				total += file.length();
			} else {
				head.append("\r\n\r\n").append((String) value);
			}
			heads[i] = head.toString().getBytes(StandardCharsets.UTF_8);
			total += heads[i].length + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		total += tail.length;

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		byte[] crlf = { '\r', '\n' };
		long written = 0;
		OutputStream out = conn.getOutputStream();
		try {
			for (int i = 0; i < n; i++) {
				out.write(heads[i]);
				written += heads[i].length;
				Object value = params.values.get(i);
				if (value instanceof File) {
					InputStream in = new FileInputStream((File) value);
					try {
						written = copy(in, out, total, written, true);
					} finally {
						in.close();
					}
				}
				out.write(crlf);
				written += crlf.length;
			}
			out.write(tail);
			written += tail.length;
		} finally {
			out.close();
		}
		progress(total, written, true, true);
	}

	private byte[] formBody() throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.names.size(); i++) {
			if (i > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(params.names.get(i), "UTF-8"));
			body.append('=');
			body.append(URLEncoder.encode((String) params.values.get(i), "UTF-8"));
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	@SuppressWarnings("unchecked")
	private T readReply(HttpURLConnection conn) throws IOException {
		long total = conn.getContentLengthLong();
		lastProgressCurrent = -1;
		InputStream in = conn.getInputStream();
		try {
			if (target == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				long read = copy(in, out, total, 0, false);
				progress(total, read, false, true);
				return (T) new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
			// Written beside the target first, so a failed download leaves an older file intact; one part file
			// per download, so two downloads of the same target at once each hand over a whole file.
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File part = new File(target.getPath() + "." + System.identityHashCode(this) + ".part");
			long read;
			OutputStream out = new FileOutputStream(part);
			try {
				read = copy(in, out, total, 0, false);
			} catch (IOException e) {
				out.close();
				part.delete();
				throw e;
			}
			out.close();
			if (!part.renameTo(target)) {
				target.delete();
				if (!part.renameTo(target)) {
					part.delete();
					throw new IOException("Cannot write " + target);
				}
			}
			progress(total, read, false, true);
			return (T) target;
		} finally {
			in.close();
		}
	}

	private long copy(InputStream in, OutputStream out, long total, long done, boolean isUploading)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) != -1) {
			checkCancelled();
			out.write(buffer, 0, count);
			done += count;
			progress(total, done, isUploading, false);
		}
		checkCancelled();
		return done;
	}

	private void checkCancelled() throws InterruptedIOException {
		if (cancelled) {
			throw new InterruptedIOException("cancelled");
		}
	}
}
