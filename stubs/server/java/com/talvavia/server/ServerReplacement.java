/*
 * Answers the app's API calls and its two feeds from a local JSON data file, and keeps every
 * change in memory. Each API call goes through handleApi, which parses the body and runs answer
 * while holding this object's monitor. The synchronized getters and feed builders hold the same
 * lock, so the token map, the request lists and the data tree are not read and changed at the same
 * time. For a secured request, answer finds the caller from the token and then dispatches on the
 * request name: lists go through summaries and details through find, both returning copies made by
 * wire, and contracts and jobs are first narrowed by visible. Every reply has HTTP status 200, and
 * the outcome is in result.errorId: 0 for success, 1 for a wrong sign-in, 2 for a missing or
 * unknown token, 3 for bad input or an unknown id, and 4 for an unknown request. Any
 * RuntimeException while parsing or answering also becomes 3.
 */
package com.talvavia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the vendor's app server (ApiService.SERVER_URL), the security Atom feed
 * (TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL) and the YouTube training-video feed
 * (ContentServiceImpl.YOUTUBE_FEED_URL), none of which can be reached. It runs on 127.0.0.1 with
 * the JDK's HTTP server and answers from the data file server-data.json (a test resource).
 * <p>
 * The API takes the app's JSON POST {request, auth, data} and answers the GpApiResponse shape,
 * dates as unix seconds. In the data file a key ending in "InDays" is a date in days from now; it
 * is answered under the key without the suffix. Sign-in issues a random token per user; the
 * secured requests check it. Contracts and support jobs are seen by the users they list. The
 * requests startSupportJob, taskPushSupportAnswer, requestLicence and pushRegister change the
 * state held in memory; each start loads the data file afresh.
 */
public class ServerReplacement {

	public static final String API_PATH = "/erp_app/";
	public static final String ATOM_FEED_PATH = "/security/news-atom.xml";
	public static final String VIDEO_FEED_PATH = "/feeds/api/users/talvavia/uploads";
	public static final String THUMBNAIL_PATH = "/thumbnails/";

