package com.google.api.services.youtube.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the YouTube Data API v3 server (https://www.googleapis.com/youtube/v3/), which
 * can't be reached here. The JDK's HttpServer on 127.0.0.1 answers GET youtube/v3/playlistItems
 * (by playlistId, at most maxResults items, default 5, in the data file's order) and
 * youtube/v3/videos (by id, comma-separated) in the API's JSON shape, from a data file of videos:
 * a JSON array of {"playlistId", "id", "title", "description", "publishedAt", "duration"} (the
 * one beside this file is DATA). A request without a key gets the API's error JSON (HTTP 400).
 * The app's client goes to it when the system property youtube.rootUrl (ListStreams) holds
 * getRootUrl().
 */
public class YouTubeStubServer {
	public static final String DATA = "stubs/com/google/api/services/youtube/stub/videos.json";
	private final HttpServer server;
	private final JsonArray videos;

	/** Serves the videos of the data file on the port given (0: a free one). */
	public YouTubeStubServer(File data, int port) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(data), "UTF-8")) {
			videos = JsonParser.parseReader(in).getAsJsonArray();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/youtube/v3/", this::answer);
		server.start();
	}

	/** The root URL for YouTube.Builder.setRootUrl, e.g. http://127.0.0.1:40123/. */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs it on its own: YouTubeStubServer [data file [port]]; prints the root URL. */
	public static void main(String[] args) throws IOException {
		YouTubeStubServer stub = new YouTubeStubServer(new File(args.length > 0 ? args[0] : DATA),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(stub.getRootUrl());
	}

	void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		JsonObject body = new JsonObject();
		JsonArray items = new JsonArray();
		int code = 200;
		if (query.get("key") == null || query.get("key").isEmpty()) {
			code = 400;
			body = error(code, "global", "required", "API key required. Please pass a valid API key.");
		} else if (path.equals("/youtube/v3/playlistItems")) {
			String playlistId = query.get("playlistId");
			int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
			int total = 0;
			for (JsonElement e : videos) {
				JsonObject v = e.getAsJsonObject();
				if (!v.get("playlistId").getAsString().equals(playlistId)) continue;
				if (total++ < max) {
					JsonObject item = new JsonObject();
					item.addProperty("kind", "youtube#playlistItem");
					item.addProperty("id", playlistId + "." + v.get("id").getAsString());
					JsonObject snippet = snippet(v);
					snippet.addProperty("playlistId", playlistId);
					snippet.addProperty("position", total - 1);
					item.add("snippet", snippet);
					JsonObject details = new JsonObject();
					details.add("videoId", v.get("id"));
					item.add("contentDetails", details);
					items.add(item);
				}
			}
			if (total == 0) {
				code = 404;
				body = error(code, "youtube.playlistItem", "playlistNotFound",
						"The playlist identified with the request's playlistId parameter cannot be found.");
			} else {
				body.addProperty("kind", "youtube#playlistItemListResponse");
				body.add("items", items);
				JsonObject pageInfo = new JsonObject();
				pageInfo.addProperty("totalResults", total);
				pageInfo.addProperty("resultsPerPage", max);
				body.add("pageInfo", pageInfo);
			}
		} else if (path.equals("/youtube/v3/videos")) {
			List<String> ids = Arrays.asList(query.containsKey("id") ? query.get("id").split(",") : new String[0]);
			for (JsonElement e : videos) {
				JsonObject v = e.getAsJsonObject();
				if (!ids.contains(v.get("id").getAsString())) continue;
				JsonObject item = new JsonObject();
				item.addProperty("kind", "youtube#video");
				item.add("id", v.get("id"));
				item.add("snippet", snippet(v));
				JsonObject details = new JsonObject();
				details.add("duration", v.get("duration"));
				item.add("contentDetails", details);
				items.add(item);
			}
			body.addProperty("kind", "youtube#videoListResponse");
			body.add("items", items);
		} else {
			code = 404;
			body = error(code, "global", "notFound", "Not Found");
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject snippet(JsonObject v) {
		JsonObject snippet = new JsonObject();
		snippet.add("publishedAt", v.get("publishedAt"));
		snippet.add("title", v.get("title"));
		snippet.add("description", v.get("description"));
		JsonObject thumbnail = new JsonObject();
		thumbnail.addProperty("url", "https://i.ytimg.com/vi/" + v.get("id").getAsString() + "/default.jpg");
		JsonObject thumbnails = new JsonObject();
		thumbnails.add("default", thumbnail);
		snippet.add("thumbnails", thumbnails);
		return snippet;
	}

	/** The API's error JSON: {"error":{"code":..,"message":..,"errors":[{"domain","reason","message"}]}}. */
	private static JsonObject error(int code, String domain, String reason, String message) {
		JsonObject one = new JsonObject();
		one.addProperty("domain", domain);
		one.addProperty("reason", reason);
		one.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(one);
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		error.add("errors", errors);
		JsonObject body = new JsonObject();
		body.add("error", error);
		return body;
	}
}
