package standin;

import com.sun.net.httpserver.HttpServer;

final class AnalysisServer {
	static void register(HttpServer server) {
	}
}
