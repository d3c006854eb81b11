/*
 * Starts the app and runs its home screen. On first launches it waits for the user to accept an
 * agreement dialog before doing anything else. It then settles the data root directory, copying
 * data to the package store path when the old layout is detected; the copy dialog's callbacks
 * resume startup. A worker thread loads download records and posts message 10 after the splash
 * delay, while other threads sync points or auto-login from saved credentials. All UI work goes
 * through the handler, which builds the views on message 10 and swaps between the British and
 * American views on message 108 according to a stored version flag.
 */
package com.privetia.englishyinbiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.englishyinbiao.bean.ChangePointBean;
import com.privetia.englishyinbiao.bean.QueryPointBean;
import com.privetia.englishyinbiao.bean.UserBean;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.DataBaseFactory;
import com.privetia.englishyinbiao.common.MyMoveDataProgressDialog;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.more.MoreInfoActivity;
import com.privetia.englishyinbiao.net.LoadDataManager;
import com.privetia.englishyinbiao.update.CheckVersionManager;

import java.util.ArrayList;

/**
 * Implements the copy listener so that a storage migration started in initOriginViewAndData hands
 * control back through copySuccess or copyFailed.
 */
public class HomeGroupActivity extends Activity implements MyMoveDataProgressDialog.ICopyResultListen{
    private Context mContext;
    
    //是否已经下载的数据 第一次读取
    public static int countFromFile;
    //删除的文件夹数据
    public static ArrayList<String> destoryList = new ArrayList<String>();
    
    /**
     * Created only when the old storage layout is detected; the copy result comes back through the
     * listener callbacks.
     */
    private MyMoveDataProgressDialog mMoveDataProgressDialog;
    
    //异常捕获
    public static String exceptionStr = null;
    

    /**
     * Assigned in initView, so it is null until message 10 has been handled.
     */
    private LinearLayout container;

    /**
     * addMain keeps at most one of these two views non-null, and the other is destroyed when the
     * version flips.
     */
    public GroupMainView mGroupMainView;// 英式
    public GroupMainMeiView mGroupMainViewMei;// 美式

    public static boolean isHaveNewVersion;

    private LoadDataManager loadManager;

