/*
 * Copies every regular file under one directory tree to the same relative path under another root
 * on a background thread, while a modal horizontal progress dialog tracks it. The worker first
 * gathers the files with a recursive walk. It then copies them one at a time and posts a progress
 * message after each file. A main-looper handler updates or dismisses the dialog and calls the
 * listener: message code 1 carries progress, 2 success and 3 failure. Source files are left in
 * place.
 */
package com.privetia.englishyinbiao.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyMoveDataProgressDialog {
    private Context mContext;
    private String fromRoot, toRoot;
    private ICopyResultListen mListen;
    private ProgressDialog progressDialog;

    public interface ICopyResultListen {
        void copySuccess();

        void copyFailed();
    }

    public MyMoveDataProgressDialog(Context context, String fromRoot, String toRoot, ICopyResultListen listen) {
        mContext = context;
        this.fromRoot = fromRoot;
        this.toRoot = toRoot;
        mListen = listen;
    }

    /**
     * Bound to the main looper, so the dialog and listener are touched only on the UI thread. Code
     * 1 sets max from arg2 and progress from arg1. Any other code dismisses the dialog; 2 then
     * reports success and anything else failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressDialog.setMax(msg.arg2);
                progressDialog.setProgress(msg.arg1);
                return;
            }
            progressDialog.dismiss();
            if (msg.what == 2) {
                mListen.copySuccess();
            } else {
                mListen.copyFailed();
            }
        }
    };

    /**
     * Builds and shows the dialog before starting the worker, so it must be called where a dialog
     * can be shown. setCancelable(false) stops the user from dismissing it mid-copy.
     */
    public void moveDataToNewStorage() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在迁移数据到新的存储位置，请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> files = new ArrayList<File>();
                listFiles(new File(fromRoot), files);
                try {
                    byte[] buf = new byte[8192];
                    for (int i = 0; i < files.size(); i++) {
                        File from = files.get(i);
                        // The relative path is the source path with the fromRoot prefix cut off.
                        // For example, fromRoot /a/old and file /a/old/x/y.mp3 give /x/y.mp3,
                        // resolved under toRoot.
                        File to = new File(toRoot, from.getPath().substring(new File(fromRoot).getPath().length()));
                        // Creates any missing target directories; an existing target file is
                        // overwritten by FileOutputStream.
                        to.getParentFile().mkdirs();
                        InputStream in = new FileInputStream(from);
                        OutputStream out = new FileOutputStream(to);
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        // Progress counts files, not bytes: after the third of ten files the
                        // dialog shows 3 of 10.
                        handler.obtainMessage(1, i + 1, files.size()).sendToTarget();
                    }
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Depth-first walk that adds only non-directory entries. listFiles returns null for a missing
     * or unreadable directory, which ends that branch quietly, so a missing source root gives an
     * empty list and an immediate success.
     */
    private void listFiles(File dir, ArrayList<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                listFiles(f, files);
            } else {
                files.add(f);
            }
        }
    }
}
