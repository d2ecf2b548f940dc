/*
 * Holds the outcome of one channel login verification. The no-argument constructor gives a failed
 * result with suc false. The full constructor marks success and fills in the identity, token,
 * flags and extra data. The bind flag and login data are set afterwards through setters.
 */
package com.melredor.sdk.verify;

import java.util.Map;

/**
 * 登录后返回的结果
 * 
 */
public class MelreDorToken {

	private boolean bindUserFlag;
	/**
	 * When the verifier builds this, it holds the key LoginSuc with the raw data JSON, plus each
	 * extData key as a string.
	 */
	private Map extData;
	/**
	 * Holds the server's extData as JSON text, or an empty string when the reply had none.
	 */
	private String extension;
	/**
	 * Neither constructor sets this, so it stays null until setLoginData is called.
	 */
	private Map loginData;
	private int realNameFlag;
	/**
	 * The verifier treats 1 as a guest login; a missing flag arrives as 0.
	 */
	private int guestFlag;
	private String sdkUserID;
	private boolean suc;
	private String token;
	private String userID;

	/**
	 * The failed-result default: strings stay null and guestFlag stays 0.
	 */
	public MelreDorToken() {
		this.suc = false;
		this.realNameFlag = 0;
	}

	/**
	 * Sets suc to true whatever the arguments are; bindUserFlag and loginData keep their defaults.
	 */
	public MelreDorToken(String userID, String sdkUserID, String token, String extension, int realNameFlag,int guestFlag ,Map extData) {
		super();
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.token = token;
		this.extension = extension;
		this.extData = extData;
		this.realNameFlag = realNameFlag;
		this.guestFlag = guestFlag;
		this.suc = true;
	}
	
	/**
	 * The verifier sets this after construction from the reply's bindPhoneFlag.
	 */
	public boolean getBindUserFlag() {
		return this.bindUserFlag;
	}

	public Map getExtData() {
		return this.extData;
	}

	public String getExtension() {
		return this.extension;
	}
	
    public int  getGuestFlag() {
        return this.guestFlag;
    }
    
	public Map getLoginData()
	{
		return this.loginData;
	}

	public int getRealNameFlag() {
		return this.realNameFlag;
	}
	
	public String getSdkUserID() {
		return this.sdkUserID;
	}
	public String getToken() {
		return this.token;
	}

	public String getUserID() {
		return this.userID;
	}
	
	public boolean isSuc() {
		return this.suc;
	}
	
	public void setBindUserFlag(boolean flag) {
		this.bindUserFlag = flag;
	}

	public void setExtData(Map extData) {
		this.extData = extData;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLoginData(Map loginData)
	{
		this.loginData = loginData;
	}
	public void setRealNameFlag(int realNameFlag) {
		this.realNameFlag = realNameFlag;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
