/*
 * Carries the result of one channel login check: a success flag, the user ids, the token, the raw
 * extension text, the parsed extension map and the status flags. The no-argument constructor
 * builds a failure result, and the full constructor builds a success result. After the full
 * constructor, callers set bindUserFlag, and optionally loginData, through setters.
 */
package com.lorrato.sdk.verify;

import java.util.Map;

public class SLGameToken {
	/**
	 * This is true only after the full constructor or setSuc(true), so callers should check
	 * isSuc() before they trust the other fields.
	 */
	private boolean suc;
	private String userID;
	private String sdkUserID;
	private String token;
	/**
	 * Neither constructor sets this, so it stays null unless setLoginData is called.
	 */
	private Map loginData;
	/**
	 * This is the extData object kept as raw JSON text, while extData holds the same entries
	 * parsed into string values.
	 */
	private String extension;
	private Map extData;
	private int realNameFlag;
	/**
	 * There is no setter, so only the full constructor can set this.
	 */
	private int guestFlag;
	private boolean bindUserFlag;

	/**
	 * Failure result: the strings and maps stay null, guestFlag is 0 and bindUserFlag is false.
	 */
	public SLGameToken() {
        this.suc = false;
        this.realNameFlag = 0;
    }

    /**
     * loginData and bindUserFlag are left unset here and must be filled in afterwards through
     * their setters.
     */
    public SLGameToken(String userID, String sdkUserID, String token, String extension, int realNameFlag, int guestFlag, Map extData) {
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
    * 获取登录时是否要求用户绑定用户中心账号
    *
    * @return
    */
    public boolean getBindUserFlag(){
        return this.bindUserFlag;
    }

    /**
     *
     * 获取扩展参数
     * @return
     */
    public Map getExtData() {
        return extData;
    }

    public String getExtension() {
        return this.extension;
    }

    /**
    * 获取游客身份状态
    * @return
    */
    public int getGuestFlag() {
        return this.guestFlag;
    }

    public Map getLoginData() {
        return loginData;
    }

    /**
     * 获取用户实名状态。
     * @return
     */
    public int getRealNameFlag() {
        return this.realNameFlag;
    }

    /**
     * 平台返回的用户id
     * @return
     */
    public String getSdkUserID() {
        return this.sdkUserID;
    }

    /**
     * 平台返回的token
     * @return
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 游戏返回给游戏服的用户id
     * @return
     */
    public String getUserID() {
        return this.userID;
    }

    public boolean isSuc() {
        return this.suc;
    }

    public void setBindUserFlag(boolean bindUserFlag) {
        this.bindUserFlag = bindUserFlag;
    }

    public void setExtData(Map extData) {
        this.extData = extData;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setLoginData(Map loginData) {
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
