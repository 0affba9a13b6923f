/*
 * postRequest builds the URL and JSON body on the calling thread and hands the network work to a
 * shared pool. The worker runs post, parses the reply and passes a result and error code to the
 * main looper. There deliver checks the cancel flag as its last step, so a cancel() that comes
 * before delivery silences the listener even when the reply has already arrived.
 */
package com.iflytek.domain.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.domain.session.UserSession;
import com.iflytek.net.base.RequestListener;
import com.uvoice.chinesepeiyin.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server call: postRequest POSTs params as JSON to {@code <server>/<apiName>} on a background
 * thread and hands the answer, parsed into the request's result class, to the listener on the
 * main thread (errorType 0 result, 1 network error, 2 timeout). The signed-in user's id goes with
 * every request as "user_id" unless the request set one. After cancel() the listener hears nothing.
 */
public abstract class BaseRequest {

	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;
	private static final Gson GSON = new Gson();
	/**
	 * A cached pool starts a thread for each request running at the same time and reuses idle
	 * ones. The threads are daemons, so unfinished requests do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "request");
		t.setDaemon(true);
		return t;
	});

	private static String serverUrl;

	/**
	 * Insertion order is kept, so the JSON keys follow the order in which subclasses put them,
	 * with any added user_id last.
	 */
	protected final Map<String, Object> params = new LinkedHashMap<>();
	private final RequestListener listener;
	private final String apiName;
	private final Class<? extends BaseResult> resultClass;
	/**
	 * Written by cancel() on any thread and read in deliver on the main thread, hence volatile.
	 */
	private volatile boolean cancelled;

	protected BaseRequest(RequestListener listener, String apiName, Class<? extends BaseResult> resultClass) {
		this.listener = listener;
		this.apiName = apiName;
		this.resultClass = resultClass;
	}

	/** Points every later request at another server (tests); null goes back to R.string.server_url. */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public void postRequest(Context context) {
		String base = serverUrl != null ? serverUrl : context.getString(R.string.server_url);
		final String url = base.endsWith("/") ? base + apiName : base + "/" + apiName;
		UserSession session = UserSession.getInstance();
		// A user_id the subclass already put, even a null one, is kept. Because params itself is
		// changed, a second postRequest on the same object reuses the id added the first time.
		if (!params.containsKey("user_id") && session.isLoggedIn()) {
			params.put("user_id", session.getUserId());
		}
		// The body is serialised here, before the worker starts, so later changes to params do not
		// affect this call.
		final String body = GSON.toJson(params);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			BaseResult result = null;
			int errorType = 1;
			try {
				result = GSON.fromJson(post(url, body), resultClass);
				// Gson returns null for an empty body, which is reported as a network error (1).
				errorType = result != null ? 0 : 1;
			} catch (SocketTimeoutException e) {
				errorType = 2;
			} catch (IOException | RuntimeException e) {
				errorType = 1;
			}
			final BaseResult answer = result;
			final int error = errorType;
			main.post(() -> deliver(answer, error));
		});
	}

	public void cancel() {
		cancelled = true;
	}

	private void deliver(BaseResult result, int errorType) {
		if (cancelled || listener == null) {
			return;
		}
		// The listener always gets a non-null result. On failure it is parsed from "{}", so
		// returnCode is null and requestSuccess() is false.
		if (result == null || errorType != 0) {
			result = GSON.fromJson("{}", resultClass);
		}
		result.setHttpRequest(this);
		listener.onResult(result, errorType);
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200, including other 2xx codes, becomes an IOException and so
			// errorType 1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					bytes.write(buf, 0, n);
				}
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs on the error paths too, releasing the connection after the body has been read
			// or the request has failed.
			conn.disconnect();
		}
	}
}
