/*
 * Base activity that the app's screens extend for shared helpers. On each setContentView it wires
 * an optional top-bar back button to finish(), and it offers a title setter, toasts, a single
 * progress dialog, navigation and one shared MediaPlayer. play() and recordAndPlayBack() both use
 * mPlayer, so only one clip from this activity sounds at a time, and onDestroy releases it.
 */
package com.privetia.englishyinbiao;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.RecordDialog;

public class BaseActivity extends Activity {
    /**
     * Set to this activity in onCreate so inner listeners and helpers can use it as a Context.
     */
    protected Context mContext;
    /**
     * At most one dialog is kept here; showProgressDialog dismisses any earlier one before it
     * creates a new one.
     */
    private ProgressDialog progressDialog;
    protected MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View backIv = findViewById(R.id.topbar_back_iv);
        if (backIv != null) {
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTopbarTitle(String title) {
        ((TextView) findViewById(R.id.topbar_title_tv)).setText(title);
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        stopProgressDialog();
        // The dialog is indeterminate and not cancelable, so it stays on screen until
        // stopProgressDialog is called.
        progressDialog = ProgressDialog.show(mContext, null, msg, true, false);
    }

    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void gotoActivity(Bundle bundle, Class<?> cls, boolean finish) {
        CommonUtil.gotoActivityFromMain(this, bundle, cls);
        if (finish) {
            finish();
        }
    }

    public void gotoActivityNoAnim(Bundle bundle, Class<?> cls, boolean finish) {
        gotoActivity(bundle, cls, finish);
        // This runs after the activity has been started, so (0, 0) replaces the transition of the
        // activity just launched.
        overridePendingTransition(0, 0);
    }

    //与主界面一致  初始化数据目录
    public void initOriginViewAndData(boolean isShow) {
        // Rebuilds the Constant storage paths from this activity's context.
        CommonUtil.initDirAndPath(mContext, isShow);
    }

    public void setClickResumePath() {
    }

    public void showOrHidderNightIv() {
    }

    protected void play(String path) {
        // The previous player is released before a new one is created. Any failure in
        // setDataSource, prepare or start shows a toast and leaves the new, unstarted player in
        // mPlayer.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            showToast("播放失败");
        }
    }

    //录音跟读：录完后播放录音
    protected void recordAndPlayBack(final String recordPath) {
        // Pausing first keeps the current clip silent while the recording dialog is open.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // When the dialog's positiveDo runs, the file at recordPath is played through play(),
        // which replaces mPlayer.
        new RecordDialog(mContext, recordPath) {
            @Override
            public void positiveDo(Dialog dialog) {
                play(recordPath);
            }
        }.showRecordingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
