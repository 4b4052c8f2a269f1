package com.lormebex.sdk.net.http;

public class ApiResponse {
	private final int statusCode;
	private final String body;
	private final Object result;

	public ApiResponse(int statusCode, String body, Object result) {
		this.statusCode = statusCode;
		this.body = body;
		this.result = result;
	}

	//请求失败时为-1
	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}

	public String getContent() {
		return getBody();
	}

	public Object getResult() {
		return result;
	}

	public Object getData() {
		return getResult();
	}
}
