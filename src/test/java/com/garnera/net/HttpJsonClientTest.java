package com.garnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The transport every screen's server call goes through. */
public class HttpJsonClientTest {
	private HttpServer server;
	private String url;
	private String received;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] body = ("{\"check\":\"success\",\"echo\":" + received.substring(5) + "}")
					.getBytes(StandardCharsets.UTF_8);
			if (ex.getRequestURI().getPath().equals("/gzip")) {
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				ex.sendResponseHeaders(200, 0);
				try (OutputStream o = new GZIPOutputStream(ex.getResponseBody())) {
					o.write(body);
				}
			} else if (ex.getRequestURI().getPath().equals("/down")) {
				ex.sendResponseHeaders(503, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postsRawJsonAndReadsPlainAndGzipReplies() throws Exception {
		JSONObject req = new JSONObject().put("action", "log_in").put("username", "dXNlcg==");
		JSONObject plain = HttpJsonClient.postJson(false, url + "/plain", req);
		// The JSON goes out as it is after "json=", not form-encoded.
		assertEquals("json=" + req, received);
		assertEquals("dXNlcg==", plain.getJSONObject("echo").getString("username"));
		JSONObject zipped = HttpJsonClient.postJson(false, url + "/gzip", req);
		assertEquals("success", zipped.getString("check"));
	}

	@Test
	public void nonOkReplyGivesNull() {
		assertNull(HttpJsonClient.postJson(false, url + "/down", new JSONObject()));
	}
}
