/*
 * Application object shared by all screens. It holds the activities registered through
 * addActivity, the logged-in user's fields set after login, and a client id. The user fields start
 * empty and live only in memory, while the client id is saved in the "setting" preferences.
 */
package com.renmedor.helper;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 全局信息：打开的界面列表和登录用户的信息
 */
public class GlobalHelper extends Application {

	/**
	 * Screens add themselves here from onCreate.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Starts empty, so doPost(JSONObject) sends an empty "loginid" until a login sets it.
	 */
	private String loginID = "";
	private String userName = "";
	private String IDCard = "";
	private String pwd = "";
	/**
	 * null means the id has not been read from preferences yet.
	 */
	private String clientID = null;

	/**
	 * 添加到Activity列表
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 客户端标识：第一次使用时生成，保存在设置中，以后不变
	 */
	public synchronized String getClientID() {
		// synchronized, so two threads cannot each create and save a different id on first use.
		if (clientID == null) {
			SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
			clientID = sp.getString("clientid", "");
			// An empty stored value counts as absent, so a random UUID is created and saved with
			// commit.
			if (clientID.equals("")) {
				clientID = UUID.randomUUID().toString();
				sp.edit().putString("clientid", clientID).commit();
			}
		}
		return clientID;
	}
}
