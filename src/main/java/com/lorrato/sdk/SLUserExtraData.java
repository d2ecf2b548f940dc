/*
 * Mutable holder for game data reported to the SDK: a type code, server and role fields, an
 * amount, and a map of extra string parameters filled through setParam.
 */
package com.lorrato.sdk;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class SLUserExtraData {
	/**
	 * The TYPE constants are the values meant for setDataType; a new instance has dataType 0,
	 * which matches none of them until set.
	 */
	public static final int TYPE_CREATE_ROLE = 2;
	public static final int TYPE_ENTER_GAME = 3;
	public static final int TYPE_EXIT_GAME = 5;
	public static final int TYPE_LEVEL_UP = 4;
	public static final int TYPE_SELECT_SERVER = 1;
	private int dataType;
	private int moneyNum;
	/**
	 * A TreeMap keeps the extra parameters sorted by key regardless of setParam order; for example
	 * keys b then a iterate as a, b.
	 */
	private Map	userExtraDataMap = new TreeMap();
	private String roleCTime;
	private String roleID;
	private String roleLevel;
	private String roleName;
	private String serverID;
	private String serverName;

	public int getDataType() {
		return this.dataType;
	}

	public Map getMapUserExtraData() {
		// Both cases return the same live map; an empty map only adds an error log line, and
		// callers that modify the result change this object.
		if ((this.userExtraDataMap != null) && (this.userExtraDataMap.size() > 0)) {
			return this.userExtraDataMap;
		}
		Log.e("SLUserExtraData", "addParam is null");
		return this.userExtraDataMap;
	}

	public int getMoneyNum() {
		return this.moneyNum;
	}

	public String getRoleCTime() {
		return this.roleCTime;
	}

	public String getRoleID() {
		return this.roleID;
	}

	public String getRoleLevel() {
		return this.roleLevel;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getServerID() {
		return this.serverID;
	}

	public String getServerName() {
		return this.serverName;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setParam(String key, String value) {
		// Null keys are dropped because a naturally ordered TreeMap throws NullPointerException on
		// them; null values are stored as given, and a repeated key replaces the earlier value.
		if (key == null) {
			return;
		}
		this.userExtraDataMap.put(key, value);
	}

	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
