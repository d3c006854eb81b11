/*
 * Checks the server for a newer app version in two ways. A silent start-up check only sets a flag
 * on HomeGroupActivity. A user-triggered check reports through a toast or an update dialog. A
 * version counts as newer when the server's versionCode is greater than the installed one. The
 * manual check keeps the activity, callback and handler in fields of a process-wide singleton
 * until onDestroy clears them, after which late replies are ignored.
 */
package com.privetia.englishyinbiao.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.privetia.englishyinbiao.HomeGroupActivity;
import com.privetia.englishyinbiao.bean.VersionBean;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.net.LoadDataManager;

public class CheckVersionManager {
    private static CheckVersionManager manager;
    private Activity mActivity;
    private ICheckManager mICheckManager;
    private Handler handler;

    public interface ICheckManager {
        void onPre();

        void onPost();
    }

    /**
     * Creates one shared instance on first use; synchronized so that concurrent first calls get
     * the same one.
     */
    public static synchronized CheckVersionManager getManager() {
        if (manager == null) {
            manager = new CheckVersionManager();
        }
        return manager;
    }

    /**
     * Server 17 against installed 16 is newer, while 16 against 16 is not. Any failure reading the
     * installed version counts as not newer.
     */
    private static boolean isNewer(Activity activity, VersionBean bean) {
        try {
            return bean.getVersionCode() > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    //启动时静默检查
    public void autoCheckVersion(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VersionBean bean = LoadDataManager.getInstance(activity).getVersionBean();
                // A failed request leaves the flag unchanged, and nothing is shown to the user.
                if (bean != null && isNewer(activity, bean)) {
                    HomeGroupActivity.isHaveNewVersion = true;
                }
            }
        }).start();
    }

    public void checkVersion(final Activity activity, ICheckManager iCheckManager) {
        mActivity = activity;
        mICheckManager = iCheckManager;
        // A new main-looper handler is made on each call, so the UI work runs on the UI thread
        // whatever thread called.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final Activity a = mActivity;
                // mActivity is null after onDestroy, so a late reply is dropped without touching
                // the gone activity or calling onPost.
                if (a == null) {
                    return;
                }
                mICheckManager.onPost();
                // A null obj means the request failed.
                final VersionBean bean = (VersionBean) msg.obj;
                if (bean == null) {
                    Toast.makeText(a, "连接服务器失败，请检查网络", Toast.LENGTH_SHORT).show();
                } else if (isNewer(a, bean)) {
                    new BuilderDialog(a) {
                        @Override
                        public void positiveDo(Dialog dialog) {
                            // Opens the download URL from the reply with whatever app handles
                            // ACTION_VIEW.
                            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl())));
                        }
                    }.show("发现新版本 " + bean.getVersionName(), bean.getContent(), "立即更新", "以后再说", true);
                } else {
                    Toast.makeText(a, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };
        iCheckManager.onPre();
        // The worker posts to this local copy, so a later onDestroy that nulls the field cannot
        // cause a null dereference in the thread.
        final Handler h = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                h.obtainMessage(1, LoadDataManager.getInstance(activity).getVersionBean()).sendToTarget();
            }
        }).start();
    }

    /**
     * Called from the owning activity's teardown: it removes pending replies and releases
     * references, so the singleton no longer holds the activity.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        mActivity = null;
        mICheckManager = null;
    }
}
