/*
 * Public-field result that LoginResponseParser fills from a response's data object.
 */
package com.lormebex.sdk.bean;

public class LoginResult2 {
	public String uid;
	public String sessionKey;
	public String username;
	public String password;
}
