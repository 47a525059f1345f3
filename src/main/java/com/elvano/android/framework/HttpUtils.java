/*
 * Runs GET and POST requests over HttpURLConnection on a fresh thread per call and hands the
 * outcome to a RequestCallBack on the main looper. send and download both go through start, which
 * finds the callback's type argument and runs execute on the worker thread. execute opens the
 * connection, adds headers, writes a POST body through writeBody, and checks the status. It then
 * either streams the answer into a file, returns it as text, or parses it as JSON into that type,
 * retrying only on I/O errors. Timeouts and retryCount sit in the instance and are read on every
 * attempt.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP over java.net.HttpURLConnection (so the JVM's proxy settings apply). Each request runs on
 * its own thread; the callback is called on the main looper.
 */
public class HttpUtils {
	/**
	 * Connect timeout in milliseconds, 15 s by default; configTimeout replaces it and returns this
	 * so calls can be chained before send.
	 */
	private int connectTimeout = 15000;
	/**
	 * Read timeout in milliseconds for waiting on the socket, replaced by configSoTimeout.
	 */
	private int soTimeout = 15000;
	/** Further attempts after a request fails with an I/O error (no answer). */
	protected int retryCount = 0;

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/**
	 * POST sends the params as a url-encoded form, or as multipart/form-data when a file was
	 * added. The answer is read as the callback's type argument.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		start(method, url, params, null, callBack);
	}

	/**
	 * Saves the answer body at target and answers with that File.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		// A GET with no params; the non-null target makes execute stream the body to that path
		// instead of parsing it.
		start(HttpRequest.HttpMethod.GET, url, null, target, callBack);
	}

	private <T> void start(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final String target, final RequestCallBack<T> callBack) {
		// Bound to the main looper, so every callback lands on the UI thread whichever thread
		// called send.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// The cast holds because execute produced the type resultType picked, or a
					// File for a download.
					final T result = (T) execute(method, url, params, target, resultType(callBack.getClass()), main, callBack);
					main.post(() -> callBack.onSuccess(result));
				} catch (final HttpException e) {
					main.post(() -> callBack.onFailure(e, e.getMessage()));
				}
			}
		}, "HttpUtils").start();
	}

	private Object execute(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
			Type type, Handler main, RequestCallBack<?> callBack) throws HttpException {
		// An IOException loops again until attempt reaches retryCount, so retryCount 2 allows at
		// most three tries; a bad status or a parse error leaves at once.
		for (int attempt = 0;; attempt++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(soTimeout);
				conn.setRequestMethod(method.name());
				if (params != null) {
					// Caller headers are added before the body because request properties cannot
					// be set once the output stream is open; writeBody then sets its own
					// Content-Type, replacing any caller value.
					for (String[] h : params.getHeaders()) {
						conn.addRequestProperty(h[0], h[1]);
					}
					if (method == HttpRequest.HttpMethod.POST) {
						writeBody(conn, params);
					}
				}
				int code = conn.getResponseCode();
				// Any status of 300 or above fails with no retry and text such as "404 Not Found".
				if (code >= 300) {
					throw new HttpException(code + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				if (target != null) {
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					// -1 when the server sends no length, which onLoading then receives as total.
					final long total = conn.getContentLengthLong();
					try (OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						long current = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							// done copies the running count so each posted lambda sees its own
							// chunk's value, e.g. 8192 and then 16384.
							final long done = current += n;
							main.post(() -> callBack.onLoading(total, done, false));
						}
					} catch (IOException e) {
						// The partial file is removed before the error reaches the retry check.
						file.delete();
						throw e;
					}
					return file;
				}
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				copy(in, text);
				// Always decoded as UTF-8, whatever charset the answer names.
				String body = text.toString("UTF-8");
				// String, type variables and other Type kinds get the raw text.
				if (type == String.class || !(type instanceof Class || type instanceof ParameterizedType)) {
					return body;
				}
				return JSON.parseObject(body, type);
			} catch (IOException e) {
				if (attempt >= retryCount) {
					throw new HttpException(e);
				}
			} catch (RuntimeException e) {
				// an answer that does not parse as the callback's type
				throw new HttpException(e);
			} finally {
				// Runs after every attempt, including one that is retried.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole body is built in memory first, so its exact length is known for fixed-length
		// streaming; file contents are read fully into it.
		if (params.getFileParams().isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (String[] p : params.getBodyParams()) {
				// Pairs join as a=1&b=2, and a null value gives an empty one, such as b=.
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
			body.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (String[] p : params.getBodyParams()) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ (p[1] == null ? "" : p[1]) + "\r\n");
			}
			for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
						+ "\"; filename=\"" + f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				try (InputStream in = new FileInputStream(f.getValue())) {
					copy(in, body);
				}
				write(body, "\r\n");
			}
			// The closing delimiter adds two dashes after the boundary.
			write(body, "--" + boundary + "--\r\n");
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.size());
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
	}

	/**
	 * Declares no IOException, since writes to a ByteArrayOutputStream cannot fail.
	 */
	private static void write(ByteArrayOutputStream out, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}

	/**
	 * Copies in 8 KB chunks and leaves both streams open for the caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * T of the RequestCallBack<T> the callback's class extends; String when not given.
	 */
	private static Type resultType(Class<?> c) {
		// Walks up from the callback's class: an anonymous RequestCallBack<GSRespRoleResult>
		// yields GSRespRoleResult, while a plain RequestCallBack instance skips the loop and gets
		// String.
		for (; c != null && c != RequestCallBack.class; c = c.getSuperclass()) {
			Type s = c.getGenericSuperclass();
			if (s instanceof ParameterizedType && ((ParameterizedType) s).getRawType() == RequestCallBack.class) {
				return ((ParameterizedType) s).getActualTypeArguments()[0];
			}
		}
		return String.class;
	}
}
