/*
 * Shows the user's points and handles recharge. The balance is shown from preferences at once and
 * then refreshed from the server; WeChat payment results delivered to this activity trigger
 * another refresh. Network calls run on worker threads and report back through a handler with
 * three codes: 0 carries the new balance in arg1 and an optional tip in obj, 1 carries a server
 * message in obj, and 2 means the request failed.
 */
package com.privetia.englishyinbiao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.bean.JsonResultBean;
import com.privetia.englishyinbiao.bean.QueryPointBean;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.net.LoadDataManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Number of points requested by each recharge order.
	 */
	private static final int RECHARGE_POINTS = 100;
	private IWXAPI api;
	private LoadDataManager loadManager;
	private TextView pointsTv;
	/**
	 * On code 0 the balance is saved, then shown. obj, if set, is toasted whatever the code, and
	 * the timeout toast appears only for code 2 with no obj. So refreshPoints(null) updates the
	 * balance silently.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			if (msg.what == 0) {
				PrefUtil.savePoints(mContext, msg.arg1);
				showPoints();
			}
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			} else if (msg.what == 2) {
				showToast("连接超时，请检查网络");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay);
		setTopbarTitle("我的积分");
		loadManager = LoadDataManager.getInstance(this);
		pointsTv = (TextView) findViewById(R.id.pay_tv_points);
		showPoints();
		findViewById(R.id.pay_tv_recharge).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recharge();
			}
		});
		// Both the launch intent and later ones from onNewIntent go through handleIntent so that
		// payment results reach onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
		refreshPoints(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when this instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void showPoints() {
		pointsTv.setText("" + PrefUtil.getPoints(mContext));
	}

	private void refreshPoints(final String tip) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				QueryPointBean bean = loadManager.getQueryPointBean();
				if (bean == null) {
					myHandler.sendEmptyMessage(2);
				} else if (bean.getCode() == 1) {
					myHandler.obtainMessage(0, bean.getCountPoints(), 0, tip).sendToTarget();
				} else {
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Places an order for RECHARGE_POINTS and toasts the server's message; the balance changes
	 * only after a payment result.
	 */
	private void recharge() {
		showProgressDialog("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				JsonResultBean bean = loadManager.getPayOrderBean(RECHARGE_POINTS);
				if (bean == null) {
					myHandler.sendEmptyMessage(2);
				} else {
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled. errCode 0 refreshes the balance with a tip; any
		// other code, such as -2, shows a failure toast without a server call.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				refreshPoints("支付成功，积分已更新");
			} else {
				showToast("支付失败");
			}
		}
	}
}
