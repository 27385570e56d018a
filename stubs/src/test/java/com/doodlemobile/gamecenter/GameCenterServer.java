// Stand-in for the DoodleMobile game-center server: HTTP on 127.0.0.1 speaking BaseRequest/DesCipher's protocol.
package com.doodlemobile.gamecenter;

import android.util.Base64;

import com.doodlemobile.gamecenter.query.DesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class GameCenterServer implements HttpHandler {
	public final JSONArray games = new JSONArray();
	private final HttpServer http;
	private final long started = System.currentTimeMillis();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();

	public GameCenterServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		if (path.startsWith("/user_icons/")) {
			JSONObject user = users.get(path.substring("/user_icons/".length()));
			if (user != null && user.get("headicon") != null) body = (byte[]) user.get("headicon");
		} else if (path.equals("/feature/games.json")) {
			body = games.toJSONString().getBytes("utf-8");
		} else {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "utf-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
			}
			JSONObject param = (JSONObject) JSONValue.parse(DesCipher.decrypt(form.get("param")));
			JSONObject data = answer(DesCipher.decrypt(form.get("api")), param);
			JSONObject reply = new JSONObject();
			reply.put("code", data == null ? 1L : 0L);
			reply.put("msg", data == null ? "unknown api" : "ok");
			reply.put("data", data);
			body = DesCipher.encrypt(reply.toJSONString()).getBytes("utf-8");
		}
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String api, JSONObject param) {
		String device = param.get("app-id") + " " + param.get("mac-address");
		String id = (String) param.get("user-id");
		if (param.get("facebook-id") != null && (id == null || !users.containsKey(id))) id = byFacebookId((String) param.get("facebook-id"));
		if (id == null || !users.containsKey(id)) id = devices.get(device);
		if (id == null) {
			id = String.valueOf(1000 + users.size());
			JSONObject user = new JSONObject();
			user.put("user-nickname", "Player" + id);
			user.put("friends", new JSONArray());
			user.put("level", 1L);
			users.put(id, user);
		}
		devices.put(device, id);
		JSONObject user = users.get(id);
		Map<String, Long> board = scores.get(param.get("app-id"));
		if (board == null) scores.put((String) param.get("app-id"), board = new HashMap<String, Long>());
		JSONObject data = new JSONObject();
		if (api.equals("submitscore")) {
			Long score = (Long) param.get("submit-score");
			if (board.get(id) == null || board.get(id) < score) board.put(id, score);
			data.put("score", ranking(board, id));
		} else if (api.equals("queryscore")) {
			data.put("score", ranking(board, id));
		} else if (api.equals("changeusername")) {
			user.put("user-nickname", param.get("user-name"));
		} else if (api.equals("changeuserheadicon")) {
			user.put("headicon", Base64.decode((String) param.get("user-headicon"), Base64.DEFAULT));
			user.put("headicon-timestamp", System.currentTimeMillis());
		} else if (api.equals("insertfacebookid")) {
			user.put("facebook-id", param.get("data"));
		} else if (api.equals("facebooklogout")) {
			user.remove("facebook-id");
		} else if (api.equals("importfacebookfriends")) {
			user.put("friends", ((JSONObject) JSONValue.parse((String) param.get("data"))).get("data"));
		} else if (api.equals("friendsplaythesamegame")) {
			JSONArray playing = new JSONArray(), notPlaying = new JSONArray();
			friends(user, playing, notPlaying);
			JSONObject friends = new JSONObject();
			friends.put("friends-play-the-game", playing.toJSONString());
			friends.put("friends-not-play-the-game", notPlaying.toJSONString());
			data.put("friends-play-the-same-game", friends.toJSONString());
		} else if (api.equals("queryuserinfo")) {
			String other = (String) param.get("query-user-id");
			if (!users.containsKey(other)) return null;
			JSONArray played = new JSONArray(), friends = new JSONArray();
			for (Object game : games) {
				for (Map.Entry<String, String> d : devices.entrySet()) {
					if (d.getValue().equals(other) && d.getKey().startsWith(((JSONObject) game).get("app-id") + " ") && !played.contains(game)) played.add(game);
				}
			}
			friends(users.get(other), friends, new JSONArray());
			data.put("query-user-nickname", users.get(other).get("user-nickname"));
			data.put("query-user-level", users.get(other).get("level"));
			data.put("query-user-games", played);
			data.put("query-user-friends", friends);
		} else if (!api.equals("onstartsession") && !api.equals("queryid") && !api.equals("QueryTimeStamp")) {
			return null;
		}
		data.put("user-id", id);
		data.put("user-nickname", user.get("user-nickname"));
		data.put("user-headicon-timestamp", user.get("headicon-timestamp") != null ? user.get("headicon-timestamp") : started);
		if (user.get("facebook-id") != null) data.put("facebook-id", user.get("facebook-id"));
		if (!data.containsKey("query-user-level")) data.put("query-user-level", user.get("level"));
		data.put("feature-timestamp", started);
		data.put("feature-filename", "feature/games.json");
		data.put("all-timestamp", started);
		for (Object game : games) {
			if (((JSONObject) game).get("app-id") != null && ((JSONObject) game).get("app-id").equals(param.get("app-id"))) {
				data.put("game-name", ((JSONObject) game).get("gamename"));
				data.put("imageuri", ((JSONObject) game).get("imageuri"));
				data.put("marketuri", ((JSONObject) game).get("marketuri"));
			}
		}
		return data;
	}

	private void friends(JSONObject user, JSONArray playing, JSONArray notPlaying) {
		for (Object o : (JSONArray) user.get("friends")) {
			JSONObject friend = (JSONObject) o, entry = new JSONObject();
			String friendId = byFacebookId((String) friend.get("id"));
			entry.put("friend-id", friendId != null ? friendId : friend.get("id"));
			entry.put("friend-name", friendId != null ? users.get(friendId).get("user-nickname") : friend.get("name"));
			entry.put("hasavatar", friendId != null && users.get(friendId).get("headicon") != null);
			(friendId != null ? playing : notPlaying).add(entry);
		}
	}

	private String byFacebookId(String facebookId) {
		for (Map.Entry<String, JSONObject> user : users.entrySet()) {
			if (facebookId != null && facebookId.equals(user.getValue().get("facebook-id"))) return user.getKey();
		}
		return null;
	}

	private String ranking(Map<String, Long> board, String id) {
		List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>(board.entrySet());
		ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		JSONArray top = new JSONArray();
		JSONObject result = new JSONObject();
		for (int i = 0; i < ranked.size(); i++) {
			JSONObject entry = new JSONObject();
			entry.put("rank", (long) i + 1);
			entry.put("user-id", ranked.get(i).getKey());
			entry.put("user-nickname", users.get(ranked.get(i).getKey()).get("user-nickname"));
			entry.put("score", ranked.get(i).getValue());
			if (i < 10) top.add(entry);
			if (ranked.get(i).getKey().equals(id)) result.put("me", entry);
		}
		result.put("top", top);
		return result.toJSONString();
	}
}
