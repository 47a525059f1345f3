package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Stand-in for the analysis server's ip lookups: /analysis/ip answers the caller's address as the
 * server sees it (the egress ip), /analysis/ipDetail what can be told of that address.
 */
final class AnalysisServer {
	static void register(HttpServer server) {
		server.createContext("/analysis/ip", exchange -> {
			InetAddress addr = exchange.getRemoteAddress().getAddress();
			StandInServer.replyJson(exchange, "{\"ip\":\"" + addr.getHostAddress() + "\"}");
		});
		server.createContext("/analysis/ipDetail", exchange -> {
			InetAddress addr = exchange.getRemoteAddress().getAddress();
			String scope = addr.isLoopbackAddress() ? "loopback" : addr.isSiteLocalAddress() || addr.isLinkLocalAddress() ? "private" : "public";
			StandInServer.replyJson(exchange, "{\"ip\":\"" + addr.getHostAddress() + "\",\"version\":"
					+ (addr instanceof Inet6Address ? 6 : 4) + ",\"scope\":\"" + scope + "\"}");
		});
	}
}
