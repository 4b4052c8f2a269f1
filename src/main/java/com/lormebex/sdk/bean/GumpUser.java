/*
 * Mutable holder that login code fills with uid, session key and login type before passing it to
 * LoginStateListener.onLoginSuccess.
 */
package com.lormebex.sdk.bean;

public class GumpUser {
	private String uid;
	private String sessionKey;
	private int accountType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
