/*
 * Handles a successful login response by saving the token, user id and JSON-serialized data
 * through PersonPre, then refreshing the owning MainActivity and posting a "home_has_login"
 * EventBus event. The activity field must be set before the callback fires.
 */
package com.calmenia.biblevip;

import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.LoginResponse;

import org.greenrobot.eventbus.EventBus;

class MainActivity$39 extends BaseHttpCallBack<LoginResponse> {
	public MainActivity activity;

	protected MainActivity$39() {
		super(null);
	}

	@Override
	public void onResultSuccess(Object obj, LoginResponse loginResponse) {
		// Without data nothing is stored or refreshed, and no event is posted.
		if (loginResponse.getData() != null) {
			PersonPre.saveUserToken(loginResponse.getData().getToken());
			PersonPre.saveUserId(loginResponse.getData().getUserId());
			PersonPre.saveUserInfo(MainActivity.getGson(this.activity).toJson(loginResponse.getData()));
			MainActivity.updateUserViews(this.activity);
			this.activity.checkHighlightsBeforeSync();
			MainActivity.syncAfterLogin(this.activity);
			MainActivity.getOtherHomeFragment(this.activity).refreshLoginState();
			// The mine fragment refreshes only once it reports being loaded.
			if (MainActivity.getMineFragment(this.activity).isLoaded()) {
				MainActivity.getMineFragment(this.activity).refreshUserInfo();
			}
			EventBus.getDefault().post(new MessageEvent("home_has_login"));
		}
	}
}
