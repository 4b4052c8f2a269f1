/*
 * Immutable result of one request: HTTP status, raw body and parsed JSON object, the last two null
 * when missing or unparseable.
 */
package com.lormebex.sdk.net.http;

public class ApiResponse {
	private final int statusCode;
	private final String body;
	private final Object data;

	public ApiResponse(int statusCode, String body, Object data) {
		this.statusCode = statusCode;
		this.body = body;
		this.data = data;
	}

	//请求失败时为-1
	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}

	public Object getData() {
		return data;
	}
}
