/*
 * Stand-in written for this project, replacing the HTTP client of the xUtils library
 * (com.lidroid.xutils), which can't be had. Requests run on a small thread pool through
 * HttpURLConnection; callbacks run on the main looper. POST bodies are form-urlencoded UTF-8, or
 * multipart/form-data when a File is among the parameters.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final String CRLF = "\r\n";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String userAgent;
	private int timeout = 15000;

	/** The work of one request, run off the main thread; returns the result for onSuccess. */
	private interface Job<T> {
		T run(int timeout) throws IOException, HttpException;
	}

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public HttpHandler send(HttpMethod method, String url, RequestCallBack<String> callback) {
		return send(method, url, null, callback);
	}

	public HttpHandler send(final HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<String> callback) {
		return start(callback, new Job<String>() {
			@Override
			public String run(int timeout) throws IOException, HttpException {
				HttpURLConnection conn = open(withQuery(url, params), timeout);
				try {
					conn.setRequestMethod(method.name());
					if (method == HttpMethod.POST && params != null) {
						writeBody(conn, params.getBodyParams());
					}
					checkStatus(conn);
					return readString(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			}
		});
	}

	public HttpHandler download(final String url, final String target, final boolean autoResume,
			RequestCallBack<File> callback) {
		return start(callback, new Job<File>() {
			@Override
			public File run(int timeout) throws IOException, HttpException {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url, timeout);
				try {
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					checkStatus(conn);
					boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
					return file;
				} catch (IOException e) {
					if (!autoResume) {
						file.delete();
					}
					throw e;
				} finally {
					conn.disconnect();
				}
			}
		});
	}

	private <T> HttpHandler start(final RequestCallBack<T> callback, final Job<T> job) {
		final int requestTimeout = timeout;
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only onSuccess or onFailure is ever called from here; xUtils also calls the
					// callback's onStart before the request and onLoading as bytes move.
					final T result = job.run(requestTimeout);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (HttpException e) {
					fail(callback, e);
				} catch (IOException e) {
					fail(callback, new HttpException(0, e.getMessage() != null ? e.getMessage() : e.toString()));
				}
			}
		});
		// A fresh handler is returned that holds no reference to the queued job; in xUtils the
		// handler is the running task itself, and cancelling it stops the request.
		return new HttpHandler();
	}

	private <T> void fail(final RequestCallBack<T> callback, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, error.getMessage());
			}
		});
	}

	private HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new HttpException(status, conn.getResponseMessage());
		}
	}

	private static String withQuery(String url, RequestParams params) throws IOException {
		if (params == null || params.getQueryParams().isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		appendEncoded(sb, params.getQueryParams());
		return sb.toString();
	}

	/** name=value pairs joined with '&'; a pair whose value is null is left out. */
	private static void appendEncoded(StringBuilder sb, List<? extends Map.Entry<String, ?>> pairs)
			throws IOException {
		boolean first = true;
		for (Map.Entry<String, ?> pair : pairs) {
			if (pair.getValue() == null) {
				continue;
			}
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
		}
	}

	private static void writeBody(HttpURLConnection conn, List<Map.Entry<String, Object>> body)
			throws IOException {
		conn.setDoOutput(true);
		boolean multipart = false;
		for (Map.Entry<String, Object> pair : body) {
			multipart |= pair.getValue() instanceof File;
		}
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			appendEncoded(sb, body);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, Object> pair : body) {
			Object value = pair.getValue();
			if (value == null) {
				continue;
			}
			StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
					.append("Content-Disposition: form-data; name=\"").append(pair.getKey()).append('"');
			if (value instanceof File) {
				File file = (File) value;
				head.append("; filename=\"").append(file.getName()).append('"').append(CRLF)
						.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
				out.write(head.toString().getBytes("UTF-8"));
				if (file.isFile()) {
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				}
			} else {
				head.append(CRLF).append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF)
						.append(value);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		out.close();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
