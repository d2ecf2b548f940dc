/*
 * Holds role and server data that a game submits to the SDK. Values go into a key-sorted map
 * through setParam, and getMapUserExtraData returns that same map. The deprecated typed fields are
 * separate plain storage that only toString reads. The TYPE_* constants number the submission
 * events from 1 to 5.
 */
package com.melredor.sdk;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * 当前类用于提交角色及区服相关信息
 *
 */
public class MLUserExtraData {

	/**
	 * 选择服务器
	 */
	public static final int TYPE_SELECT_SERVER = 1;
	/**
	 * 创建角色
	 */
	public static final int TYPE_CREATE_ROLE = 2;
	/**
	 * 进入游戏
	 */
	public static final int TYPE_ENTER_GAME = 3;
	/**
	 * 升级
	 */
	public static final int TYPE_LEVEL_UP = 4;
	/**
	 * 退出游戏
	 */
	public static final int TYPE_EXIT_GAME = 5;
	/**
	 * TreeMap keeps keys in natural String order, so iteration is sorted; for example, roleId
	 * comes before serverId.
	 */
	private Map paramMap = new TreeMap<String, String>();
	private int dataType;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private int moneyNum;
	private String roleCTime;

	/**
	 * @return the paramMap
	 */
	public Map getMapUserExtraData() {
		// An empty map is only logged as an error. The same map object is returned in either case,
		// so changes a caller makes reach this object.
		if (paramMap == null || paramMap.size() <= 0) {
			Log.e("UserExtraData", "addParam is null");
		}
		return paramMap;
	}

	/**
	 * 设置通用自定义参数
	 *
	 * @param key
	 * @param value
	 */
	public void setParam(String key, String value) {
		// A null key is ignored silently. A null value is stored, and a repeated key replaces the
		// earlier value.
		if (key == null) {
			return;
		} else {
			paramMap.put(key, value);
		}

	}

	@Deprecated
	public int getDataType() {
		return dataType;
	}

	@Deprecated
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	@Deprecated
	public String getRoleID() {
		return roleID;
	}

	@Deprecated
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	@Deprecated
	public String getRoleName() {
		return roleName;
	}

	@Deprecated
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	@Deprecated
	public String getRoleLevel() {
		return roleLevel;
	}

	@Deprecated
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	@Deprecated
	public String getServerID() {
		return serverID;
	}

	@Deprecated
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	@Deprecated
	public String getServerName() {
		return serverName;
	}

	@Deprecated
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Deprecated
	public int getMoneyNum() {
		return moneyNum;
	}

	@Deprecated
	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	@Deprecated
	public String getRoleCTime() {
		return roleCTime;
	}

	@Deprecated
	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}

	@Override
	public String toString() {
		return "MLUserExtraData [mParamMap=" + paramMap + ", dataType=" + dataType + ", roleID=" + roleID + ", roleName="
				+ roleName + ", roleLevel=" + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName
				+ ", moneyNum=" + moneyNum + ", roleCTime=" + roleCTime + "]";
	}
}
