// Stand-in for the app's backend (test helper): the real backend cannot be had, so this small
// HTTPS server answers the app's /rest/xueyou requests from data kept in memory.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves POST/GET https://127.0.0.1:PORT/rest/xueyou/PATH with the endpoints the Api classes
 * register, and GET /files/NAME with the uploaded files. Requests are handled one at a time, each
 * while holding the Store's lock. Its certificate is self-signed for the host (see keyStore);
 * a client trusts it through that file, e.g. as javax.net.ssl.trustStore.
 */
public class BackendServer {

	public static final String PREFIX = "/rest/xueyou";

	/** The password of the key store file. */
	public static final String KEY_STORE_PASSWORD = "backend";

	/** The endpoint groups, made by name; a class that is missing from the class path is skipped. */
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
		String host = System.getProperty("backend.host", "127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(host, port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore(host))));
		this.http = https;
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

	/**
	 * The PKCS12 file (system property backend.keystore, else target/backend-HOST.p12) with the
	 * server's key and self-signed certificate for IP:host; keytool makes it when it is missing.
	 */
	static File keyStore(String host) throws IOException {
		File file = new File(System.getProperty("backend.keystore", "target/backend-" + host + ".p12"));
		if (!file.isFile()) {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEY_STORE_PASSWORD,
					"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host,
					"-ext", "SAN=IP:" + host)).inheritIO().start();
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool could not make " + file);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return file;
	}

	private static SSLContext sslContext(File keyStore) throws IOException {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				keys.load(in, KEY_STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEY_STORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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
		System.out.println("backend on https://127.0.0.1:" + server.port() + PREFIX + ", files in " + folder.getAbsolutePath()
				+ ", app version " + server.store().appVersion);
	}
}