    private RelativeLayout startLayout;
    private RelativeLayout userLayout;
    // 美式和英式音标切换
    private ImageView qiehuanIv, userPhotoNewPointIv;
    private TextView userNameTv;
    /**
     * Splash delay in milliseconds, used only when no data copy ran; after a copy, message 10 is
     * sent at once.
     */
    private int showSplashTimes = 1600; // 圓圈加載時間

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group);
        
        CommonUtil.fullScreen(this);
        
        mContext = this;
        PrefUtil.getInstance(this);
        PrefUtil.save_CREATE_INTO_TWICE(this);
        
        // While the agreement flag is set, startup stops here until the dialog is answered.
        // Accepting clears the flag so later launches go straight to permissionDo.
        if(PrefUtil.get_IS_SHOW_YINSI_SHENGMING(mContext)){
            BuilderDialog bd = new BuilderDialog(mContext){
                
                @Override//用户同意后  保存已阅读  并继续初始化
                public void positiveDo(Dialog dialog) {
                    PrefUtil.save_IS_SHOW_YINSI_SHENGMING(HomeGroupActivity.this.mContext,false);
                    HomeGroupActivity.this.permissionDo();
                }
            };
            bd.setiCancelListener(new BuilderDialog.CancelListener() {
                
                @Override
                public void doCancel() {
                    // Declining resets the value saved at launch to 0 and closes the screen, so
                    // none of the data setup runs.
                    PrefUtil.save_CREATE_INTO_TWICE(HomeGroupActivity.this.mContext, 0);
                    HomeGroupActivity.this.finish();
                }
            });
            
            bd.showXieyiDialog();
        }else{
            permissionDo();
        }
        
    }
    
    public void initOriginViewAndData(){
        // Must be set before operateOtherBackground starts threads that call loadManager.
        loadManager = LoadDataManager.getInstance(mContext);
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);
        
        
        // A stored root path takes precedence. On the first run the package store path is computed
        // and saved, so later launches reuse the same directory.
        String rootPath = PrefUtil.get_ROOT_PATH(mContext);
        if(rootPath != null){
            Constant.WORDS_DIR_PATH = rootPath;
        }else{
            Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(mContext);
            PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
        }
        
        // If the root still uses the old layout, the copy runs through the dialog and startup
        // continues in copySuccess or copyFailed, not here.
        if(CommonUtil.isOldStorageMody(Constant.WORDS_DIR_PATH)){
            mMoveDataProgressDialog = new MyMoveDataProgressDialog(mContext, Constant.WORDS_DIR_PATH, CommonUtil.getPackageStorePath(mContext), this);
            mMoveDataProgressDialog.moveDataToNewStorage();
        }else{
            operateOtherBackground(false);
        }
    }

    /**
     * 如果复制同步成功  就修改新的rootpath
     */
    @Override
    public void copySuccess() {
        // Switching and saving the root means the next launch's old-layout check sees the new path
        // and skips the copy.
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(mContext);
        PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
        operateOtherBackground(true);
    }
    
    /**
     * 复制失败之后，并没有制动删除新的rootpath
     */
    @Override
    public void copyFailed() {
        // Keeps the old root and continues as if no copy had happened, including the full splash
        // delay.
        operateOtherBackground(false);
    }
    
    /**
     * 数据准备完全结束之后操作的
     */
    private void operateOtherBackground(final boolean isOperateCopy){
        
        // Depends on WORDS_DIR_PATH, so it must run only after the root directory is final.
        CommonUtil.setAllPath(mContext);
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Any exception while loading local records is swallowed so that message 10 is
                // still sent and the home view still appears.
                try {
                    if(Constant.WORDS_DIR_PATH != null){
                        countFromFile = CommonUtil.loadDonwloadCountFromFile();
                        destoryList = CommonUtil.loadDestoryFromFile();
                        DataBaseFactory.initDownloaded(HomeGroupActivity.this);
                    }
                } catch (Exception e1) {
                }
                
                
                if (PrefUtil.get_IS_FIRST_START_APP(HomeGroupActivity.this)) { // 如果程序是第一次启动
                    PrefUtil.save_IS_FIRST_START_APP(HomeGroupActivity.this,false);
                }
                // After a copy the progress dialog has already held the user, so message 10 goes
                // out immediately instead of after showSplashTimes.
                if(isOperateCopy){
                    handler.sendEmptyMessage(10);
                }else{
                    handler.sendEmptyMessageDelayed(10, showSplashTimes);
                }
            }
        }).start();
        
        
        try {
            // A saved username means a points sync. Otherwise, when a root exists, an auto-login
            // from credentials stored in a file is tried.
            if(PrefUtil.getUsername(mContext) != null){//如果之前登录过  那么同步积分
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        
                        int pointSpendFailed = PrefUtil.getPOINT_SPEND_FAILED(mContext);
                        // A positive value is a spend that failed earlier. It is retried with the
                        // server and cleared only when the reply code is 1, so it is retried again
                        // on the next launch otherwise.
                        if(pointSpendFailed > 0){//上次断网断电后  有次失败的操作  需要做补加积分(减点)
                            ChangePointBean spendPointBean = loadManager.getSpendPointBean(pointSpendFailed);
                            if(spendPointBean != null && spendPointBean.getCode() == 1){
                                PrefUtil.savePOINT_SPEND_FAILED(mContext, 0);
                            }
                        }
                        
                        QueryPointBean queryPointBean = loadManager.getQueryPointBean();
                        if(queryPointBean != null && queryPointBean.getCode() == 1){
                            // Example: server 50 and local 60 clears the pending spend; server 70
                            // and local 60 keeps it. Either way the local points become the server
                            // value.
                            if(queryPointBean.getCountPoints() <= PrefUtil.getPoints(mContext)){//服务器积分不高于本地  清除失败记录
                                PrefUtil.savePOINT_SPEND_FAILED(mContext, 0);
                            }
                            PrefUtil.savePoints(mContext, queryPointBean.getCountPoints());//积分自动获取最新的
                        }
                    }
                }).start();
        
            }else if(Constant.WORDS_DIR_PATH != null){
                final String[] infoArray = CommonUtil.loadUserInfoFromFile();
                // The file must give exactly two entries, used as username then password; any
                // other length skips the login.
                if(infoArray != null && infoArray.length == 2){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UserBean loginBean = loadManager.getLoginBean(infoArray[0], infoArray[1]);
                            if(loginBean != null && loginBean.getCode() == 1){
                                // Message 120 is posted before the username is saved, so its
                                // refresh may still show the old state. Message 118 follows the
                                // saves and shows the new name.
                                handler.sendEmptyMessage(120);
                                PrefUtil.saveUsername(mContext, loginBean.getUsername());
                                PrefUtil.savePoints(mContext, loginBean.getPoints());
                                PrefUtil.savePassword(mContext, infoArray[1]);
                                handler.sendEmptyMessage(118);
                            }
                        }
                    }).start();
                }
            }
            // Runs whichever login branch was taken, but is skipped if an exception is thrown
            // earlier in this try block.
            CheckVersionManager.getManager().autoCheckVersion(this);
        
        } catch (Exception e) {
        }
    }
    
    private void permissionDo(){
        initOriginViewAndData();
    }

    public static final String[] BASIC_PERMISSIONS = new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE"};
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 10 with the first permission granted is forwarded to whichever main view
        // currently exists. It is unrelated to handler message 10.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mGroupMainView != null) mGroupMainView.permissionRequestClick();
            if (mGroupMainViewMei != null) mGroupMainViewMei.permissionRequestClick();
        }
      }
    
    /**
     * Runs from handler message 10. It must come before addMain, because it assigns container.
     */
    public void initView() {
        container = (LinearLayout) findViewById(R.id.lay_contant);
        startLayout = (RelativeLayout) findViewById(R.id.base_start_layout);

        userLayout = (RelativeLayout) findViewById(R.id.main_grid_view_user_layout);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap clears the badge and its preference, so the badge stays hidden on
                // later launches.
                if(userPhotoNewPointIv.getVisibility() == View.VISIBLE){
                    PrefUtil.save_IS_SHOW_NEW_KETANGBANG(mContext,false);
                    userPhotoNewPointIv.setVisibility(View.GONE);
                }
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(mContext, MoreInfoActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        userNameTv = (TextView) findViewById(R.id.main_grid_view_user_name_tv);

        qiehuanIv = (ImageView) findViewById(R.id.main_grid_view_qiehuan);
        qiehuanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version 0 is British, matching the view that addMain shows. 1 - v flips 0 to 1
                // and 1 to 0, and the animation shown is the one for the target version.
                int yinbiaoVersion = PrefUtil.get_YINBIAO_VERSION(mContext);
                if(yinbiaoVersion == 0){
                    qiehuanIv.setImageResource(R.drawable.anim_show_mei);
                    ((AnimationDrawable)qiehuanIv.getDrawable()).start();
                }else{
                    qiehuanIv.setImageResource(R.drawable.anim_show_ying);
                    ((AnimationDrawable)qiehuanIv.getDrawable()).start();
                }
                PrefUtil.save_YINBIAO_VERSION(mContext, 1 - yinbiaoVersion);
                // The 260 ms delay lets the switch animation start before message 108 rebuilds the
                // content.
                handler.sendEmptyMessageDelayed(108, 260);
            }
        });
        userPhotoNewPointIv = (ImageView) findViewById(R.id.main_grid_view_userphoto_new);

        refreshLoginState();
        changeQiehuanIvShow();
        changeNight();
        initTopData();
    }
    
    /**
     * Shows the icon for the currently stored version rather than the animation.
     */
    private void changeQiehuanIvShow(){
        if(PrefUtil.get_YINBIAO_VERSION(mContext) == 0){
            qiehuanIv.setImageResource(R.drawable.ic_qiehuan_ying);
        }else{
            qiehuanIv.setImageResource(R.drawable.ic_qiehuan_mei);
        }
    }

    /**
     * Closes the activity if the installed versionCode is not 16 or the package name differs. A
     * lookup failure is only logged.
     */
    public void initDataTemp() {
        try {
            if (this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode != 16) {
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!this.getPackageName().equals("com.privetia.englishyinbiao")) {
            finish();
        }
        
    }

    private void initTopData() {
    }

    public void changeNight() {
    }

    /**
     * The positive button only dismisses the dialog.
     */
    public void showTipDialog(String tipStr,String okBtnStr) {
        BuilderDialog bd = new BuilderDialog(mContext){
            @Override//重写定义点击事件
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
            }
        };
        bd.showTipDialog(tipStr, okBtnStr);
    }
    
    /**
     * Created on the main thread at field initialisation, so messages sent from worker threads are
     * handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 10:
                initView();
                
                //判断签名防篡改
                PackageManager pm = getPackageManager();
                try {
                  PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                  // The first signing certificate's hashCode, as a decimal string, is compared
                  // with a fixed value and any mismatch finishes the activity. Lookup errors are
                  // only logged and startup goes on.
                  String signature = packageInfo.signatures[0].hashCode() + "";
                  if(!signature.equals("-1162568133")){
                      finish();
                  }
                } catch (Exception e) {
                      e.printStackTrace();
                }
                
                // Hides the splash layout once the home views are about to be added.
                startLayout.setVisibility(View.GONE);
                addMain();
                initDataTemp();
                // The badge appears only when the feature is enabled and the user has not yet
                // tapped the user area.
                if(CommonUtil.isShowKetangbang(mContext) && PrefUtil.get_IS_SHOW_NEW_KETANGBANG(mContext)){
                    userPhotoNewPointIv.setVisibility(View.VISIBLE);
                }
                break;
            case 108:
                // addMain only adds the new view, so the old one must be removed first or both
                // would stay in the container.
                container.removeAllViews();
                addMain();
                
                int yinbiaoVersion = PrefUtil.get_YINBIAO_VERSION(mContext);
                // The first switch shows a one-time explanatory dialog; after that each switch
                // shows a toast naming the new version.
                if(PrefUtil.get_IS_YINBIAO_VERSION_CHANGE_TIP(mContext)){
                    PrefUtil.save_IS_YINBIAO_VERSION_CHANGE_TIP(mContext,false);
                    String changeVersionStr = getResources().getString(R.string.change_version_tip);
                    showTipDialog(changeVersionStr, "我知道了");
                }else if(yinbiaoVersion == 0){
                    Toast.makeText(mContext, "已切换为【英式】音标", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, "已切换为【美式】音标", Toast.LENGTH_SHORT).show();
                }
            
                refreshLoginState();
                break;
            case 118:
                refreshLoginState();
                break;
                
            case 120:
                refreshLoginState();
                break;
            }
        }
    };

    // 在主页添加栏目视图(美式和英式切换)
    public void addMain() {
        // The wrapper is created only when it is null, so calling this again without a version
        // change adds nothing.
        if (PrefUtil.get_YINBIAO_VERSION(mContext) == 0) {
            if (mGroupMainViewMei != null) {
                mGroupMainViewMei.onDestroy();
                mGroupMainViewMei = null;
            }
            if (mGroupMainView == null) {
                mGroupMainView = new GroupMainView(this);
                container.addView(mGroupMainView.getView());
                mGroupMainView.refreshView();
            }
        } else {
            if (mGroupMainView != null) {
                mGroupMainView.onDestroy();
                mGroupMainView = null;
            }
            if (mGroupMainViewMei == null) {
                mGroupMainViewMei = new GroupMainMeiView(this);
                container.addView(mGroupMainViewMei.getView());
                mGroupMainViewMei.refreshView();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key presses are consumed and never close the screen directly; only the exit
        // dialog's confirm button does.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            
            new BuilderDialog(mContext) {
                @Override//重写定义点击事件
                public void positiveDo(Dialog dialog) {
                    // When exceptionStr is set, confirming clears it and ends the whole process
                    // instead of just finishing this activity.
                    if(exceptionStr != null){//如果是异常捕获  需要退出程序
                        exceptionStr = null;
                        System.exit(0);
                    }else{
                        HomeGroupActivity.this.finish();
                    }
                }
            }.showExitDialog();
            
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views may still be null if resume happens before message 10, which is why they are
        // checked.
        refreshLoginState();

        if (mGroupMainView != null) {
            mGroupMainView.refreshView();
        }
        if (mGroupMainViewMei != null) {
            mGroupMainViewMei.refreshView();
        }

    }

    private void refreshLoginState() {
        String userName = PrefUtil.getUsername(this);
        // userNameTv is null until initView runs, so each branch checks it.
        if (userName == null) {
            if (userNameTv != null) {
                userNameTv.setText("未登录");
            }
        } else {
            if (userNameTv != null) {
                userNameTv.setText(userName);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed 10 or 108 from running initView or addMain on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        CheckVersionManager.getManager().onDestroy();
    }

}
