/*
 * Factory for ApiRequest objects that share one base URL and one response parser; every
 * getInstance call builds a new client.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;

import com.lormebex.sdk.ApiConstants;

public class ApiClient {
	private final String baseUrl;
	private JsonResponseParser parser = new JsonResponseParser();

	private ApiClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static ApiClient getInstance(Context context) {
		return getInstance(context, ApiConstants.getBaseUrl());
	}

	public static ApiClient getInstance(Context context, String baseUrl) {
		return new ApiClient(baseUrl);
	}

	/**
	 * Builds a request with an empty path, so it posts to the base URL itself.
	 */
	public static ApiRequest newRequest(Context context) {
		return getInstance(context).newRequest("");
	}

	public ApiRequest newRequest(String path) {
		return new ApiRequest(baseUrl, parser).path(path);
	}

	public void setParser(JsonResponseParser parser) {
		this.parser = parser;
	}
}
