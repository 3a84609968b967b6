// Stand-in for the app's backend server, which cannot be had here: a small in-memory server on
// this machine (port 8642, as R.string.root_url and CommonUtilities.SERVER_URL say) answering every
// call the app makes. Tests and the start run it in-process. Facebook friendships, which the real
// server would learn from Facebook, are given with befriend().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {

	public static final int PORT = 8642;

	private static BackendServer instance;

	private HttpServer http;

	/** Users by id_user; each user is the map of the fields the app sends and reads. */
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final List<Map<String, String>> discussions = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	/** Starts the server once for this process and returns it. */
	public static synchronized BackendServer start() throws IOException {
		if (instance == null) {
			BackendServer server = new BackendServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			http.createContext("/API/", server);
			http.start();
			server.http = http;
			instance = server;
		}
		return instance;
	}

	/** Stops answering, as a server that is down; the next start() brings up a new, empty one. */
	public static synchronized void stop() {
		instance.http.stop(0);
		instance = null;
	}

	/** Forgets every user, favourite, friendship and message. */
	public synchronized void reset() {
		users.clear();
		favorites.clear();
		friends.clear();
		discussions.clear();
		messages.clear();
	}

	public synchronized Map<String, String> user(String idUser) {
		return users.get(idUser);
	}

	public synchronized void befriend(String fbid1, String fbid2) {
		friendsOf(fbid1).add(fbid2);
		friendsOf(fbid2).add(fbid1);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
		form.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		JSONObject answer;
		try {
			synchronized (this) {
				answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = (answer == null ? "" : answer.toString()).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
		if (endpoint.equals("login.php")) {
			return login(form);
		}
		Map<String, String> me = null;
		for (Map<String, String> user : users.values()) {
			if (user.get("session").equals(form.get("session"))) {
				me = user;
			}
		}
		if (endpoint.equals("registerForPushAndroid.php")) {
			Map<String, String> user = users.get(form.get("id_user"));
			if (user == null || empty(form.get("regId"))) {
				return failure("Unknown user");
			}
			user.put("regId", form.get("regId"));
			return success();
		}
		if (me == null) {
			return failure("Invalid session");
		}
		Map<String, String> other = users.get(form.get("id_user"));
		if (endpoint.equals("updateSituation.php")) {
			for (String key : new String[] { "latitude", "longitude", "situation", "transport_mode", "mode",
					"leave_time", "start_time", "radius" }) {
				me.put(key, form.get(key));
			}
			me.put("comment", form.get("direction"));
			me.put("active", "true");
			return success().put("user", new JSONArray().put(new JSONObject(me)));
		} else if (endpoint.equals("nearByUsers.php")) {
			JSONArray near = new JSONArray();
			for (Map<String, String> user : users.values()) {
				if (user != me && "true".equals(user.get("active")) && "true".equals(me.get("active"))
						&& distance(me, user) <= (Integer.parseInt(me.get("radius")) + 1) * 1000) {
					near.put(describe(me, user));
				}
			}
			return success().put("user", near).put("unread_message_count", unread(me, null));
		} else if (endpoint.equals("getCount.php")) {
			JSONObject counts = new JSONObject().put("unread_message_count", unread(me, null))
					.put("favorite_unread_message_count", unread(me, favoritesOf(me.get("id_user"))));
			return success().put("notifications", new JSONArray().put(counts));
		} else if (endpoint.equals("clearBadges.php")) {
			return success();
		} else if (endpoint.equals("cancelSession.php")) {
			me.put("active", "false");
			return success();
		} else if (endpoint.equals("getAllDiscussions.php")) {
			JSONArray list = new JSONArray();
			for (Map<String, String> discussion : discussions) {
				Map<String, String> with = users.get(otherIn(discussion, me));
				if (with != null) {
					Map<String, String> last = null;
					for (Map<String, String> message : messagesOf(discussion.get("id_discussion"))) {
						last = message;
					}
					list.put(describe(me, with).put("id_discussion", discussion.get("id_discussion"))
							.put("message", last == null ? "" : last.get("description"))
							.put("message_status", last != null && last.get("id_user").equals(with.get("id_user"))
									? last.get("status") : "read"));
				}
			}
			return success().put("discussions", list);
		} else if (endpoint.equals("getChatMessages.php") || endpoint.equals("addMessage.php")) {
			if (other == null) {
				return failure("Unknown user");
			}
			Map<String, String> discussion = discussion(me, other);
			if (endpoint.equals("addMessage.php")) {
				if (!"true".equals(other.get("active"))) {
					return failure(other.get("firstname") + " is no longer active");
				}
				Map<String, String> message = new HashMap<String, String>();
				message.put("id_comment", String.valueOf(messages.size() + 1));
				message.put("id_discussion", discussion.get("id_discussion"));
				message.put("description", form.get("description"));
				message.put("status", "unread");
				message.put("id_user", me.get("id_user"));
				message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				messages.add(message);
			}
			JSONArray list = new JSONArray();
			for (Map<String, String> message : messagesOf(discussion.get("id_discussion"))) {
				boolean mine = message.get("id_user").equals(me.get("id_user"));
				list.put(new JSONObject(message).put("message_type", mine ? "send" : "receive"));
				if (!mine) {
					message.put("status", "read");
				}
			}
			return success().put("discussions", describe(me, other).put("message", list));
		} else if (endpoint.equals("getFavorites.php")) {
			JSONArray list = new JSONArray();
			for (String id : favoritesOf(me.get("id_user"))) {
				Set<String> from = new HashSet<String>();
				from.add(id);
				list.put(describe(me, users.get(id)).put("favorite_unread_message_count", unread(me, from)));
			}
			return success().put("user", list);
		} else if (endpoint.equals("addFavorite.php") || endpoint.equals("removeFavorite.php")) {
			if (other == null) {
				return failure("Unknown user");
			}
			Set<String> mine = favoritesOf(me.get("id_user"));
			boolean changed = endpoint.equals("addFavorite.php") ? mine.add(other.get("id_user"))
					: mine.remove(other.get("id_user"));
			return changed ? success() : failure(endpoint.equals("addFavorite.php")
					? "Already in your favorites" : "Not in your favorites");
		} else if (endpoint.equals("getUserDetails.php")) {
			if (other == null) {
				return failure("Unknown user");
			}
			Set<String> mutual = new HashSet<String>(friendsOf(me.get("FBID")));
			mutual.retainAll(friendsOf(other.get("FBID")));
			JSONObject details = describe(me, other).put("mutual_friends_count", String.valueOf(mutual.size()))
					.put("user_sticker_type", String.valueOf(other.get("situation")))
					.put("user_sticker", other.get("situation") == null ? "" : other.get("situation") + ", "
							+ other.get("transport_mode"));
			return success().put("user", new JSONArray().put(details));
		}
		return null;
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		if (empty(form.get("FBID"))) {
			return failure("Facebook id missing");
		}
		Map<String, String> user = null;
		for (Map<String, String> known : users.values()) {
			if (known.get("FBID").equals(form.get("FBID"))) {
				user = known;
			}
		}
		String message = "User updated successfully";
		if (user == null) {
			user = new HashMap<String, String>();
			user.put("id_user", String.valueOf(users.size() + 1));
			user.put("active", "false");
			users.put(user.get("id_user"), user);
			message = "User created successfully";
		}
		for (String key : new String[] { "FBID", "email", "firstname", "lastname", "latitude", "longitude",
				"access_token", "dob" }) {
			user.put(key, form.get(key));
		}
		user.put("age", String.valueOf(age(form.get("dob"))));
		user.put("session", UUID.randomUUID().toString());
		user.put("FB_friends_count", String.valueOf(friendsOf(user.get("FBID")).size()));
		JSONObject answer = new JSONObject(user).put("message", message);
		answer.remove("access_token");
		return success().put("user", new JSONArray().put(answer));
	}

	/** The fields of another user that the lists and the profile show, as seen by me. */
	private JSONObject describe(Map<String, String> me, Map<String, String> user) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : new String[] { "id_user", "firstname", "lastname", "age", "leave_time", "comment",
				"situation", "transport_mode" }) {
			json.putOpt(key, user.get(key));
		}
		return json.put("FB_friends_count", String.valueOf(friendsOf(user.get("FBID")).size()))
				.put("distance", String.valueOf(distance(me, user)))
				.put("is_favorite", favoritesOf(me.get("id_user")).contains(user.get("id_user")) ? "yes" : "no");
	}

	/** Whole years from a yyyy/MM/dd birth date to today; 0 when there is none. */
	private static int age(String dob) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(dob));
			Calendar today = Calendar.getInstance();
			int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			return today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Great-circle distance in whole metres. */
	private static long distance(Map<String, String> a, Map<String, String> b) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(a.get("latitude")));
			double lat2 = Math.toRadians(Double.parseDouble(b.get("latitude")));
			double dLon = Math.toRadians(Double.parseDouble(b.get("longitude")) - Double.parseDouble(a.get("longitude")));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
			return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (RuntimeException e) {
			return Long.MAX_VALUE;
		}
	}

	/** Messages sent to me and not read yet, from anyone or from the given users only. */
	private int unread(Map<String, String> me, Set<String> from) {
		int count = 0;
		for (Map<String, String> discussion : discussions) {
			String other = otherIn(discussion, me);
			if (other != null && (from == null || from.contains(other))) {
				for (Map<String, String> message : messagesOf(discussion.get("id_discussion"))) {
					if (message.get("id_user").equals(other) && message.get("status").equals("unread")) {
						count++;
					}
				}
			}
		}
		return count;
	}

	private String otherIn(Map<String, String> discussion, Map<String, String> me) {
		String id = me.get("id_user");
		return discussion.get("a").equals(id) ? discussion.get("b") : discussion.get("b").equals(id)
				? discussion.get("a") : null;
	}

	private Map<String, String> discussion(Map<String, String> me, Map<String, String> other) {
		for (Map<String, String> discussion : discussions) {
			if (other.get("id_user").equals(otherIn(discussion, me))) {
				return discussion;
			}
		}
		Map<String, String> discussion = new HashMap<String, String>();
		discussion.put("id_discussion", String.valueOf(discussions.size() + 1));
		discussion.put("a", me.get("id_user"));
		discussion.put("b", other.get("id_user"));
		discussions.add(discussion);
		return discussion;
	}

	private List<Map<String, String>> messagesOf(String idDiscussion) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> message : messages) {
			if (message.get("id_discussion").equals(idDiscussion)) {
				list.add(message);
			}
		}
		return list;
	}

	private Set<String> favoritesOf(String idUser) {
		if (!favorites.containsKey(idUser)) {
			favorites.put(idUser, new HashSet<String>());
		}
		return favorites.get(idUser);
	}

	private Set<String> friendsOf(String fbid) {
		if (!friends.containsKey(fbid)) {
			friends.put(fbid, new HashSet<String>());
		}
		return friends.get(fbid);
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("success", "true");
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("success", "false").put("message", message);
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	private static Map<String, String> parse(String encoded) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
				form.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
