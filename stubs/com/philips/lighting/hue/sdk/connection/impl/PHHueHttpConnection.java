/*
 * Replacement written for this project from its own callers: plain HTTP to the bridge with
 * HttpURLConnection. Each call returns the reply body, or null when there is no usable answer
 * (no connection, a timeout, an empty body).
 */
package com.philips.lighting.hue.sdk.connection.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PHHueHttpConnection {

	/** Connect and read timeout in milliseconds. */
	static final int TIMEOUT = 3000;

	public PHHueHttpConnection() {
	}

	public String getData(String url) {
		return request("GET", url, null);
	}

	public String putData(String body, String url) {
		return request("PUT", url, body);
	}

	public String postData(String body, String url) {
		return request("POST", url, body);
	}

	public String deleteData(String url) {
		return request("DELETE", url, null);
	}

	private String request(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod(method);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			String text = data.toString("UTF-8");
			return text.trim().length() == 0 ? null : text;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
