/*
 * Base class for the account commands. It turns a UserInfo into the JSON object that is returned
 * to the page.
 */
package com.ximalaya.kidknowledge.pages.common.provider.account;

import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUserProvider extends PageCommand {

	/**
	 * A null userInfo produces only isLogin false. Otherwise the result has isLogin true, uid,
	 * imgUrl, token and nickName. A JSONException is printed, and the partly filled object is
	 * still returned.
	 */
	protected JSONObject buildUserJson(UserInfo userInfo) {
		JSONObject data = new JSONObject();
		try {
			if (userInfo == null) {
				data.put("isLogin", false);
			} else {
				data.put("isLogin", true);
				data.put("uid", userInfo.uid);
				data.put("imgUrl", userInfo.avatar);
				data.put("token", userInfo.token);
				data.put("nickName", userInfo.nickname);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
