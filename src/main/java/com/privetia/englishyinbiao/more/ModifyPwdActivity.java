/*
 * Lets a logged-in user change their password. The commit button checks that both fields are
 * filled, passes each password through CommonUtil.getMD5Pwd, and sends the request from a new
 * background thread. That thread reports back to myHandler with a code: 0 for success, 1 for a
 * rejection carrying the server's message, and 2 for no response. The handler closes the progress
 * dialog, then either finishes with RESULT_OK or shows a toast. A separate eye icon switches the
 * new-password field between masked and plain text.
 */
package com.privetia.englishyinbiao.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.bean.JsonResultBean;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.net.LoadDataManager;

public class  ModifyPwdActivity extends BaseActivity{
	private TextView modifyTv;
	private EditText oldEt;
	private EditText passwordEt;
	private LoadDataManager loadManager;
	private ImageView controlIv;
	/**
	 * Toggle state. False means the new password is masked; each icon click swaps the
	 * transformation and then flips this flag.
	 */
	private boolean mbDisplayFlg;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views that the worker thread must not touch. The what codes come from doModifyPwd: 0
	 * success, 1 failure with the server text in obj, anything else a timeout toast.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			if(msg.what == 0){
				showToast("修改成功");
				// RESULT_OK lets a caller that started this screen for a result see that the
				// change went through.
				setResult(RESULT_OK);
				finish();
			}
			else if(msg.what == 1){
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
			}
			else{
				showToast("连接超时");
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		oldEt = (EditText) findViewById(R.id.modify_edit_pwd_old);
		passwordEt = (EditText) findViewById(R.id.modify_edit_password_new);
		modifyTv = (TextView) findViewById(R.id.modify_tv_commit);
		controlIv = (ImageView) findViewById(R.id.modify_iv_control_pwd);
		loadManager = LoadDataManager.getInstance(this);
		
		setTopbarTitle("密码修改");
		modifyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doModifyPwd(oldEt.getText().toString(),passwordEt.getText().toString());
			}
		});
		
		controlIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mbDisplayFlg) {
					passwordEt
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					controlIv.setImageResource(R.drawable.ic_hide_pwd);
				} else {
					passwordEt
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					controlIv.setImageResource(R.drawable.ic_show_pwd);
				}
				mbDisplayFlg = !mbDisplayFlg;
				passwordEt.postInvalidate();
				// Swapping the transformation can reset the caret. Putting the selection at the
				// end keeps typing appending to the text. This is skipped for an empty field.
				if (passwordEt.getText().toString().length() > 0) {
					CharSequence charSequence = passwordEt.getText();
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, charSequence.length());
					}
				}
			}
		});
	}
	
	private void doModifyPwd(String old , String newpwd) {
		// Each empty check returns before any dialog or thread starts, so a blank field never
		// reaches the network.
		if (TextUtils.isEmpty(old)) {
			showToast("请输入旧密码");
			return;
		}
		if (TextUtils.isEmpty(newpwd)) {
			showToast("请输入新密码");
			return;
		}
		final String oldPwdMd5 = CommonUtil.getMD5Pwd(old);
		final String passwordMd5 = CommonUtil.getMD5Pwd(newpwd);
		// The dialog is closed only in myHandler, and each branch of the thread below posts
		// exactly one message to it.
		showProgressDialog("修改中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because the request blocks. A null bean is reported as
				// code 2, a server code of 1 as success (0), and any other code as code 1 with
				// bean.getMsg().
				JsonResultBean bean = loadManager.getModifyBean(oldPwdMd5, passwordMd5);// 获取网络数据
				if(bean == null){
					myHandler.obtainMessage(2).sendToTarget();
				}
				else if(bean.getCode() == 1)
				{
					myHandler.sendEmptyMessage(0);
				}
				else{
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
