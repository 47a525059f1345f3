package standin;

import com.sun.net.httpserver.HttpServer;

final class GameServer {
	static void register(HttpServer server) {
	}
}
