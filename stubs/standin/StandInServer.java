/*
 * Stand-in for the project's back ends (the game's role and server-list server, the platform's sign-in
 * and billing server, the speech server and the analysis server): one small HTTP server on 127.0.0.1,
 * in-memory state, answers computed from what it is sent. start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the requests to the named hosts land here and nothing leaves the machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
	private static HttpServer server;

	private StandInServer() {
	}

	/** Starts the server once and points the JVM's proxy settings at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			GameServer.register(server);
			PlatformServer.register(server);
			SpeechServer.register(server);
			AnalysisServer.register(server);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Stops the server and clears the proxy settings. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	/** The fields of a form body or query string (application/x-www-form-urlencoded). */
	public static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void replyJson(HttpExchange exchange, String json) throws IOException {
		reply(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