	private static final Set<String> SECURED = new HashSet<>(Arrays.asList("listProductCentral",
			"detailsProductCentral", "listSupportJobs", "detailsSupportJob", "startSupportJob",
			"taskPushSupportAnswer", "requestLicence"));
	/** Keys of the data file that stay on the server. */
	private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList("users", "ticket"));
	private static final String IN_DAYS = "InDays";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final JsonObject data;
	/** Current token of each signed-in user: token -> username. */
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private final List<JsonObject> licenceRequests = new ArrayList<>();
	private final List<String> pushTokens = new ArrayList<>();

	private ServerReplacement(int port) throws IOException {
		try (InputStream in = ServerReplacement.class.getResourceAsStream("/server-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// The server binds to the loopback address only, so unlike the vendor server and the
		// public feeds it can be reached only from the same machine. A backlog of 0 leaves the
		// connection queue length to the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(API_PATH, this::handleApi);
		server.createContext(ATOM_FEED_PATH, exchange -> send(exchange, "application/atom+xml; charset=utf-8",
				atomFeed().getBytes(StandardCharsets.UTF_8)));
		server.createContext(VIDEO_FEED_PATH, exchange -> send(exchange, "application/json; charset=utf-8",
				videoFeed().getBytes(StandardCharsets.UTF_8)));
		// Every path under the thumbnail prefix gets the same placeholder image, whatever video id
		// it names, unlike YouTube, which serves each video's own thumbnail. The image is read
		// afresh from the resource on each request.
		server.createContext(THUMBNAIL_PATH, exchange -> send(exchange, "image/png",
				thumbnail()));
		server.start();
	}

	/**
	 * Starts a server on 127.0.0.1; port 0 takes a free port.
	 */
	public static ServerReplacement start(int port) throws IOException {
		return new ServerReplacement(port);
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** URL for ApiService.SERVER_URL. */
	public String getApiUrl() {
		return getBaseUrl() + API_PATH;
	}

	/** URL for TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL. */
	public String getAtomFeedUrl() {
		return getBaseUrl() + ATOM_FEED_PATH;
	}

	/** URL for ContentServiceImpl.YOUTUBE_FEED_URL. */
	public String getVideoFeedUrl() {
		return getBaseUrl() + VIDEO_FEED_PATH + "?v=2&alt=json";
	}

	/**
	 * Checks user and password and issues a fresh token for the user, which replaces the user's
	 * previous one. Returns null for a wrong user or password.
	 */
	public synchronized String signIn(String username, String password) {
		for (JsonElement user : data.getAsJsonArray("users")) {
			JsonObject u = user.getAsJsonObject();
			if (u.get("username").getAsString().equals(username) && u.get("password").getAsString().equals(password)) {
				tokens.values().remove(username);
				String token = UUID.randomUUID().toString();
				tokens.put(token, username);
				return token;
			}
		}
		return null;
	}

	/** The licence requests received so far: username, contractId, version, date (unix seconds). */
	public synchronized List<JsonObject> getLicenceRequests() {
		List<JsonObject> copy = new ArrayList<>();
		for (JsonObject request : licenceRequests) {
			copy.add(request.deepCopy());
		}
		return copy;
	}

	/** The device tokens received by pushRegister. */
	public synchronized List<String> getPushTokens() {
		return new ArrayList<>(pushTokens);
	}

	/** A contract as the app gets it in detailsProductCentral, or null. */
	public synchronized JsonObject findContract(int contractId) {
		JsonObject contract = find(data.getAsJsonArray("contracts"), "contractId", contractId);
		return contract == null ? null : wire(contract).getAsJsonObject();
	}

	/** A support job as the app gets it in detailsSupportJob, or null. */
	public synchronized JsonObject findSupportJob(int jobId) {
		JsonObject job = find(data.getAsJsonArray("supportJobs"), "jobId", jobId);
		return job == null ? null : wire(job).getAsJsonObject();
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try (InputStream in = exchange.getRequestBody()) {
			JsonObject call = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (this) {
				answer = answer(call);
			}
		} catch (RuntimeException e) {
			answer = error(3, "Bad request: " + e.getMessage());
		}
		send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject answer(JsonObject call) {
		String request = call.get("request").getAsString();
		JsonObject auth = call.has("auth") && call.get("auth").isJsonObject() ? call.getAsJsonObject("auth") : new JsonObject();
		JsonObject in = call.has("data") && call.get("data").isJsonObject() ? call.getAsJsonObject("data") : new JsonObject();
		String user = null;
		if (SECURED.contains(request)) {
			user = auth.has("token") && !auth.get("token").isJsonNull() ? tokens.get(auth.get("token").getAsString()) : null;
			if (user == null) {
				return error(2, "Your session has expired. Please sign in again.");
			}
		}
		JsonArray products = data.getAsJsonArray("products");
		switch (request) {
			case "signIn":
				String token = signIn(string(in, "username"), string(in, "password"));
				if (token == null) {
					return error(1, "Wrong e-mail address or password.");
				}
				JsonObject signIn = new JsonObject();
				signIn.addProperty("token", token);
				return ok("signIn", signIn);
			case "listProducts":
				return ok("listProducts", summaries(products, "content", "patches", "docs"));
			case "detailsProduct":
				JsonObject product = find(products, "productId", id(in, "productId"));
				if (product == null) {
					return unknown();
				}
				JsonObject details = wire(product).getAsJsonObject();
				details.add("patches", summaries(product.getAsJsonArray("patches"), "content"));
				return ok("detailsProduct", details);
			case "listPatches":
				return ok("listPatches", productsWith("patches", in));
			case "listTechDocs":
				return ok("listTechDocs", productsWith("docs", in));
			case "detailsPatch":
				for (JsonElement p : products) {
					JsonObject patch = find(p.getAsJsonObject().getAsJsonArray("patches"), "patchId", id(in, "id"));
					if (patch != null) {
						return ok("detailsPatch", wire(patch));
					}
				}
				return unknown();
			case "listNews":
				return ok("listNews", summaries(data.getAsJsonArray("news"), "content", "link"));
			case "detailsNews":
				return details("detailsNews", data.getAsJsonArray("news"), "newsId", id(in, "id"));
			case "listTrainings":
				return ok("listTrainings", wire(data.get("trainings")));
			case "listFaqs":
				return ok("listFaqs", summaries(data.getAsJsonArray("faqs"), "content"));
			case "detailsFaq":
				return details("detailsFaq", data.getAsJsonArray("faqs"), "questionId", id(in, "id"));
			case "listProductCentral":
				return ok("listProductCentral", summaries(visible("contracts", user), "requestableVersions",
						"subscriptions", "mainProducts", "utms", "warranties", "endpoints"));
			case "detailsProductCentral":
				return details("detailsProductCentral", visible("contracts", user), "contractId", id(in, "id"));
			case "listSupportJobs":
				return ok("listSupportJobs", summaries(visible("supportJobs", user), "tasks", "errorDescription"));
			case "detailsSupportJob":
				return details("detailsSupportJob", visible("supportJobs", user), "jobId", id(in, "id"));
			case "startSupportJob":
				return startSupportJob(user, in);
			case "taskPushSupportAnswer":
				JsonObject job = find(visible("supportJobs", user), "jobId", id(in, "jobId"));
				JsonObject task = job == null ? null : find(job.getAsJsonArray("tasks"), "taskId", id(in, "taskId"));
				if (task == null) {
					return unknown();
				}
				JsonObject message = new JsonObject();
				message.addProperty("createdBy", user);
				message.addProperty("dateTime", now());
				message.addProperty("message", string(in, "message"));
				task.getAsJsonArray("messages").add(message);
				return ok("taskPushSupportAnswer", gson.toJsonTree("ok"));
			case "requestLicence":
				JsonObject contract = find(visible("contracts", user), "contractId", id(in, "contractId"));
				String version = string(in, "version");
				if (contract == null || !names(contract.getAsJsonArray("requestableVersions")).contains(version)) {
					return error(3, "This version cannot be requested for this contract.");
				}
				JsonObject licenceRequest = new JsonObject();
				licenceRequest.addProperty("username", user);
				licenceRequest.addProperty("contractId", contract.get("contractId").getAsInt());
				licenceRequest.addProperty("version", version);
				licenceRequest.addProperty("date", now());
				licenceRequests.add(licenceRequest);
				return ok(null, null);
			case "pushRegister":
				String deviceToken = string(in, "deviceToken");
				if (deviceToken == null) {
					return unknown();
				}
				if (!pushTokens.contains(deviceToken)) {
					pushTokens.add(deviceToken);
				}
				return ok(null, null);
			case "listContacts":
				return ok("listContacts", wire(data.get("contacts")));
			case "imprint":
				return ok("imprint", wire(data.get("imprint")));
			default:
				return error(4, "Unknown request " + request + ".");
		}
	}

	/**
	 * Opens a job from the ticket for the user's contract and uses up one of its support tickets.
	 */
	private JsonObject startSupportJob(String user, JsonObject in) {
		JsonObject contract = find(visible("contracts", user), "contractId", id(in, "contractId"));
		if (contract == null || contract.get("supportTickets").getAsInt() <= 0) {
			return error(3, "No support ticket is left for this contract.");
		}
		contract.addProperty("supportTickets", contract.get("supportTickets").getAsInt() - 1);
		JsonArray jobs = data.getAsJsonArray("supportJobs");
		int jobId = 0;
		for (JsonElement job : jobs) {
			jobId = Math.max(jobId, job.getAsJsonObject().get("jobId").getAsInt());
		}
		jobId++;
		JsonObject ticket = in.has("ticket") && in.get("ticket").isJsonObject() ? in.getAsJsonObject("ticket") : new JsonObject();
		JsonObject job = new JsonObject();
		job.addProperty("jobId", jobId);
		job.addProperty("jobNo", "SJ-" + jobId);
		job.addProperty("contractId", contract.get("contractId").getAsInt());
		JsonArray users = new JsonArray();
		users.add(user);
		job.add("users", users);
		job.addProperty("name", "Support ticket " + contract.get("contractNo").getAsString());
		job.addProperty("customerName", contract.get("licensee").getAsString());
		job.addProperty("companyName", contract.get("licensee").getAsString());
		job.addProperty("contactName", user);
		job.addProperty("workStatus", "New");
		job.addProperty("dueDate", now() + 5 * 86400L);
		job.addProperty("started", now());
		job.addProperty("errorDescription", string(ticket, "description"));
		job.add("tasks", new JsonArray());
		job.add("ticket", ticket);
		jobs.add(job);
		return ok(null, null);
	}

	private JsonObject details(String field, JsonArray items, String idKey, int id) {
		JsonObject item = find(items, idKey, id);
		return item == null ? unknown() : ok(field, wire(item));
	}

	/** Products (filtered by data.productId when given) carrying only their patches or docs. */
	private JsonArray productsWith(String listKey, JsonObject in) {
		JsonArray answer = new JsonArray();
		for (JsonElement p : data.getAsJsonArray("products")) {
			JsonObject product = p.getAsJsonObject();
			if (in.has("productId") && product.get("productId").getAsInt() != id(in, "productId")) {
				continue;
			}
			JsonObject slim = new JsonObject();
			for (String key : new String[] { "productId", "name", "groupName" }) {
				slim.add(key, product.get(key));
			}
			slim.add(listKey, listKey.equals("patches") ? summaries(product.getAsJsonArray(listKey), "content")
					: wire(product.get(listKey)));
			answer.add(slim);
		}
		return answer;
	}

	/** The entries of a data list whose "users" name the user. */
	private JsonArray visible(String listKey, String user) {
		JsonArray answer = new JsonArray();
		for (JsonElement item : data.getAsJsonArray(listKey)) {
			if (item.getAsJsonObject().getAsJsonArray("users").contains(gson.toJsonTree(user))) {
				answer.add(item);
			}
		}
		return answer;
	}

	private static JsonObject find(JsonArray items, String idKey, int id) {
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get(idKey).getAsInt() == id) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items as the app gets them in a list, without the detail keys. */
	private JsonArray summaries(JsonArray items, String... detailKeys) {
		JsonArray answer = new JsonArray();
		for (JsonElement item : items) {
			JsonObject summary = wire(item).getAsJsonObject();
			for (String key : detailKeys) {
				summary.remove(key);
			}
			answer.add(summary);
		}
		return answer;
	}

	/**
	 * A copy of data-file content as the app gets it: "xxxInDays" becomes "xxx" in unix seconds,
	 * server-only keys are left out.
	 */
	private JsonElement wire(JsonElement element) {
		if (element.isJsonArray()) {
			JsonArray answer = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				answer.add(wire(item));
			}
			return answer;
		}
		if (!element.isJsonObject()) {
			return element.deepCopy();
		}
		JsonObject answer = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
			String key = entry.getKey();
			if (key.endsWith(IN_DAYS)) {
				answer.addProperty(key.substring(0, key.length() - IN_DAYS.length()), inDays(entry.getValue()));
			} else if (!INTERNAL.contains(key)) {
				answer.add(key, wire(entry.getValue()));
			}
		}
		return answer;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long inDays(JsonElement days) {
		return now() + Math.round(days.getAsDouble() * 86400);
	}

	private static int id(JsonObject in, String key) {
		return in.get(key).getAsInt();
	}

	private static String string(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
	}

	private static Set<String> names(JsonArray items) {
		Set<String> names = new HashSet<>();
		for (JsonElement item : items) {
			names.add(item.getAsJsonObject().get("name").getAsString());
		}
		return names;
	}

	private static JsonObject ok(String field, JsonElement value) {
		JsonObject answer = error(0, "");
		if (field != null) {
			answer.add(field, value);
		}
		return answer;
	}

	private static JsonObject unknown() {
		return error(3, "Unknown id.");
	}

	private static JsonObject error(int errorId, String errorMessage) {
		JsonObject result = new JsonObject();
		result.addProperty("errorId", errorId);
		result.addProperty("errorMessage", errorMessage);
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		return answer;
	}

	/** The security alerts as an Atom feed; each entry has title, link href and published. */
	private synchronized String atomFeed() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xml.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n  <title>Talvavia security alerts</title>\n");
		xml.append("  <id>").append(getAtomFeedUrl()).append("</id>\n");
		for (JsonElement e : data.getAsJsonArray("feedEntries")) {
			JsonObject entry = e.getAsJsonObject();
			String published = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(inDays(entry.get("publishedInDays"))));
			xml.append("  <entry>\n    <title>").append(escape(entry.get("title").getAsString())).append("</title>\n");
			xml.append("    <link href=\"").append(escape(entry.get("link").getAsString())).append("\"/>\n");
			xml.append("    <id>").append(escape(entry.get("link").getAsString())).append("</id>\n");
			xml.append("    <published>").append(published).append("</published>\n  </entry>\n");
		}
		return xml.append("</feed>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The training videos in the YouTube GData v2 JSON shape (support/YouTubeResponse): feed.entry[]
	 * with id.$t, title.$t, media$group.media$content[]{url .../v/id?..., duration, type} and
	 * media$group.media$thumbnail[]{url, height, width}.
	 */
	private synchronized String videoFeed() {
		List<Object> entries = new ArrayList<>();
		for (JsonElement v : data.getAsJsonArray("videos")) {
			JsonObject video = v.getAsJsonObject();
			String videoId = video.get("videoId").getAsString();
			Map<String, Object> content = new LinkedHashMap<>();
			content.put("url", "https://www.youtube.com/v/" + videoId + "?version=3&f=user_uploads&app=youtube_gdata");
			content.put("duration", video.get("duration").getAsInt());
			content.put("type", "application/x-shockwave-flash");
			Map<String, Object> thumbnail = new LinkedHashMap<>();
			thumbnail.put("url", getBaseUrl() + THUMBNAIL_PATH + videoId + ".png");
			thumbnail.put("height", 90);
			thumbnail.put("width", 120);
			Map<String, Object> mediaGroup = new LinkedHashMap<>();
			mediaGroup.put("media$content", Arrays.asList(content));
			mediaGroup.put("media$thumbnail", Arrays.asList(thumbnail));
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("id", text("tag:youtube.com,2008:video:" + videoId));
			entry.put("title", text(video.get("title").getAsString()));
			entry.put("media$group", mediaGroup);
			entries.add(entry);
		}
		Map<String, Object> feed = new LinkedHashMap<>();
		feed.put("title", text("Uploads by talvavia"));
		feed.put("entry", entries);
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("version", "1.0");
		response.put("encoding", "UTF-8");
		response.put("feed", feed);
		return gson.toJson(response);
	}

	private static Map<String, String> text(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("$t", text);
		return map;
	}

	/** The placeholder picture (thumbnail.png of the test resources) served for every video. */
	private static byte[] thumbnail() throws IOException {
		try (InputStream in = ServerReplacement.class.getResourceAsStream("/thumbnail.png")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				png.write(buffer, 0, n);
			return png.toByteArray();
		}
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the server on the port given as first argument (or a free one) and prints its URLs.
	 */
	public static void main(String[] args) throws IOException {
		ServerReplacement server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API (ApiService.SERVER_URL):                           " + server.getApiUrl());
		System.out.println("Atom feed (TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL): " + server.getAtomFeedUrl());
		System.out.println("Video feed (ContentServiceImpl.YOUTUBE_FEED_URL):       " + server.getVideoFeedUrl());
		System.out.println("Users: anna@example.com / secret1, ben@example.com / secret2. Stop with Ctrl+C.");
	}
}
