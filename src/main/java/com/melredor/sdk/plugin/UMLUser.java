/*
 * Keeps one shared UMLUser that forwards user actions to an MLUser loaded by the plugin factory.
 * Some actions are also reported to MLDataReport when that report says it supports the method
 * name. init() must run first: until it sets user, every other method returns without effect and
 * isSupport answers false. After init, user is never null, because a null plugin is replaced by
 * MLSimpleDefaultUser.
 */
package com.melredor.sdk.plugin;

import android.os.Handler;

import com.melredor.sdk.MLAdData;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLRealNameInfoListener;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUser;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.impl.MLSimpleDefaultUser;

public class UMLUser {
	private static UMLUser instance;
	private MLUser user;
	protected UMLUser(){}
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static UMLUser getInstance(){
		if(instance == null){
			instance = new UMLUser();
		}
		return instance;
	}
	public void customAdExtraData(MLAdData data) {
		if(user == null)return;
		user.customAdExtraData(data);
	}
	public void customExtraData(String data) {
		if(user == null)return;
		user.customExtraData(data);
		//上报数据
		if(MLDataReport.getInstance().isSupport("customExtraData"))
			MLDataReport.getInstance().customExtraData(data);	
	}
	public void exit() {
		if(user == null)return;
		user.exit();
		//上报数据
		if(MLDataReport.getInstance().isSupport("exit"))
			MLDataReport.getInstance().exit();	
	}
	public void init() {
		user = (MLUser)MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_USER);
		if (user == null) {
			user = new MLSimpleDefaultUser();
		}
	}
	public boolean isSupport(String methodName){
		if(user == null)return false;
		return user.isSupportMethod(methodName);
	}
	public void login() {
		if(user == null)return;
		// While MLSDK has no public key, login is put off. A LoginDelayTask calls this method
		// again after 1000 ms, so the check repeats every second until a key appears. Only then do
		// the plugin login and the report run.
		if(MLSDK.getInstance().getPublicKey() == null){
			//公钥未就绪时延迟重试
			Handler mainHandler = new Handler();
			mainHandler.postDelayed(new LoginDelayTask(this), 1000);
			return;
		}
		user.login();
		//上报数据
		if(MLDataReport.getInstance().isSupport("login"))
			MLDataReport.getInstance().login();
	}
	public void login(String data) {
		if(user == null)return;
		user.loginCustom(data);
	}
	public void loginResponse(String data) {
		if(user == null)return;
		user.loginResponse(data);		
	}
	public void logout() {
		if(user == null)return;
		user.logout();
		//上报数据
		if(MLDataReport.getInstance().isSupport("logout"))
			MLDataReport.getInstance().logout();	
	}
	public void postGiftCode(String gift) {
		if(user == null)return;
		user.postGiftCode(gift);		
	}
	public void realNameRegister(MLRealNameInfoListener listener) {
		if(user == null)return;
		user.realNameRegister(listener);
		
	}
	public void showAccountCenter() {
		if(user == null)return;
		user.showAccountCenter();
		
	}
	public void submitExtraData(MLUserExtraData data) {
		if(user == null)return;
		// A null data is dropped before it reaches the plugin, MLSDK or the report.
		if(data == null)return;
		user.submitExtraData(data);
		MLSDK.getInstance().submitExtraData(data);
		//上报数据
		if(MLDataReport.getInstance().isSupport("submitExtraData"))
			MLDataReport.getInstance().submitExtraData(data);
	}
	public void switchLogin() {
		if(user == null)return;
		user.switchLogin();
		//上报数据
		if(MLDataReport.getInstance().isSupport("switchLogin"))
			MLDataReport.getInstance().switchLogin();				
	}
}
