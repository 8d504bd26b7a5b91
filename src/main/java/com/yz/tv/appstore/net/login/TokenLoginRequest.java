/*
 * Token login request that carries a token, a secret and device details, each set through its own
 * setter. The cache key is built only from the token and secret, so set those before the key is
 * read.
 */
package com.yz.tv.appstore.net.login;

import com.yz.tv.appstore.net.BaseRequest;

public final class TokenLoginRequest extends BaseRequest {
	public static final String METHOD = "oauthTokenLogin";
	private static final long serialVersionUID = -5054608902556511621L;
	/**
	 * 令牌
	 */
	private String tyuidToken;
	/**
	 * 验证密钥
	 */
	private String tyuidSecret;
	/**
	 * 系统信息
	 */
	private String OSInfo;
	/**
	 * 分辨率，如1920x1080
	 * */
	private String screen;
	/**
	 * 机型号,如MBOX2
	 * */
	private String model;
	/**
	 * 系统版本
	 * */
	private String sysVer;
	/**
	 * 框架版本
	 * */
	private String frameVer;

	private String account;

	private String deviceId;

	private String versionCode;

	private String macAddress;

	private String channel;

	private String serialNumber;

	public TokenLoginRequest() { }

	public void setTyuidToken(String tyuidToken) {
		this.tyuidToken = tyuidToken;
	}

	public void setTyuidSecret(String tyuidSecret) {
		this.tyuidSecret = tyuidSecret;
	}

	/**
	 * The parameter differs from the field only by case, so the assignment needs no this prefix.
	 */
	public void setOSInfo(String oSInfo) {
		OSInfo = oSInfo;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSysVer(String sysVer) {
		this.sysVer = sysVer;
	}

	public void setFrameVer(String frameVer) {
		this.frameVer = frameVer;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String getCacheKey() {
		// For example, token "t" and secret "s" give "oauthTokenLogin_t_s". Unset values appear as
		// "null", and requests that differ only in device fields share a key.
		return METHOD + "_" + tyuidToken + "_" + tyuidSecret;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
