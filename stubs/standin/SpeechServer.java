package standin;

import com.sun.net.httpserver.HttpServer;

final class SpeechServer {
	static void register(HttpServer server) {
	}
}
