/*
 * Makes blocking HTTP calls with HttpURLConnection: postToUrl sends a form-encoded body and
 * callWebService a plain GET, and both read the whole reply through read. Any IOException,
 * including one thrown for an error status, is logged with the URL and turned into a null result,
 * so callers must check for null.
 */
package fr.elnobex.urway.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls the server and returns its answer as text, or null when the call fails.
 */
public class JsonFunctions {

	Context context;

	public JsonFunctions(Context context) {
		this.context = context;
	}

	/**
	 * Sends the parameters as a form POST; a null value is sent empty.
	 */
	public String postToUrl(String url, Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Puts & between pairs but not before the first; e.g. {a: "x y", b: null} encodes
				// to a=x+y&b=, with map order deciding which pair comes first.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The body is written and closed before reading, which sends the request.
			return read(connection);
		} catch (IOException e) {
			Log.e("JsonFunctions", url, e);
			return null;
		}
	}

	public String callWebService(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			Log.e("JsonFunctions", url, e);
			return null;
		}
	}

	/**
	 * Reads until end of stream, closes the stream and disconnects, then decodes the bytes as
	 * UTF-8 whatever charset the reply declares.
	 */
	private String read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		in.close();
		connection.disconnect();
		return body.toString("UTF-8");
	}
}
