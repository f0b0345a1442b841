/*
 * Stand-in for the app's backend, the server behind AppConfig.baseUrl. It answers the JSON actions
 * the app posts as a form-encoded json=<JSON> body, the two multipart uploads (avatar, photo-stream post) and
 * the Pusher channel authorisation (channel_auth), working on its own state seeded from a plain data
 * file (stubs/backend-data.json). It also serves the images, uploads and documents whose URLs it
 * hands out. Loopback only.
 *
 * A small HTTP/1.1 server on a ServerSocket.
 */
package com.garnera.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a loopback HTTP server that keeps all its state in the JSON tree it is given and changes
 * that tree in place. The constructor fills in missing lists, gives seeded messages and comments
 * ids from the shared nextId counter and stamps each section's time. An accept loop then hands
 * each connection to its own daemon thread, which answers one request and closes. GETs go to get
 * and multipart bodies to upload; other bodies must carry json=, and go to channelAuth when
 * channel_name is present, else through action's switch. The synchronized entry points make every
 * read and write of data, uploads, sections and nextId run one at a time.
 */
public class BackendServer {

	private static final String ISO = "ISO-8859-1";
	private static final ZoneId ZONE = ZoneId.systemDefault();

	private final JSONObject data;
	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Long> sections = new HashMap<String, Long>();
	private long nextId = 1000;

	public BackendServer(int port, JSONObject data) throws IOException, JSONException {
		this.data = data;
		for (String key : new String[] { "inbox", "enquiries", "orders", "outbox", "devices", "bookings", "article_comments", "messages" }) {
			if (!data.has(key)) {
				data.put(key, new JSONArray());
			}
		}
		// Seeded chat messages and comments get ids; chat times are kept in ms, as the app reads them.
		for (JSONObject m : list("messages")) {
			m.put("id", nextId++);
			m.put("ms", m.getLong("time") * 1000L);
		}
		for (JSONObject c : list("article_comments")) {
			c.put("id", nextId++);
		}
		for (JSONObject p : list("photos")) {
			for (JSONObject c : list(p.getJSONArray("comments"))) {
				c.put("id", nextId++);
			}
		}
		long now = System.currentTimeMillis() / 1000L;
		for (String s : new String[] { "ARTICLES", "CTLG", "CHAT", "REVENUE_OPT" }) {
			sections.put(s, now);
		}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						try {
							pool.execute(new Runnable() {
								public void run() {
									serve(socket);
								}
							});
						} catch (RejectedExecutionException e) {
							// Stopped while this connection was taken: it is closed unanswered.
							socket.close();
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	/** Reads the data file from the file system, or from the classpath root when it is not there. */
	public static JSONObject loadData(String path) throws IOException, JSONException {
		File file = new File(path);
		if (file.exists()) {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		InputStream in = BackendServer.class.getResourceAsStream("/" + file.getName());
		if (in == null) {
			throw new IOException("data file not found: " + path);
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Scheme, host and port; the app appends its own path. */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getPusherKey() {
		return data.optJSONObject("pusher").optString("key");
	}

	public String getPusherSecret() {
		return data.optJSONObject("pusher").optString("secret");
	}

	/** A copy of the records kept under a data-file key (users, inbox, ...), as they stand now. */
	public synchronized JSONArray records(String key) throws JSONException {
		return new JSONArray(data.getJSONArray(key).toString());
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	// ---- HTTP ----

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return;
			}
			String[] request = line.split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = readBody(in, headers);
			Object[] reply;
			try {
				reply = handle(request[0], request[1], headers, body);
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Object[] { 500, "text/plain", "error".getBytes(ISO) };
			}
			byte[] content = (byte[]) reply[2];
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + reply[0] + (((Integer) reply[0]) == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply[1]
					+ "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO));
			out.write(content);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return (c == -1 && sb.length() == 0) ? null : sb.toString();
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
				out.write(readN(in, size));
				readLine(in);
			}
			readLine(in);
		} else if (headers.containsKey("content-length")) {
			out.write(readN(in, Integer.parseInt(headers.get("content-length"))));
		}
		return out.toByteArray();
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, r; off < n; off += r) {
			if ((r = in.read(b, off, n - off)) < 0) {
				throw new IOException("body cut short");
			}
		}
		return b;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int r; (r = in.read(b)) > 0;) {
			out.write(b, 0, r);
		}
		return out.toByteArray();
	}

	private Object[] handle(String method, String target, Map<String, String> headers, byte[] body) throws Exception {
		int queryStart = target.indexOf('?');
		String path = queryStart < 0 ? target : target.substring(0, queryStart);
		String query = queryStart < 0 ? "" : target.substring(queryStart + 1);
		if (method.equals("GET")) {
			return get(path);
		}
		String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			return json(upload(type.substring(type.indexOf("boundary=") + 9), body));
		}
		// The form fields, read as a server's form parser does: from the query and the body,
		// URL-decoded (UTF-8).
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : (query + "&" + new String(body, ISO)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (!form.containsKey("json")) {
			return new Object[] { 400, "text/plain", "expected json=".getBytes(ISO) };
		}
		JSONObject request = new JSONObject(form.get("json"));
		if (form.containsKey("channel_name")) {
			// Pusher's HttpAuthorizer: channel_name and socket_id come beside the action.
			String auth = channelAuth(request, form.get("channel_name"), form.get("socket_id"));
			log("channel_auth", auth == null ? "refused" : "signed");
			return auth == null ? new Object[] { 403, "application/json", "{\"check\":\"failure\"}".getBytes(ISO) }
					: json(new JSONObject().put("auth", auth));
		}
		JSONObject reply = action(request.optString("action"), request);
		log(request.optString("action"), reply.optString("check"));
		return json(reply);
	}

	private static Object[] json(JSONObject reply) {
		return new Object[] { 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8) };
	}

