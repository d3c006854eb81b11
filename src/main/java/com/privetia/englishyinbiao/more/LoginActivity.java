/*
 * Login screen that validates the input locally, hashes the password and sends it to the server on
 * a worker thread. A main-thread handler then reports the outcome. On success, the username,
 * points and hashed password go into preferences and a user-info file before the screen finishes.
 * The request method is protected, so RegisterActivity reuses the whole flow with a different
 * call.
 */
package com.privetia.englishyinbiao.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.HomeGroupActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.bean.UserBean;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.net.LoadDataManager;

public class LoginActivity extends BaseActivity {
	private EditText usernameEt;
	private EditText passwordEt;
	protected LoadDataManager loadManager;
	/**
	 * Result codes: 0 means success and closes the screen, 1 toasts the server message carried in
	 * obj, and anything else shows the timeout toast. The progress dialog is stopped first in
	 * every case.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			if (msg.what == 0) {
				showToast("登录成功");
				finish();
			} else if (msg.what == 1) {
				showToast("" + msg.obj);
			} else {
				showToast("连接超时，请检查网络");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTopbarTitle("登录");
		loadManager = LoadDataManager.getInstance(this);
		usernameEt = (EditText) findViewById(R.id.login_edit_username);
		passwordEt = (EditText) findViewById(R.id.login_edit_password);
		findViewById(R.id.login_tv_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The username is trimmed but the password is taken as typed, so spaces in a
				// password count.
				doLogin(usernameEt.getText().toString().trim(), passwordEt.getText().toString());
			}
		});
		findViewById(R.id.login_tv_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoActivityNoAnim(null, RegisterActivity.class, true);
			}
		});
	}

	/**
	 * Override point called on the worker thread; this version posts to the login call.
	 */
	protected UserBean request(String username, String pwdMd5) {
		return loadManager.getLoginBean(username, pwdMd5);
	}

	private void doLogin(final String username, String password) {
		if (TextUtils.isEmpty(username)) {
			showToast("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		// Accounts in the cancelled list are refused before any network call is made.
		if (HomeGroupActivity.destoryList != null && HomeGroupActivity.destoryList.contains(username)) {
			showToast("该帐号已注销，无法使用");
			return;
		}
		// Only the MD5 form leaves this method; the server, preferences and user-info file all
		// receive it.
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);
		showProgressDialog("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserBean bean = request(username, passwordMd5);
				// A null bean means the request or parsing failed and is shown as a timeout. Code
				// 1 is success; any other code carries a server message.
				if (bean == null) {
					myHandler.sendEmptyMessage(2);
				} else if (bean.getCode() == 1) {
					// Everything is saved before message 0 is sent, so the session is stored by
					// the time finish() runs.
					PrefUtil.saveUsername(mContext, username);
					PrefUtil.savePoints(mContext, bean.getPoints());
					PrefUtil.savePassword(mContext, passwordMd5);
					CommonUtil.saveUserInfoToFile(username, passwordMd5);
					myHandler.sendEmptyMessage(0);
				} else {
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}
}
