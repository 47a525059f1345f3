/*
 * Stand-in for the platform's sign-in and billing server: /platform/login/verify checks a channel
 * user's session token and remembers the user as signed in; /platform/order/create issues an order
 * id for a signed-in user, made from the role, product and a running number. State lives as long as
 * the server.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.quicksdk.User;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PlatformServer {
	static void register(HttpServer server) {
		final Set<String> signedIn = ConcurrentHashMap.newKeySet();
		final AtomicInteger orders = new AtomicInteger();
		server.createContext("/platform/login/verify", exchange -> {
			Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
			String uid = form.get("uid");
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			if (uid != null && uid.equals(form.get("userid")) && User.sessionToken(uid).equals(form.get("access_token"))) {
				signedIn.add(uid);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("uid", uid);
				answer.put("code", 1);
				answer.put("msg", "ok");
				answer.put("data", data);
			} else {
				answer.put("code", 0);
				answer.put("msg", "session token does not match user " + uid);
			}
			StandInServer.replyJson(exchange, JSON.toJSONString(answer));
		});
		server.createContext("/platform/order/create", exchange -> {
			Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			if (signedIn.contains(form.getOrDefault("uid", ""))) {
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("channel", form.get("channel"));
				data.put("orderId", form.get("serverId") + "-" + form.get("roleId") + "-" + form.get("productCode") + "-" + orders.incrementAndGet());
				answer.put("code", 1);
				answer.put("msg", "ok");
				answer.put("data", data);
			} else {
				answer.put("code", 0);
				answer.put("msg", "user not signed in");
			}
			StandInServer.replyJson(exchange, JSON.toJSONString(answer));
		});
	}
}