	private static void log(String action, String outcome) {
		System.out.println("[backend stand-in] " + action + " -> " + outcome);
	}

	private synchronized Object[] get(String path) throws Exception {
		if (path.startsWith("/img/")) {
			return new Object[] { 200, "image/png", png(path.substring(5)) };
		}
		if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
			return new Object[] { 200, "image/jpeg", uploads.get(path.substring(8)) };
		}
		if (path.startsWith("/doc/bill-")) {
			int i = Integer.parseInt(path.substring(10));
			if (i < data.getJSONArray("bills").length()) {
				return new Object[] { 200, "text/plain; charset=utf-8", data.getJSONArray("bills").getJSONObject(i).getString("text").getBytes(StandardCharsets.UTF_8) };
			}
		}
		if (path.startsWith("/doc/")) {
			return new Object[] { 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8) };
		}
		return new Object[] { 404, "text/plain", "not found".getBytes(ISO) };
	}

	/** A small solid-colour PNG whose colour follows from the image name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- state helpers ----

	private List<JSONObject> list(String key) throws JSONException {
		return list(data.getJSONArray(key));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	private JSONObject find(String key, String id) throws JSONException {
		for (JSONObject o : list(key)) {
			if (o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray ids, long id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray ids, long id) {
		for (int i = ids.length() - 1; i >= 0; i--) {
			if (ids.optLong(i) == id) {
				ids.remove(i);
			}
		}
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (array.opt(i) == item) {
				array.remove(i);
			}
		}
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Absolute URL of an image: data-file names are served from /img/, full URLs pass through. */
	private String url(String value) {
		if (value.startsWith("http")) {
			return value;
		}
		return getAddress() + (value.startsWith("/") ? value : "/img/" + value + ".png");
	}

	/** The user the stored Base64 credentials name, or null. */
	private JSONObject user(JSONObject request) throws JSONException {
		String name = decode(request.optString("username"));
		String password = decode(request.optString("password"));
		for (JSONObject u : list("users")) {
			if (u.getString("username").equalsIgnoreCase(name) && u.getString("password").equals(password)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userById(long id) throws JSONException {
		return find("users", String.valueOf(id));
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("check", "success");
	}

	private static JSONObject failure(String msg) throws JSONException {
		JSONObject reply = new JSONObject().put("check", "failure");
		return msg == null ? reply : reply.put("msg", msg);
	}

	private JSONObject timed(String section) throws JSONException {
		return ok().put("tstmp", String.valueOf(sections.get(section)));
	}

	private long now() {
		return System.currentTimeMillis() / 1000L;
	}

	// ---- actions ----

	private synchronized JSONObject action(String action, JSONObject request) throws Exception {
		JSONObject user = user(request);
		// Where the app sends credentials only when logged in, anonymous requests read public data
		// but credentials that do not match are refused.
		boolean badCredentials = request.has("username") && user == null;
		switch (action) {
		case "log_in":
			if (user == null) {
				return failure(null);
			}
			return ok().put("uid", user.getString("id")).put("full_name", user.getString("full_name")).put("email", user.getString("email"))
					.put("avtar", url(user.getString("avatar")));
		case "loginfcbk":
		case "logingp":
			return socialLogin(action.equals("loginfcbk") ? "fb" : "gp", request);
		case "forgot_password":
			return forgotPassword(decode(request.optString("username")));
		case "change_upass":
			if (user == null) {
				return failure(null);
			}
			user.put("password", decode(request.optString("new_pass")));
			return ok();
		case "android_insert":
			data.getJSONArray("devices").put(new JSONObject().put("uid", request.optString("uid")).put("pin", request.optString("pin")).put("deviceid", request.optString("deviceid")));
			return ok();
		case "status":
			if (user == null) {
				return failure(null);
			}
			user.put("status", request.optString("status"));
			return ok();
		case "pulse":
			return pulse(request.optJSONObject("beats"));
		case "getcategoriesNew":
			return badCredentials ? failure(null) : categories();
		case "getdescription":
			return badCredentials ? failure(null) : descriptions();
		case "catalog":
			return badCredentials ? failure(null) : catalog();
		case "products":
			return badCredentials ? failure(null) : products();
		case "advertisement_details":
			return advertisements();
		case "group_list":
			return user == null ? failure(null) : groupList(user);
		case "join":
			return user == null ? failure(null) : join(user, request.optString("gid"));
		case "leave":
			return user == null ? failure(null) : leave(user, request.optString("gid"));
		case "load_prev":
			return user == null ? failure(null) : loadPrevious(user, request);
		case "chat_insert":
			return user == null ? failure(null) : chatInsert(user, request);
		case "articles_comments":
			return articleComments(request.optString("aid"));
		case "insert_articles_comments":
			return user == null ? failure(null) : insertArticleComment(user, request);
		case "art_enq":
			return badCredentials ? failure(null) : articleEnquiry(user, request);
		case "cntctcmpnydtls":
			return ok().put("content", data.getJSONObject("company").optString("content")).put("url", data.getJSONObject("company").optString("url"));
		case "contactus":
			data.getJSONArray("inbox").put(new JSONObject().put("name", request.optString("name")).put("phone", request.optString("phone"))
					.put("email", request.optString("email")).put("comment", decode(request.optString("cmnt"))).put("time", now()));
			return ok();
		case "cart":
			return user == null ? failure(null) : cart(user, request);
		case "photolist":
			return badCredentials ? failure(null) : photoList(user != null ? user.getLong("id") : request.optLong("memberid"));
		case "insrtLike":
			return user == null ? failure(null) : like(user, request.optString("pid"));
		case "photocmntlist":
			return photoComments(request.optString("pid"));
		case "photocmnt":
			return user == null ? failure(null) : photoComment(user, request);
		case "resource_types":
			return badCredentials ? failure(null) : resourceTypes();
		case "resource_details":
			return badCredentials ? failure(null) : resources(request.optString("resource_type"));
		case "resource_booking_details":
			return badCredentials ? failure(null) : slots(request.optString("resource_id"), request.optLong("date"));
		case "resource_booking":
			return user == null ? failure(null) : book(user, request.optString("resource_id"), request.optLong("slotbegin"));
		case "booking_details":
			return user == null ? failure(null) : bookings(user);
		case "cancel":
			return user == null ? failure(null) : cancel(user, request.optString("booking_id"));
		case "billing_list":
			return user == null ? failure(null) : bills(user);
		default:
			return failure("unknown action");
		}
	}

	/** Links the social account to the user with that e-mail, creating one if there is none. */
	private JSONObject socialLogin(String kind, JSONObject request) throws JSONException {
		String uid = request.optString(kind + "_uid");
		String email = request.optString(kind + "_email");
		if (uid.isEmpty()) {
			return failure(null);
		}
		JSONObject found = null;
		for (JSONObject u : list("users")) {
			if (uid.equals(u.optString(kind + "_uid")) || (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email")))) {
				found = u;
			}
		}
		if (found == null) {
			found = new JSONObject().put("id", nextId++).put("username", email.isEmpty() ? kind + uid : email)
					.put("password", Long.toHexString(Double.doubleToLongBits(Math.random()))).put("full_name", email).put("email", email).put("avatar", "avatar-" + uid);
			data.getJSONArray("users").put(found);
		}
		found.put(kind + "_uid", uid);
		return ok().put("username", found.getString("username")).put("password", found.getString("password"));
	}

	/** Mails the user (found by user name or e-mail) their password: the mail lands in the outbox. */
	private JSONObject forgotPassword(String name) throws JSONException {
		for (JSONObject u : list("users")) {
			if (u.getString("username").equalsIgnoreCase(name) || u.getString("email").equalsIgnoreCase(name)) {
				data.getJSONArray("outbox").put(new JSONObject().put("to", u.getString("email")).put("text", "Your password is " + u.getString("password")));
				System.out.println("[backend stand-in] mail to " + u.getString("email") + ": password reminder");
				return ok();
			}
		}
		return failure(null);
	}

	private JSONObject pulse(JSONObject beats) throws JSONException {
		for (Map.Entry<String, Long> section : sections.entrySet()) {
			if (beats != null && beats.optLong(section.getKey()) < section.getValue()) {
				return ok();
			}
		}
		return failure("no change");
	}

	private JSONObject categories() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("categories")) {
			JSONArray articles = new JSONArray();
			for (JSONObject a : list(c.getJSONArray("articles"))) {
				articles.put(new JSONObject().put("article_id", a.getString("id")).put("article_name", a.getString("name")).put("article_thumbnail_image", url(a.getString("thumb"))));
			}
			out.put(new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name")).put("category_icon", url(c.getString("icon"))).put("articles", articles));
		}
		return timed("ARTICLES").put("shatclflg", "1").put("categories", out);
	}

	private JSONObject descriptions() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("categories")) {
			JSONArray details = new JSONArray();
			for (JSONObject a : list(c.getJSONArray("articles"))) {
				String lastComment = "null";
				for (JSONObject m : list("article_comments")) {
					if (m.getString("aid").equals(a.getString("id"))) {
						lastComment = m.getString("id");
					}
				}
				JSONArray images = new JSONArray();
				for (JSONObject i : list(a.getJSONArray("images"))) {
					images.put(new JSONObject().put("image", url(i.getString("image"))).put("caption", i.getString("caption")).put("thumbnail_image", url(i.getString("image"))));
				}
				details.put(new JSONObject().put("art_id", a.getString("id")).put("lcid", lastComment).put("article_description", a.getString("text"))
						.put("unix_time", String.valueOf(a.getLong("time") * 1000L)).put("art_enq_ph", a.getString("enq_ph")).put("art_enq_ml", a.getString("enq_ml"))
						.put("cmntbtn", a.getString("comments")).put("images", images));
			}
			out.put(new JSONObject().put("category_id", c.getString("id")).put("article_details", details));
		}
		return ok().put("details", out);
	}

	private JSONArray productRows(JSONArray products) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject p : list(products)) {
			rows.put(new JSONObject().put("article_id", p.getString("id")).put("article_name", p.getString("name")).put("article_thumbnail_image", url(p.getString("thumb"))));
		}
		return rows;
	}

	private JSONObject catalog() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list("catalogs")) {
			JSONObject row = new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name")).put("category_icon", url(c.getString("icon")));
			if (c.has("subcatalogs")) {
				JSONArray subs = new JSONArray();
				for (JSONObject s : list(c.getJSONArray("subcatalogs"))) {
					subs.put(new JSONObject().put("category_id", s.getString("id")).put("category_name", s.getString("name")).put("category_icon", url(s.getString("icon")))
							.put("articles", productRows(s.getJSONArray("products"))));
				}
				row.put("isSubcatalog", "y").put("subcatalogs", subs);
			} else {
				row.put("isSubcatalog", "n").put("articles", productRows(c.getJSONArray("products")));
			}
			out.put(row);
		}
		return timed("CTLG").put("categories", out);
	}

	/** Product details, grouped under each product's immediate parent (sub-catalog, else catalog). */
	private JSONObject products() throws JSONException {
		List<JSONObject> parents = new ArrayList<JSONObject>();
		for (JSONObject c : list("catalogs")) {
			if (c.has("subcatalogs")) {
				parents.addAll(list(c.getJSONArray("subcatalogs")));
			} else {
				parents.add(c);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject parent : parents) {
			JSONArray details = new JSONArray();
			for (JSONObject p : list(parent.getJSONArray("products"))) {
				JSONArray images = new JSONArray();
				for (JSONObject i : list(p.getJSONArray("images"))) {
					images.put(new JSONObject().put("image", url(i.getString("image"))).put("caption", i.getString("caption")));
				}
				details.put(new JSONObject().put("art_id", p.getString("id")).put("article_description", p.getString("text")).put("srch_col", p.getString("search")).put("images", images));
			}
			out.put(new JSONObject().put("category_id", parent.getString("id")).put("article_details", details));
		}
		return ok().put("details", out);
	}

	private JSONObject advertisements() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject ad : list("ads")) {
			String type = ad.getString("type");
			JSONObject row = new JSONObject().put("thumbnail_image_url", url(ad.getString("image"))).put("type", type);
			if (type.equals("link")) {
				row.put("link", url(ad.getString("link")));
			} else if (!type.equals("none")) {
				row.put(type, ad.get(type).toString());
			}
			out.put(row);
		}
		return timed("REVENUE_OPT").put("details", out);
	}

	private String status(JSONObject group, long member) throws JSONException {
		if (contains(group.getJSONArray("members"), member)) {
			return "jnd";
		}
		return group.has("requests") && contains(group.getJSONArray("requests"), member) ? "rqd" : "n_rqd";
	}

	/** Every group with the user's status in it: jnd, rqd (asked to join) or n_rqd. */
	private JSONObject groupList(JSONObject user) throws JSONException {
		long me = user.getLong("id");
		JSONArray out = new JSONArray();
		for (JSONObject g : list("groups")) {
			String status = status(g, me);
			JSONArray members = new JSONArray();
			for (int i = 0; i < g.getJSONArray("members").length(); i++) {
				JSONObject m = userById(g.getJSONArray("members").getLong(i));
				members.put(new JSONObject().put("id", m.getString("id")).put("name", m.getString("full_name")).put("full_name", m.getString("full_name")).put("icon", url(m.getString("avatar"))));
			}
			out.put(new JSONObject().put("group_id", g.getString("id")).put("name", g.getString("name")).put("icon", url(g.getString("icon")))
					.put("description", g.getString("description")).put("type", g.getString("type")).put("status", status).put("members", members));
		}
		return timed("CHAT").put("chat_groups", out);
	}

	/** Open groups take the user in; restricted ones record a request (status rqd; msg 73 when asked before). */
	private JSONObject join(JSONObject user, String gid) throws JSONException {
		JSONObject group = find("groups", gid);
		if (group == null) {
			return failure("75");
		}
		long me = user.getLong("id");
		if (!contains(group.getJSONArray("members"), me)) {
			if (group.getString("type").equals("rstd")) {
				if (!group.has("requests")) {
					group.put("requests", new JSONArray());
				}
				if (contains(group.getJSONArray("requests"), me)) {
					return failure("73");
				}
				group.getJSONArray("requests").put(me);
				sections.put("CHAT", now());
				return ok().put("status", "rqd");
			}
			group.getJSONArray("members").put(me);
			sections.put("CHAT", now());
		}
		return ok().put("status", "jnd");
	}

	private JSONObject leave(JSONObject user, String gid) throws JSONException {
		JSONObject group = find("groups", gid);
		if (group == null) {
			return failure("75");
		}
		remove(group.getJSONArray("members"), user.getLong("id"));
		if (group.has("requests")) {
			remove(group.getJSONArray("requests"), user.getLong("id"));
		}
		sections.put("CHAT", now());
		return ok();
	}

	/** Null when the user may read and write the group; else the refusal the app expects. */
	private JSONObject refusal(JSONObject user, JSONObject group) throws JSONException {
		if (group == null) {
			return failure("75");
		}
		String status = status(group, user.getLong("id"));
		return status.equals("jnd") ? null : failure(status.equals("rqd") ? "73" : "72");
	}

	private JSONObject message(JSONObject m) throws JSONException {
		JSONObject author = userById(m.getLong("member"));
		return new JSONObject().put("mid", m.getString("id")).put("msg", encode(m.getString("text"))).put("tstmp", m.getString("ms")).put("name", author.getString("username"))
				.put("avtar", url(author.getString("avatar"))).put("full_name", author.getString("full_name"));
	}

	/** Messages older than "date" (ms), oldest first: "cnt" of them, or a page of 10. */
	private JSONObject loadPrevious(JSONObject user, JSONObject request) throws JSONException {
		JSONObject group = find("groups", request.optString("gid"));
		JSONObject refused = refusal(user, group);
		if (refused != null) {
			return refused;
		}
		long before = request.has("date") ? request.optLong("date") : Long.MAX_VALUE;
		List<JSONObject> older = new ArrayList<JSONObject>();
		for (JSONObject m : list("messages")) {
			if (m.getString("gid").equals(group.getString("id")) && m.getLong("ms") < before) {
				older.add(m);
			}
		}
		int count = request.has("cnt") ? request.optInt("cnt") : 10;
		JSONArray page = new JSONArray();
		for (JSONObject m : older.subList(Math.max(0, older.size() - count), older.size())) {
			page.put(message(m));
		}
		return ok().put("messages", page).put("hasmore", older.size() > count ? "y" : "n");
	}

	private JSONObject chatInsert(JSONObject user, JSONObject request) throws JSONException {
		JSONObject group = find("groups", request.optString("gid"));
		JSONObject refused = refusal(user, group);
		if (refused != null) {
			return refused;
		}
		JSONObject m = new JSONObject().put("id", nextId++).put("gid", group.getLong("id")).put("member", user.getLong("id")).put("text", decode(request.optString("msg")))
				.put("ms", System.currentTimeMillis());
		data.getJSONArray("messages").put(m);
		return ok().put("mid", m.getString("id")).put("tstmp", m.getString("ms"));
	}

	/** Signs a private channel for a member of the group it is named after; null refuses. */
	private synchronized String channelAuth(JSONObject request, String channel, String socketId) throws Exception {
		JSONObject user = user(request);
		JSONObject group = find("groups", request.optString("gid"));
		if (user == null || channel == null || socketId == null || refusal(user, group) != null || !channel.endsWith("-un." + group.getString("id"))) {
			return null;
		}
		return getPusherKey() + ":" + sign(getPusherSecret(), socketId + ":" + channel);
	}

	/** Hex HMAC-SHA256, as Pusher signs private channels. */
	public static String sign(String secret, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private JSONObject article(String id) throws JSONException {
		for (JSONObject c : list("categories")) {
			for (JSONObject a : list(c.getJSONArray("articles"))) {
				if (a.getString("id").equals(id)) {
					return a;
				}
			}
		}
		return null;
	}

	private JSONObject articleComments(String aid) throws JSONException {
		if (article(aid) == null) {
			return failure(null);
		}
		JSONArray out = new JSONArray();
		for (JSONObject m : list("article_comments")) {
			if (m.getString("aid").equals(aid)) {
				JSONObject author = userById(m.getLong("member"));
				out.put(new JSONObject().put("mid", m.getString("id")).put("msg", encode(m.getString("text"))).put("tstmp", m.getString("time"))
						.put("name", author.getString("username")).put("avtar", url(author.getString("avatar"))).put("full_name", author.getString("full_name")));
			}
		}
		return ok().put("messages", out);
	}

	private JSONObject insertArticleComment(JSONObject user, JSONObject request) throws JSONException {
		if (article(request.optString("aid")) == null) {
			return failure(null);
		}
		JSONObject m = new JSONObject().put("id", nextId++).put("aid", request.optLong("aid")).put("member", user.getLong("id")).put("text", decode(request.optString("msg"))).put("time", now());
		data.getJSONArray("article_comments").put(m);
		return ok().put("mid", m.getString("id"));
	}

	private JSONObject articleEnquiry(JSONObject user, JSONObject request) throws JSONException {
		if (article(request.optString("art_id")) == null) {
			return failure(null);
		}
		data.getJSONArray("enquiries").put(new JSONObject().put("art_id", request.optLong("art_id")).put("type", request.optString("type")).put("contact", decode(request.optString("txt")))
				.put("member", user == null ? JSONObject.NULL : user.get("id")).put("time", now()));
		return ok();
	}

	private JSONObject cart(JSONObject user, JSONObject request) throws JSONException {
		JSONArray ids = request.optJSONArray("id");
		if (ids == null || ids.length() == 0) {
			return failure(null);
		}
		List<String> known = new ArrayList<String>();
		for (JSONObject c : list("catalogs")) {
			for (JSONObject parent : c.has("subcatalogs") ? list(c.getJSONArray("subcatalogs")) : java.util.Collections.singletonList(c)) {
				for (JSONObject p : list(parent.getJSONArray("products"))) {
					known.add(p.getString("id"));
				}
			}
		}
		for (int i = 0; i < ids.length(); i++) {
			if (!known.contains(ids.getString(i))) {
				return failure(null);
			}
		}
		data.getJSONArray("orders").put(new JSONObject().put("member", user.get("id")).put("name", request.optString("name")).put("phone", request.optString("phone"))
				.put("email", request.optString("email")).put("products", ids).put("comment", decode(request.optString("cmnt"))).put("time", now()));
		return ok();
	}

	private JSONObject photoList(long me) throws JSONException {
		JSONObject uploaders = new JSONObject();
		JSONArray out = new JSONArray();
		List<JSONObject> photos = list("photos");
		for (int i = photos.size() - 1; i >= 0; i--) {
			JSONObject p = photos.get(i);
			JSONObject owner = userById(p.getLong("member"));
			uploaders.put(owner.getString("id"), new JSONObject().put("name", owner.getString("full_name")));
			out.put(new JSONObject().put("id", p.getString("id")).put("mem_id", owner.getString("id")).put("img_url", url(p.getString("image")))
					.put("cptn", encode(p.getString("caption"))).put("tstmp", p.getString("time")).put("liked", contains(p.getJSONArray("likes"), me) ? "1" : "0")
					.put("likes", String.valueOf(p.getJSONArray("likes").length())).put("cmt_cnt", String.valueOf(p.getJSONArray("comments").length())));
		}
		return ok().put("uploaders", uploaders).put("photos", out);
	}

	private JSONObject like(JSONObject user, String pid) throws JSONException {
		JSONObject photo = find("photos", pid);
		if (photo == null) {
			return failure(null);
		}
		if (!contains(photo.getJSONArray("likes"), user.getLong("id"))) {
			photo.getJSONArray("likes").put(user.getLong("id"));
		}
		return ok().put("count", String.valueOf(photo.getJSONArray("likes").length()));
	}

	private JSONObject photoComments(String pid) throws JSONException {
		JSONObject photo = find("photos", pid);
		if (photo == null) {
			return failure(null);
		}
		JSONArray comments = new JSONArray();
		JSONObject authors = new JSONObject();
		for (JSONObject c : list(photo.getJSONArray("comments"))) {
			JSONObject author = userById(c.getLong("member"));
			comments.put(new JSONObject().put("mid", c.getString("id")).put("uid", author.getString("id")).put("cmnt", encode(c.getString("text"))).put("tstmp", c.getString("time")));
			authors.put(author.getString("id"), new JSONObject().put("name", author.getString("full_name")).put("avatar", url(author.getString("avatar"))));
		}
		return ok().put("cmts", comments).put("cmtors", authors);
	}

	private JSONObject photoComment(JSONObject user, JSONObject request) throws JSONException {
		JSONObject photo = find("photos", request.optString("pid"));
		if (photo == null) {
			return failure(null);
		}
		JSONObject c = new JSONObject().put("id", nextId++).put("member", user.getLong("id")).put("text", decode(request.optString("cmnt"))).put("time", now());
		photo.getJSONArray("comments").put(c);
		return ok().put("mid", c.getString("id"));
	}

	/** A multipart upload: "<member>_<b64 user>.jpg" is an avatar, "<member>_<b64 user>_<b64 caption>.jpg" a photo post. */
	private synchronized JSONObject upload(String boundary, byte[] body) throws JSONException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", name);
		int end = text.indexOf("\r\n--" + boundary, start);
		if (name < 0 || start < 0 || end < 0) {
			return new JSONObject().put("check", "FAILURE");
		}
		String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
		String[] parts = fileName.replaceAll("\\.jpg$", "").split("_", -1);
		JSONObject user = parts.length >= 2 && parts[0].matches("[0-9]+") ? userById(Long.parseLong(parts[0])) : null;
		if (user == null || !decode(parts[1]).equalsIgnoreCase(user.getString("username"))) {
			return new JSONObject().put("check", "FAILURE");
		}
		String key = "u" + (nextId++) + ".jpg";
		uploads.put(key, java.util.Arrays.copyOfRange(body, start + 4, end));
		if (parts.length == 2) {
			user.put("avatar", getAddress() + "/upload/" + key);
			return ok().put("avatar_link", user.getString("avatar"));
		}
		data.getJSONArray("photos").put(new JSONObject().put("id", nextId++).put("member", user.getLong("id")).put("image", getAddress() + "/upload/" + key)
				.put("caption", decode(parts[2])).put("time", now()).put("likes", new JSONArray()).put("comments", new JSONArray()));
		return ok();
	}

	private JSONObject resourceTypes() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject t : list("resource_types")) {
			out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")).put("icon", url(t.getString("icon"))));
		}
		return ok().put("resource_types", out);
	}

	private JSONObject resources(String typeId) throws JSONException {
		JSONObject type = find("resource_types", typeId);
		if (type == null) {
			return failure(null);
		}
		JSONArray out = new JSONArray();
		for (JSONObject r : list(type.getJSONArray("resources"))) {
			out.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")));
		}
		return ok().put("resource_details", new JSONObject().put("resource_type", type.getString("name")).put("resources", out));
	}

	/** The resource and its type, or null. */
	private JSONObject[] resource(String id) throws JSONException {
		for (JSONObject t : list("resource_types")) {
			for (JSONObject r : list(t.getJSONArray("resources"))) {
				if (r.getString("id").equals(id)) {
					return new JSONObject[] { r, t };
				}
			}
		}
		return null;
	}

	private JSONObject booking(String resourceId, long begin) throws JSONException {
		for (JSONObject b : list("bookings")) {
			if (b.getString("resource").equals(resourceId) && b.getLong("begin") == begin) {
				return b;
			}
		}
		return null;
	}

	/** One-hour slots from opening to closing on the day that starts at "date" (s). */
	private JSONObject slots(String resourceId, long date) throws JSONException {
		JSONObject[] found = resource(resourceId);
		if (found == null) {
			return failure(null);
		}
		JSONArray out = new JSONArray();
		for (int hour = found[0].getInt("open"); hour < found[0].getInt("close"); hour++) {
			long begin = date + hour * 3600L;
			String status = booking(resourceId, begin) != null ? "bkd" : begin <= now() ? "past" : "avl";
			out.put(new JSONObject().put("slotbegin", String.valueOf(begin)).put("slotend", String.valueOf(begin + 3600L)).put("status", status));
		}
		return ok().put("resource_booking_details", new JSONObject().put("resource_type", found[1].getString("name")).put("resource", found[0].getString("name"))
				.put("date", String.valueOf(date)).put("slots", out));
	}

	/** 53: taken; 54: not an open slot any more; 60: the user's limit for this resource type is reached. */
	private JSONObject book(JSONObject user, String resourceId, long begin) throws JSONException {
		JSONObject[] found = resource(resourceId);
		if (found == null) {
			return failure(null);
		}
		if (booking(resourceId, begin) != null) {
			return failure("53");
		}
		java.time.ZonedDateTime start = Instant.ofEpochSecond(begin).atZone(ZONE);
		if (begin <= now() || start.getMinute() != 0 || start.getSecond() != 0 || start.getHour() < found[0].getInt("open") || start.getHour() >= found[0].getInt("close")) {
			return failure("54");
		}
		int held = 0;
		for (JSONObject b : list("bookings")) {
			if (b.getLong("member") == user.getLong("id") && b.getLong("end") > now() && resource(b.getString("resource"))[1] == found[1]) {
				held++;
			}
		}
		if (held >= found[1].getInt("limit")) {
			return failure("60");
		}
		data.getJSONArray("bookings").put(new JSONObject().put("id", nextId++).put("member", user.getLong("id")).put("resource", resourceId).put("begin", begin).put("end", begin + 3600L));
		return ok();
	}

	/** The user's coming bookings, grouped by day. */
	private JSONObject bookings(JSONObject user) throws JSONException {
		Map<Long, JSONArray> days = new java.util.TreeMap<Long, JSONArray>();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject b : list("bookings")) {
			if (b.getLong("member") == user.getLong("id") && b.getLong("end") > now()) {
				mine.add(b);
			}
		}
		mine.sort((a, b) -> Long.compare(a.optLong("begin"), b.optLong("begin")));
		for (JSONObject b : mine) {
			long day = Instant.ofEpochSecond(b.getLong("begin")).atZone(ZONE).toLocalDate().atStartOfDay(ZONE).toEpochSecond();
			if (!days.containsKey(day)) {
				days.put(day, new JSONArray());
			}
			days.get(day).put(new JSONObject().put("bookingid", b.getString("id")).put("resourcename", resource(b.getString("resource"))[0].getString("name"))
					.put("slotbegin", b.getString("begin")).put("slotend", b.getString("end")));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<Long, JSONArray> day : days.entrySet()) {
			out.put(new JSONObject().put("date", String.valueOf(day.getKey())).put("bookings", day.getValue()));
		}
		return ok().put("bookeditems", out);
	}

	/** Frees the user's own coming booking; 57 otherwise. */
	private JSONObject cancel(JSONObject user, String bookingId) throws JSONException {
		for (JSONObject b : list("bookings")) {
			if (b.getString("id").equals(bookingId) && b.getLong("member") == user.getLong("id") && b.getLong("begin") > now()) {
				remove(data.getJSONArray("bookings"), b);
				return ok();
			}
		}
		return failure("57");
	}

	private JSONObject bills(JSONObject user) throws JSONException {
		JSONArray out = new JSONArray();
		List<JSONObject> bills = list("bills");
		for (int i = 0; i < bills.size(); i++) {
			if (bills.get(i).getLong("member") == user.getLong("id")) {
				out.put(new JSONObject().put("txt", bills.get(i).getString("title")).put("date", bills.get(i).getString("time")).put("link", getAddress() + "/doc/bill-" + i));
			}
		}
		return ok().put("data", out);
	}
}
