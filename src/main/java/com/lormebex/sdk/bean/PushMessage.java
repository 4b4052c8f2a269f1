/*
 * One push notice as PushFetcher reads it from the server's list.
 */
package com.lormebex.sdk.bean;

public class PushMessage {
	public int id;
	public long interval;
	public String title;
	public String content;
}
