/*
 * Registration screen that reuses LoginActivity's layout, validation and session saving but sends
 * the credentials to the register call. A successful registration therefore also logs the user in.
 */
package com.privetia.englishyinbiao.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.bean.UserBean;

public class RegisterActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("注册");
		((TextView) findViewById(R.id.login_tv_commit)).setText("注册并登录");
		// Hides the register link, since this screen is already registration.
		findViewById(R.id.login_tv_register).setVisibility(View.GONE);
	}

	@Override
	protected UserBean request(String username, String pwdMd5) {
		return loadManager.getRegisterBean(username, pwdMd5);
	}
}
