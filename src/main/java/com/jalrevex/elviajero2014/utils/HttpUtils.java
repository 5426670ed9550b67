/*
 * Builds HttpURLConnection requests. Query parameters are URL-encoded onto the URL; then timeouts,
 * method, headers and an optional If-Modified-Since are set, and any UTF-8 body is written. The
 * returned connection has sent its body, but its response is not read here.
 */
package com.jalrevex.elviajero2014.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

@Singleton
public class HttpUtils {

	/**
	 * Used for both the connect and the read timeout, 15 seconds each.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	@Inject
	public HttpUtils() {
	}

	public static boolean isHttpSuccessful(int httpResponseCode) {
		// Any 2xx code counts: 204 passes, while 304 Not Modified does not.
		return httpResponseCode >= 200 && httpResponseCode < 300;
	}

	/**
	 * Opens a connection with the params in the query string. When sendData is given it is written
	 * as the body, with contentType; an ifModifiedSince above 0 sets that header.
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> params, String sendData, List headers,
			String contentType, String method, long ifModifiedSince) throws IOException {
		StringBuilder fullUrl = new StringBuilder(url);
		if (params != null) {
			// Uses & when the URL already has a query: "a?x=1" plus y=2 gives "a?x=1&y=2", while
			// "a" gives "a?y=2".
			char separator = url.indexOf('?') < 0 ? '?' : '&';
			for (NameValuePair param : params) {
				// Names and values are form-encoded as UTF-8, and a null value becomes empty,
				// giving "name=".
				fullUrl.append(separator)
					.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
				separator = '&';
			}
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setRequestMethod(method);
		if (headers != null) {
			for (Object header : headers) {
				// Each element is cast to Header, so the list must hold only Header objects.
				connection.setRequestProperty(((Header) header).getName(), ((Header) header).getValue());
			}
		}
		// A value of 0 or below leaves the header unset.
		if (ifModifiedSince > 0) {
			connection.setIfModifiedSince(ifModifiedSince);
		}
		if (sendData != null) {
			// The request body is written before the method returns, and the stream is closed even
			// if the write fails.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream body = connection.getOutputStream();
			try {
				body.write(sendData.getBytes("UTF-8"));
			} finally {
				body.close();
			}
		}
		return connection;
	}
}
