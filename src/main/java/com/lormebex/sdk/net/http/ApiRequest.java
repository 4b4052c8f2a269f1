/*
 * Builds one URL-encoded form request step by step and sends it as a POST with 15-second connect
 * and read timeouts. path and param return this so calls chain, and execute reads the whole body,
 * parses it with the client's parser and wraps status, text and parsed data in an ApiResponse.
 */
package com.lormebex.sdk.net.http;

import com.lormebex.sdk.util.GumpLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ApiRequest {
	private final String baseUrl;
	private final JsonResponseParser parser;
	private String path = "";
	private final StringBuilder form = new StringBuilder();

	ApiRequest(String baseUrl, JsonResponseParser parser) {
		this.baseUrl = baseUrl;
		this.parser = parser;
	}

	//path可带或不带"/"，也可带自己的查询串
	public ApiRequest path(String path) {
		// Example: "reg.do" becomes "/reg.do", while "/reg.do" and "" stay as they are.
		this.path = path.startsWith("/") || path.isEmpty() ? path : "/" + path;
		return this;
	}

	public ApiRequest param(String name, Object value) {
		if (form.length() > 0) form.append('&');
		// Values go through String.valueOf, so a null value is sent as the text "null".
		form.append(URLEncoder.encode(name)).append('=').append(URLEncoder.encode(String.valueOf(value)));
		return this;
	}

	//以表单POST发送，失败时返回没有结果的响应，不返回null
	public ApiResponse execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Status 400 and above read the error stream, so a server error body is still returned
			// and parsed instead of thrown; a null stream leaves the body empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			String text = body.toString("UTF-8");
			return new ApiResponse(status, text, parser.parse(text));
		} catch (Exception e) {
			GumpLog.error("ApiRequest", path + " failed: " + e);
			return new ApiResponse(-1, null, null);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
