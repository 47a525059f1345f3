/*
 * Stand-in for the game's role and server-list server (the hosts com.elvano.gserver.utils.Constant
 * names, under /gameRole and /server) and for the stats address of assets/bcore_config.properties
 * (/stats). In-memory state: apps (appId -> appKey), each game's servers, the roles the client
 * uploaded or a caller added, the stats events received. Every answer is computed from the request
 * and that state: 200 when a required field is missing, 900 for a bad sign and 901 for an old one
 * (role requests, signed as GSTools.completeRequest does), 401 when there is nothing to answer.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvano.android.framework.crypt.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class GameServer {
	private static final Map<String, String> APPS = new ConcurrentHashMap<String, String>();
	/** gameId -> server_id -> server */
	private static final Map<String, Map<String, JSONObject>> SERVERS = new ConcurrentHashMap<String, Map<String, JSONObject>>();
	/** "gameId|userId|serverId|roleId" -> role (keys as GSResqRole names them) */
	private static final Map<String, JSONObject> ROLES = new ConcurrentHashMap<String, JSONObject>();
	private static final List<Map<String, String>> STATS = new CopyOnWriteArrayList<Map<String, String>>();

	private GameServer() {
	}

	/** Lets an app (GSConfig's appId and appKey) sign role requests. */
	public static void addApp(String appId, String appKey) {
		APPS.put(appId, appKey);
	}

	/** Adds or replaces a server of a game; the JSON object needs server_id. */
	public static void addServer(String gameId, String serverJson) {
		JSONObject server = JSON.parseObject(serverJson);
		SERVERS.computeIfAbsent(gameId, k -> new ConcurrentHashMap<String, JSONObject>())
				.put(server.getString("server_id"), server);
	}

	/** Adds or replaces a role of a game; the JSON object needs userId, serverId and roleId. */
	public static void addRole(String gameId, String roleJson) {
		JSONObject role = JSON.parseObject(roleJson);
		role.put("gameId", gameId);
		ROLES.put(key(gameId, role.getString("userId"), role.getString("serverId"), role.getString("roleId")), role);
	}

	/** The stored role, or null. */
	public static JSONObject role(String gameId, String userId, String serverId, String roleId) {
		return ROLES.get(key(gameId, userId, serverId, roleId));
	}

	/** The stats events received, oldest first. */
	public static List<Map<String, String>> stats() {
		return STATS;
	}

	static void register(HttpServer server) {
		server.createContext("/gameRole", GameServer::role);
		server.createContext("/server", GameServer::server);
		server.createContext("/stats", exchange -> {
			STATS.add(StandInServer.parseForm(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)));
			StandInServer.replyJson(exchange, "{\"retCode\":0}");
		});
	}

	private static String key(String gameId, String userId, String serverId, String roleId) {
		return gameId + "|" + userId + "|" + serverId + "|" + roleId;
	}

	private static void role(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
		String gameId = form.get("gameId");
		String userId = form.get("userId");
		JSONObject answer;
		if (path.endsWith("/batchUpdateGameRoles")) {
			answer = missing(form, "gameId", "opId", "data", "appId", "time", "sign");
			if (answer == null && (answer = checkSign(form)) == null) {
				for (Object o : JSON.parseArray(form.get("data"))) {
					JSONObject role = (JSONObject) o;
					role.put("opId", form.get("opId"));
					addRole(gameId, role.toJSONString());
				}
				answer = code(0, "success");
			}
		} else if (path.endsWith("/queryGameRoleList")) {
			answer = missing(form, "gameId", "userId", "opId", "appId", "time", "sign");
			if (answer == null && (answer = checkSign(form)) == null) {
				answer = roles(gameId, userId, "0".equals(form.get("isMix")) ? form.get("opId") : null);
			}
		} else if (path.endsWith("/deleteGameRole") || path.endsWith("/updateLoginTime")) {
			answer = missing(form, "gameId", "userId", "opId", "serverId", "roleId", "appId", "time", "sign");
			if (answer == null && path.endsWith("/updateLoginTime")) {
				answer = missing(form, "loginTime");
			}
			if (answer == null && (answer = checkSign(form)) == null) {
				String key = key(gameId, userId, form.get("serverId"), form.get("roleId"));
				if (!ROLES.containsKey(key)) {
					answer = code(401, "no such role");
				} else if (path.endsWith("/updateLoginTime")) {
					ROLES.get(key).put("loginTime", Long.parseLong(form.get("loginTime")));
					answer = code(0, "success");
				} else {
					ROLES.remove(key);
					answer = roles(gameId, userId, null);
					if (answer.getIntValue("retCode") == 401) {
						answer = code(0, "success");
					}
				}
			}
		} else {
			answer = code(404, "unknown path " + path);
		}
		StandInServer.replyJson(exchange, answer.toJSONString());
	}

	private static JSONObject roles(String gameId, String userId, String opId) {
		JSONArray data = new JSONArray();
		for (JSONObject role : ROLES.values()) {
			if (gameId.equals(role.getString("gameId")) && userId.equals(role.getString("userId"))
					&& (opId == null || opId.equals(role.getString("opId")))) {
				data.add(role);
			}
		}
		if (data.isEmpty()) {
			return code(401, "no roles");
		}
		JSONObject answer = code(0, "success");
		answer.put("data", data);
		return answer;
	}

	private static void server(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
		Map<String, JSONObject> servers = new TreeMap<String, JSONObject>(SERVERS.getOrDefault(form.getOrDefault("gameId", ""), Map.of()));
		JSONArray columns = form.containsKey("columns") ? JSON.parseArray(form.get("columns")) : null;
		JSONObject answer;
		if (path.endsWith("/queryServerList")) {
			answer = missing(form, "gameId", "appId", "opId");
			if (answer == null && servers.isEmpty()) {
				answer = code(401, "no servers");
			} else if (answer == null) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject s : servers.values()) {
					list.add(columns(s, columns));
				}
				int size = Integer.parseInt(form.getOrDefault("pageSize", "0"));
				int page = Integer.parseInt(form.getOrDefault("pageNo", "0"));
				int total = list.size();
				if (size > 0 && page > 0) {
					list = list.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size));
				}
				JSONObject data = new JSONObject();
				data.put("totalCount", total);
				data.put("list", list);
				answer = code(0, "success");
				answer.put("data", data);
			}
		} else if (path.endsWith("/queryRecoServerList")) {
			answer = missing(form, "gameId", "appId");
			if (answer == null) {
				List<JSONObject> data = new ArrayList<JSONObject>();
				for (JSONObject s : servers.values()) {
					if ("1".equals(s.getString("is_recommend"))) {
						JSONObject reco = new JSONObject();
						reco.put("serverId", s.getString("server_id"));
						reco.put("new_style", s.getString("new_style"));
						data.add(reco);
					}
				}
				answer = data.isEmpty() ? code(401, "no recommended servers") : code(0, "success");
				answer.put("data", data);
			}
		} else if (path.endsWith("/queryAppointServer")) {
			answer = missing(form, "gameId", "appId", "opId", "serverIds");
			if (answer == null) {
				Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
				for (Object id : JSON.parseArray(form.get("serverIds"))) {
					JSONObject s = servers.get(String.valueOf(id));
					if (s != null) {
						found.put(String.valueOf(id), columns(s, columns));
					}
				}
				answer = found.isEmpty() ? code(401, "no such servers") : code(0, "success");
				answer.put("data", new ArrayList<JSONObject>(found.values()));
			}
		} else {
			answer = code(404, "unknown path " + path);
		}
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(body);
			}
			body = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		StandInServer.reply(exchange, 200, "application/json;charset=UTF-8", body);
	}

	/** server_id, server_name and the asked columns the server has (all fields when none asked). */
	private static JSONObject columns(JSONObject server, JSONArray columns) {
		if (columns == null) {
			return server;
		}
		JSONObject out = new JSONObject();
		out.put("server_id", server.get("server_id"));
		out.put("server_name", server.get("server_name"));
		for (Object c : columns) {
			if (server.containsKey(String.valueOf(c))) {
				out.put(String.valueOf(c), server.get(String.valueOf(c)));
			}
		}
		return out;
	}

	private static JSONObject missing(Map<String, String> form, String... names) {
		for (String name : names) {
			String value = form.get(name);
			if (value == null || value.isEmpty()) {
				return code(200, name + " is missing");
			}
		}
		return null;
	}

	/** Null when the sign matches what GSTools.completeRequest makes with the app's key. */
	private static JSONObject checkSign(Map<String, String> form) {
		String appKey = APPS.get(form.get("appId"));
		Map<String, String> signed = new TreeMap<String, String>(form);
		signed.remove("sign");
		signed.remove("data");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(appKey);
		if (appKey == null || !Md5.getMD5(sb.toString()).equals(form.get("sign"))) {
			return code(900, "bad sign");
		}
		if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(form.get("time"))) > 300) {
			return code(901, "sign expired");
		}
		return null;
	}

	private static JSONObject code(int retCode, String retMsg) {
		JSONObject answer = new JSONObject();
		answer.put("retCode", retCode);
		answer.put("retMsg", retMsg);
		return answer;
	}
}
