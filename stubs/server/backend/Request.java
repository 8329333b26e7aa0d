// Stand-in for the app's backend (test helper): a parsed request.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request: its parameters (query string, then a form-urlencoded or multipart body; a later
 * value of the same name wins), its uploaded files, and the session user.
 */
public class Request {

	public final Store store;

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	private final String host;

	Request(HttpExchange exchange, Store store, String defaultHost) throws IOException {
		this.store = store;
		String h = exchange.getRequestHeaders().getFirst("Host");
		this.host = h == null || h.isEmpty() ? defaultHost : h;
		parseUrlEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type));
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	// ---- parameters ----

	/** The parameter, or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String defaultValue) {
		String value = params.get(name);
		return value == null ? defaultValue : value;
	}

	/** True when the parameter is there and not empty. */
	public boolean has(String name) {
		String value = params.get(name);
		return value != null && !value.isEmpty();
	}

	/** The parameter; E0001 when it is absent or empty. */
	public String required(String name) {
		if (!has(name)) {
			throw new ApiError(Codes.PASSED_PARAMETERS_ERROR, "缺少参数 " + name);
		}
		return params.get(name);
	}

	/** The parameter as a number; defaultValue when absent or empty, E0001 when not a number. */
	public long longParam(String name, long defaultValue) {
		if (!has(name)) {
			return defaultValue;
		}
		try {
			return Long.parseLong(params.get(name).trim());
		} catch (NumberFormatException e) {
			throw new ApiError(Codes.PASSED_PARAMETERS_ERROR, "参数 " + name + " 不是数字");
		}
	}

	public int intParam(String name, int defaultValue) {
		return (int) longParam(name, defaultValue);
	}

	/** The parameter as a number, null when absent or empty, E0001 when not a number. */
	public Double doubleParam(String name) {
		if (!has(name)) {
			return null;
		}
		try {
			return Double.valueOf(params.get(name).trim());
		} catch (NumberFormatException e) {
			throw new ApiError(Codes.PASSED_PARAMETERS_ERROR, "参数 " + name + " 不是数字");
		}
	}

	public Map<String, String> params() {
		return params;
	}

	/** The uploaded file of that form field, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	/** The uploaded file of that form field, or null when there is none or it is empty. */
	public Upload nonEmptyFile(String name) {
		Upload upload = files.get(name);
		return upload == null || upload.file.length() == 0 ? null : upload;
	}

	// ---- session ----

	/**
	 * The user whose id is the userID parameter and whose session key is the passID parameter
	 * (what LoginManager.createUserParams sends), or null.
	 */
	public Store.User user() {
		if (!has("userID") || !has("passID")) {
			return null;
		}
		long id;
		try {
			id = Long.parseLong(params.get("userID").trim());
		} catch (NumberFormatException e) {
			return null;
		}
		Store.User user = store.user(id);
		if (user == null || user.sessionKey == null || !user.sessionKey.equals(params.get("passID"))) {
			return null;
		}
		return user;
	}

	/** The session user; E0002 (YOU_MUST_LOGIN) when there is none. */
	public Store.User requireUser() {
		Store.User user = user();
		if (user == null) {
			throw new ApiError(Codes.YOU_MUST_LOGIN, "请先登录");
		}
		return user;
	}

	// ---- URLs ----

	/** https://HOST as the client addressed the server, e.g. https://127.0.0.1:8081. */
	public String baseUrl() {
		return "https://" + host;
	}

	/** The URL a stored file is served at, https://HOST/files/NAME; "" for no file. */
	public String fileUrl(String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		return baseUrl() + "/files/" + name;
	}

	// ---- parsing ----

	private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) throws IOException {
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			// the part's content ends before the CRLF that comes before the next delimiter
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			parsePart(body, start, end);
			pos = next;
		}
	}

	private void parsePart(byte[] body, int start, int end) throws IOException {
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int contentStart;
		if (headersEnd >= 0 && headersEnd <= end) {
			contentStart = headersEnd + 4;
		} else {
			headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || headersEnd > end) {
				return;
			}
			contentStart = headersEnd + 2;
		}
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String header = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (header.equals("content-disposition")) {
				name = attribute(value, "name");
				fileName = attribute(value, "filename");
			}
		}
		if (name == null) {
			return;
		}
		if (fileName == null) {
			params.put(name, new String(body, contentStart, end - contentStart, StandardCharsets.UTF_8));
			return;
		}
		String saved = "f" + store.newId() + extension(fileName);
		File file = new File(store.filesDir, saved);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(body, contentStart, end - contentStart);
		} finally {
			out.close();
		}
		files.put(name, new Upload(saved, file));
	}

	/** The value of name="..." in a Content-Disposition header, or null. */
	private static String attribute(String header, String attribute) {
		for (String part : header.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(attribute)) {
				String value = part.substring(eq + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	/** ".jpg" etc. from the client's file name: letters and digits only, "" when none. */
	private static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		String ext = fileName.substring(dot + 1).toLowerCase();
		if (ext.isEmpty() || ext.length() > 5 || !ext.matches("[a-z0-9]+")) {
			return "";
		}
		return "." + ext;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
