package standin;

import com.sun.net.httpserver.HttpServer;

final class PlatformServer {
	static void register(HttpServer server) {
	}
}
