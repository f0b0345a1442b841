/*
 * Posts a JSON object as a form field and returns the server's JSON reply. It returns null on any
 * failure, a non-200 status or an empty body. postJson builds the form body, optionally
 * compressing it through gzipCompress, and sends it with 20-second timeouts. It reads the reply
 * through readStream, unwrapping gzip when the server marks the reply that way. Errors inside
 * postJson are logged rather than thrown.
 */
package com.garnera.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.garnera.config.Base64Encoder;
import com.garnera.iyf.HomeBaseActivity;

import org.json.JSONObject;

public class HttpJsonClient {

	public static JSONObject postJson(boolean isCompressed, String serviceURL,
			JSONObject request) {
		final String GZIP_ENCODE_HEADER = "gzip";
		final String HTTP_REQUEST_METHOD_POST = "POST";
		JSONObject jsonResult = null;
		try {
			// When compressed, the JSON is gzipped and then Base64-encoded before it becomes the
			// "json" field, which is form-encoded (UTF-8) like any form value.
			String urlParameters = "json="
					+ URLEncoder.encode((isCompressed) ? gzipCompress(request.toString())
							: request.toString(), "UTF-8");
			URL url = new URL(serviceURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setReadTimeout(20000);
			connection.setConnectTimeout(20000);
			// Asks the server to gzip the reply; the Content-Encoding check below handles either
			// answer.
			connection.setRequestProperty("Accept-Encoding", GZIP_ENCODE_HEADER);
			connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The encoded form is ASCII: counts chars, and writeBytes sends one byte per char, so the
			// header matches the bytes written.
			connection.setRequestProperty("Content-Length",
					Integer.toString(urlParameters.length()));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			DataOutputStream requestStream = new DataOutputStream(
					connection.getOutputStream());
			requestStream.writeBytes(urlParameters);
			requestStream.flush();
			requestStream.close();
			// getOutputStream has already connected, so this call has no further effect.
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream responseStream = null;
				// The header compare ignores case, so "GZIP" also selects the gzip stream.
				if ((connection.getHeaderField("Content-Encoding") != null)
						&& (connection.getHeaderField("Content-Encoding")
								.equalsIgnoreCase(GZIP_ENCODE_HEADER))) {
					responseStream = new GZIPInputStream(connection.getInputStream());
				} else {
					responseStream = connection.getInputStream();
				}
				if (responseStream != null) {
					// readStream closes the stream itself, so the close below repeats it.
					String responseJson = readStream(responseStream);
					responseStream.close();
					if ((responseJson != null) && (responseJson.length() > 0)) {
						jsonResult = new JSONObject(responseJson);
					}
				}
			}
			connection.disconnect();
		} catch (Exception e) {
			HomeBaseActivity.logError(e);
		}
		return jsonResult;
	}

	/**
	 * Reads lines with the platform default charset and appends '\n' after each, so "\r\n" endings
	 * become '\n' and the result ends in a newline. A read error stops reading and returns the
	 * text read so far. The stream is closed in every case.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in),
				4096);
		StringBuilder text = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				text.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return text.toString();
	}

	/**
	 * Returns null or empty text unchanged. Otherwise it gzips the text's default-charset bytes
	 * and returns them as Base64, so the result is plain ASCII.
	 */
	public static String gzipCompress(String text) {

		String result = text;
		try {
			if ((text != null) && (text.length() != 0)) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
						outputStream);
				gzipOutputStream.write(text.getBytes());
				gzipOutputStream.close();
				result = new String(Base64Encoder.encode(outputStream
						.toByteArray()));
			}
		} catch (IOException ex) {
			// The original IOException is passed on unwrapped, so callers need to catch Exception
			// to see it; postJson does.
			throw rethrowUnchecked(ex);
		}
		return result;
	}

	// passes a checked exception on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original exception is thrown as it is. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
