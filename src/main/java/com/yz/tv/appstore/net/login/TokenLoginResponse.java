/*
 * Login reply carrying a status string; the class declares no accessor for it.
 */
package com.yz.tv.appstore.net.login;

import com.yz.tv.appstore.net.BaseResponse;

public final class TokenLoginResponse extends BaseResponse {
	private static final long serialVersionUID = 5134354718892620080L;
	//未登录，登录未激活，登录并激活
	private String status;
	
	public TokenLoginResponse() {}
}
