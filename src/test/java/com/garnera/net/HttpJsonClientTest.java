/*
 * Runs an in-process HTTP server on a free loopback port. Its one handler keeps the raw request
 * body and answers with a JSON object holding check success and, under echo, the decoded json form
 * field. The path picks the reply: /gzip compresses it, /down answers 503 with no body, and any
 * other path sends it plain. Tests call HttpJsonClient.postJson on these paths and compare what
 * the server got with what came back.
 */
package com.garnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
			// ISO-8859-1 maps each byte to one char, so the form-encoded body is kept exactly as
			// sent; the reply then drops its first five chars, json=, before decoding.
			received = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Decoded as a server's form parser decodes the field.
			byte[] body = ("{\"check\":\"success\",\"echo\":" + URLDecoder.decode(received.substring(5), "UTF-8") + "}")
					.getBytes(StandardCharsets.UTF_8);
			if (ex.getRequestURI().getPath().equals("/gzip")) {
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				// Length 0 means a chunked reply of unknown length; closing the GZIP stream writes
				// its trailer.
				ex.sendResponseHeaders(200, 0);
				try (OutputStream o = new GZIPOutputStream(ex.getResponseBody())) {
					o.write(body);
				}
			} else if (ex.getRequestURI().getPath().equals("/down")) {
				// -1 sends no body at all, so the client sees only the status.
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
	public void postsFormEncodedJsonAndReadsPlainAndGzipReplies() throws Exception {
		JSONObject req = new JSONObject().put("action", "log_in").put("username", "dXNlcg==");
		JSONObject plain = HttpJsonClient.postJson(false, url + "/plain", req);
		// The JSON goes out form-encoded after "json=".
		assertEquals("json=" + URLEncoder.encode(req.toString(), "UTF-8"), received);
		assertEquals("dXNlcg==", plain.getJSONObject("echo").getString("username"));
		// The same request against /gzip, whose reply the client must decompress before parsing.
		JSONObject zipped = HttpJsonClient.postJson(false, url + "/gzip", req);
		assertEquals("success", zipped.getString("check"));
	}

	/** Text with the form's own signs, and beyond Latin-1, reaches the server as it was written. */
	@Test
	public void textWithAmpersandPlusPercentAndNonLatinArrivesWhole() throws Exception {
		// &, + and % have meaning in a form body, and € and – lie outside Latin-1, so this checks
		// both that the field is encoded and which charset is used; cGE+c3M= is a Base64 value
		// holding a '+'.
		JSONObject req = new JSONObject().put("msg", "Tea & cake + 50% off, 20 € – Zoë").put("password", "cGE+c3M=");
		JSONObject echo = HttpJsonClient.postJson(false, url + "/plain", req).getJSONObject("echo");
		assertEquals("Tea & cake + 50% off, 20 € – Zoë", echo.getString("msg"));
		assertEquals("cGE+c3M=", echo.getString("password"));
	}

	@Test
	public void nonOkReplyGivesNull() {
		// A 503 with no body yields null rather than an exception.
		assertNull(HttpJsonClient.postJson(false, url + "/down", new JSONObject()));
	}
}
