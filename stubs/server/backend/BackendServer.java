// Stand-in for the app's backend (test helper): the real backend cannot be had, so this small
// HTTP server answers the app's /rest/xueyou requests from data kept in memory.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves POST/GET http://127.0.0.1:PORT/rest/xueyou/PATH with the endpoints the Api classes
 * register, and GET /files/NAME with the uploaded files. Requests are handled one at a time, each
 * while holding the Store's lock.
 */
public class BackendServer {

	public static final String PREFIX = "/rest/xueyou";

	/** The endpoint groups; a class not (yet) written is skipped. */
	static final String[] API_CLASSES = { "backend.AccountApi", "backend.ConfigApi", "backend.FeedApi",
			"backend.CommentApi", "backend.FriendApi", "backend.ProfileApi", "backend.MineApi",
			"backend.PublishApi" };

	private final HttpServer http;
	private final Store store;
	private final int port;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private BackendServer(int port, File filesDir) throws IOException {
		this.store = new Store(filesDir);
		for (String name : API_CLASSES) {
			Class<?> type;
			try {
				type = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				Api api = (Api) type.getDeclaredConstructor().newInstance();
				api.store = store;
				api.register(routes);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot make " + name, e);
			}
		}
		this.http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), port), 0);
		this.port = http.getAddress().getPort();
		http.createContext(PREFIX + "/", this::serveApi);
		http.createContext("/files/", this::serveFile);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port whose uploads go to a new temporary folder. */
	public static BackendServer start(int port) throws IOException {
		return start(port, Files.createTempDirectory("backend-files").toFile());
	}

	/** Starts a server on 127.0.0.1:port whose uploads go to filesDir. */
	public static BackendServer start(int port, File filesDir) throws IOException {
		filesDir.mkdirs();
		return new BackendServer(port, filesDir);
	}

	public void stop() {
		http.stop(0);
	}

	public Store store() {
		return store;
	}

	public int port() {
		return port;
	}

	/** The last verification code "texted" to the phone, or null. */
	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	/** Sets the app version the server offers (/config/checkUpdate). */
	public void setAppVersion(String version) {
		synchronized (store) {
			store.appVersion = version;
		}
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			Handler handler = routes.get(path);
			if (handler == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Reply reply;
			synchronized (store) {
				try {
					Request request = new Request(exchange, store, "127.0.0.1:" + port);
					reply = handler.handle(request);
				} catch (ApiError e) {
					reply = Reply.error(e.code, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					reply = Reply.error(Codes.INTERNAL_ERROR, "服务器错误：" + e);
				}
			}
			byte[] json = Reply.GSON.toJson(reply.toJson()).getBytes(StandardCharsets.UTF_8);
			send(exchange, 200, "application/json; charset=UTF-8", json);
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/files/".length());
			File file = new File(store.filesDir, name);
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
				send(exchange, 404, "text/plain; charset=UTF-8", "no such file".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = URLConnection.guessContentTypeFromName(name);
			if (type == null) {
				type = "application/octet-stream";
			}
			send(exchange, 200, type, Files.readAllBytes(file.toPath()));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Runs the server on 127.0.0.1:8081 until stopped.
	 * Arguments: [FILES_FOLDER [APP_VERSION]]; without a folder a temporary one is used, the
	 * version offered to clients defaults to 1.0.
	 */
	public static void main(String[] args) throws IOException {
		File folder = args.length > 0 && !args[0].isEmpty() ? new File(args[0])
				: Files.createTempDirectory("backend-files").toFile();
		BackendServer server = start(8081, folder);
		if (args.length > 1) {
			server.setAppVersion(args[1]);
		}
		System.out.println("backend on http://127.0.0.1:" + server.port() + PREFIX + ", files in " + folder.getAbsolutePath()
				+ ", app version " + server.store().appVersion);
	}
}
