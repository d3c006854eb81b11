/*
 * Builds the account and settings screen. changeLoginStat shows either login/register entries or
 * the logged-in username, points, logout and delete-account controls, depending on whether
 * PrefUtil holds a username. onResume reruns that check, so returning from the login, register or
 * password screens refreshes the view. Most rows route through the single onClick switch, which
 * opens other screens, runs a version check or shares a web page to WeChat. Logout and account
 * deletion both clear the stored username, password and points, then call changeLoginStat. The
 * update tip and the Ketangbang row are shown or hidden once, in onCreate.
 */
package com.privetia.englishyinbiao.more;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.HomeGroupActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.common.Util;
import com.privetia.englishyinbiao.update.CheckVersionManager;
import com.privetia.englishyinbiao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MoreInfoActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout shareWeixinLayout;
	private RelativeLayout shareFriendLayout;
	private TextView loginTv;
	private TextView registerTv;
	private TextView exitBtn;
	private TextView destoryZhanghaoTv;
	private RelativeLayout feedbackLayout;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout myPointsLayout;
	private RelativeLayout loginEdLayout;
	private LinearLayout notLoginLayout;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout keTangBangLayout;
	private TextView usernameTv;
	private TextView myPointsValueTv;
	private TextView haveNewVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		setTopbarTitle("我的");
		notLoginLayout = (LinearLayout) findViewById(R.id.more_not_login_layout);
		loginTv = (TextView) findViewById(R.id.more_tv_login);
		registerTv = (TextView) findViewById(R.id.more_tv_register);
		loginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		loginEdLayout = (RelativeLayout) findViewById(R.id.more_logined_layout);
		myPointsLayout = (RelativeLayout) findViewById(R.id.more_my_points_layout);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.more_modifypwd_layout);
		usernameTv = (TextView) findViewById(R.id.more_tv_username);
		myPointsValueTv = (TextView) findViewById(R.id.more_point_value_tv);
		
		modifyPwdLayout.setOnClickListener(this);
		myPointsLayout.setOnClickListener(this);
		
		exitBtn = (TextView) findViewById(R.id.more_btn_exit);
		exitBtn.setOnClickListener(this);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.more_checkupdate);
		checkUpdateLayout.setOnClickListener(this);
		keTangBangLayout = (RelativeLayout) findViewById(R.id.more_ketangbang);
		keTangBangLayout.setOnClickListener(this);
		
		haveNewVersionTv = (TextView) findViewById(R.id.more_checkupdate_newtip);
		// The new-version flag is read only here, so the tip reflects the flag's value when the
		// activity was created. INVISIBLE hides the tip but keeps its space in the layout.
		if(HomeGroupActivity.isHaveNewVersion){
			haveNewVersionTv.setVisibility(View.VISIBLE);
		}
		else{
			haveNewVersionTv.setVisibility(View.INVISIBLE);
		}
		
		feedbackLayout = (RelativeLayout) findViewById(R.id.more_feedback);
		feedbackLayout.setOnClickListener(this);
		
		shareWeixinLayout = (RelativeLayout) findViewById(R.id.more_share_weixin);
		shareWeixinLayout.setOnClickListener(this);
		
		shareFriendLayout = (RelativeLayout) findViewById(R.id.more_share_friend);
		shareFriendLayout.setOnClickListener(this);
		
		findViewById(R.id.more_aboutus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivityNoAnim(null, AboutUsActivity.class, false);
			}
		});
		
		ImageView keTangBangLine = (ImageView) findViewById(R.id.more_ketangbang_line);
		// The row and its divider line are switched together. With GONE on both, no separator is
		// left behind for a hidden row.
		boolean isShowKetangbang = CommonUtil.isShowKetangbang(mContext);
		if(!isShowKetangbang){
			keTangBangLayout.setVisibility(View.GONE);
			keTangBangLine.setVisibility(View.GONE);
		}
		else{
			keTangBangLayout.setVisibility(View.VISIBLE);
			keTangBangLine.setVisibility(View.VISIBLE);
		}
		
		destoryZhanghaoTv = (TextView) findViewById(R.id.more_destory_zhanghao_tv);
		destoryZhanghaoTv.setOnClickListener(this);
		
		destoryZhanghaoTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion needs two confirmations. The first dialog's positive button cancels
				// that dialog and opens a second one, and only the second one's positive button
				// clears the account.
				new BuilderDialog(mContext) {
					
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						new BuilderDialog(mContext) {
							
							@Override
							public void positiveDo(Dialog dialog) {
								//进行注销操作
								String username = PrefUtil.getUsername(mContext);
								// The username is read before the prefs are cleared. It is
								// recorded with saveDestoryToFile and is also added to
								// HomeGroupActivity.destoryList when that list exists.
								CommonUtil.saveDestoryToFile(username);
								if(HomeGroupActivity.destoryList != null)
									HomeGroupActivity.destoryList.add(username);
								// Same reset as logout. Once the username is null, changeLoginStat
								// switches to the logged-out layout.
								PrefUtil.saveUsername(mContext, null);// 保存用户信息
								PrefUtil.savePassword(mContext, null);
								PrefUtil.savePoints(mContext,0);
								CommonUtil.saveUserInfoToFile("","");
								changeLoginStat();
                                showToast("已注销！");
							}
						}.show("", "【再次警告】！！！\n注销后帐号将被【完全销毁】，所有数据永久销毁！确定要继续执行注销操作吗？", "继续注销", "取消",false);
					}
				}.show("警告", "【警告！！！】\n注销后，该帐号的所有信息和数据都将被【全部销毁】，以后无法再次使用。确定要注销该帐号吗？", "确定注销", "取消",false);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, because login, registration and account actions happen in other
		// activities that change PrefUtil.
		changeLoginStat();
		showOrHidderNightIv();
	}
	
	private void changeLoginStat(){
		// A null username is the only logged-out test here; any non-null value selects the
		// logged-in layout.
		if(PrefUtil.getUsername(this) == null){
			notLoginLayout.setVisibility(View.VISIBLE);
			loginEdLayout.setVisibility(View.GONE);
			exitBtn.setVisibility(View.GONE);
			destoryZhanghaoTv.setVisibility(View.GONE);
		}
		else{
			notLoginLayout.setVisibility(View.GONE);
			loginEdLayout.setVisibility(View.VISIBLE);
			exitBtn.setVisibility(View.VISIBLE);
			destoryZhanghaoTv.setVisibility(View.VISIBLE);
			usernameTv.setText(PrefUtil.getUsername(this));
			// Concatenating with an empty string turns the points value into text.
			// TextView.setText with a bare int would treat it as a string resource id.
			myPointsValueTv.setText(""+PrefUtil.getPoints(this));
		}
	}

	@Override
	public void onClick(View v) {
		// One switch serves every view registered with this in onCreate, keyed on the view id.
		switch (v.getId()) {
		case R.id.more_tv_login:
			gotoActivityNoAnim(null, LoginActivity.class, false);
			break;
		case R.id.more_tv_register:
			gotoActivityNoAnim(null, RegisterActivity.class, false);
			break;
			case R.id.more_btn_exit:
				// Only the positive button clears the stored credentials and points and refreshes
				// the layout. Cancelling leaves the session unchanged.
				new BuilderDialog(mContext) {
					
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						PrefUtil.saveUsername(mContext, null);// 保存用户信息
						PrefUtil.savePassword(mContext, null);
						PrefUtil.savePoints(mContext,0);
						CommonUtil.saveUserInfoToFile("","");
						changeLoginStat();
					}
				}.show("提示", "确定要退出登录吗？", "确定", "取消",true);
			break;
			
			case R.id.more_my_points_layout:
				gotoActivityNoAnim(null, WXPayEntryActivity.class, false);
				break;
			case R.id.more_modifypwd_layout:
				gotoActivityNoAnim(null, ModifyPwdActivity.class, false);
				break;
			case R.id.more_checkupdate:
				// The callbacks bracket the check with a progress dialog: onPre shows it and
				// onPost closes it.
				CheckVersionManager.getManager().checkVersion(this, new CheckVersionManager.ICheckManager() {
					
					@Override
					public void onPre() {
						showProgressDialog("检查中，请稍候...");
					}
					
					@Override
					public void onPost() {
						stopProgressDialog();
					}
				});
				break;
			case R.id.more_feedback:
				gotoActivityNoAnim(null, ChangjianQuestionActivity.class, false);
				break;
			case R.id.more_share_weixin:
				// The argument picks the WeChat scene in shareToWeixin: 1 sends to a chat session,
				// 0 to the timeline.
				shareToWeixin(1);
				break;
			case R.id.more_share_friend:
				shareToWeixin(0);
				break;
			case R.id.more_ketangbang:
				// A dialog whose positive action only closes it.
				new BuilderDialog(mContext) {
					
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
					}
				}.showKetangBangDialog("关闭");
				break;
			case R.id.more_style_layout:
				// 点击切换日夜主题
				boolean isSetNight = PrefUtil.get_IS_NIGHT(mContext);
				PrefUtil.save_IS_NIGHT(mContext, !isSetNight);
				showStyle();
				Intent mIntent = new Intent();
				mIntent.setAction("setnight");
				sendBroadcast(mIntent);
				break;
		}
	}
	
	private void shareToWeixin(int type){
		// A new API object is created and registered on every share; nothing from it is kept in a
		// field.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetia.englishyinbiao";  
		WXMediaMessage msg =  new WXMediaMessage(webpage);  
		msg.title = "学音标";  
		msg.description = "零基础快速掌握英语发音";  
		// The app icon is decoded and converted by Util.bmpToByteArray into the byte array used as
		// the message thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_app);  
		msg.thumbData = Util.bmpToByteArray(thumb,true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("webpage"); 
		req.message = msg;
		// Type 0 goes to WXSceneTimeline; any other value, including the 1 sent by the chat-share
		// row, goes to WXSceneSession.
		req.scene = type==0?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);  
	}
	
	/**
	 * Appends the current time in milliseconds to the type to form a transaction id. For example,
	 * type webpage at time 12345 gives webpage12345, while a null type yields just 12345.
	 */
	private String buildTransaction(final String type) {  
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  

	private void showStyle(){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
