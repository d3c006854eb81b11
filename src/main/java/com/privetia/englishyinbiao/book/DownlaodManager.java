/*
 * Downloads a list of named files from the server into local storage and skips those whose on-disk
 * length already matches the expected size. Callers first call setValue with parallel sizes and
 * names arrays, then downloadClick. That method checks login and points unless the download is
 * free, asks for confirmation when more than one file is needed, and then calls startDownload. A
 * background thread fetches each file through a .temp file, records it in the downloaded database,
 * and posts progress (what 1) and a final summary (what 2) to a main-thread handler. The handler
 * updates the dialog, notifies the listener and shows a toast.
 */
package com.privetia.englishyinbiao.book;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.privetia.englishyinbiao.bean.ChangePointBean;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.DataBaseFactory;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.more.LoginActivity;
import com.privetia.englishyinbiao.net.LoadDataManager;
import com.privetia.englishyinbiao.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 单元文件下载：免费的单个音标，或登录后每个文件消耗1积分
 */
public class DownlaodManager {
	private Context mContext;
	/**
	 * Expected byte length of each file, indexed like names. A file counts as downloaded only when
	 * its length equals this value.
	 */
	private int[] sizes;
	private String[] names;
	private String urlPathTerm;
	private String storePrefix;
	private String tongjiStr;
	private boolean isFree;
	/**
	 * Indexes into names and sizes of the files still to fetch; the list is rebuilt on every
	 * downloadClick.
	 */
	private ArrayList<Integer> loadList;
	private SQLiteDatabase db;
	private ProgressDialog progressDialog;
	/**
	 * Notified after every run, whether all, some or none of the files succeeded.
	 */
	private IDownloadResultListener mIDownloadResultListener;

	public interface IDownloadResultListener {
		void loadedRefreshView();
	}

	public void setmIDownloadResultListener(IDownloadResultListener listener) {
		mIDownloadResultListener = listener;
	}

	public void setValue(Context context, int[] sizes, String[] names, String urlPathTerm, String storePrefix, String tongjiStr) {
		mContext = context;
		this.sizes = sizes;
		this.names = names;
		this.urlPathTerm = urlPathTerm;
		this.storePrefix = storePrefix;
		this.tongjiStr = tongjiStr;
	}

	public void downloadClick(boolean isUpdate) {
		downloadClick(isUpdate, false);
	}

	public void downloadClick(boolean isUpdate, boolean isFree) {
		this.isFree = isFree;
		loadList = new ArrayList<Integer>();
		for (int i = 0; i < names.length; i++) {
			File file = new File(storePrefix + names[i] + Constant.FILE_HOUZUI);
			// With isUpdate every file is fetched again. Otherwise a missing file has length 0 and
			// is picked unless its expected size is 0.
			if (isUpdate || file.length() != sizes[i]) {
				loadList.add(i);
			}
		}
		// count is both the number of files and the number of points needed, one point per file.
		final int count = loadList.size();
		if (count == 0) {
			showToast("文件已全部下载");
			return;
		}
		// Paid downloads need a stored username and at least count points. For example, 3 files
		// with 2 points opens the shortfall dialog and nothing is fetched.
		if (!isFree) {
			if (PrefUtil.getUsername(mContext) == null) {
				showToast("请先登录");
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				return;
			}
			int points = PrefUtil.getPoints(mContext);
			if (points < count) {
				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						mContext.startActivity(new Intent(mContext, WXPayEntryActivity.class));
					}
				}.show("积分不足", "下载" + count + "个文件需要" + count + "积分，您当前有" + points + "积分，去获取积分吗？", "去获取", "取消", false);
				return;
			}
		}
		// A single file starts at once. Several files ask first, and the message mentions the
		// point cost only when the download is not free.
		if (count > 1) {
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					startDownload();
				}
			}.show("提示", "共有" + count + "个文件需要下载" + (isFree ? "" : "，将消耗" + count + "积分") + "，确定下载吗？", "下载", "取消", false);
		} else {
			startDownload();
		}
	}

	private void startDownload() {
		// The database is opened once on first use and reused until closeDb.
		if (db == null) {
			db = DataBaseFactory.initDownloaded(mContext);
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在下载...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int ok = 0;
				for (int k = 0; k < loadList.size(); k++) {
					// arg1 is the 1-based index of the current file and arg2 is the total, so the
					// dialog shows "2/5" for the second of five.
					handler.obtainMessage(1, k + 1, loadList.size()).sendToTarget();
					if (loadFile(loadList.get(k))) {
						ok++;
						// A point is spent only for a file that was actually saved.
						if (!isFree) {
							spendPoint();
						}
					}
				}
				// The final message carries the success count in arg1 and the number attempted in
				// arg2.
				handler.obtainMessage(2, ok, loadList.size()).sendToTarget();
			}
		}).start();
	}

	private boolean loadFile(int i) {
		File file = new File(storePrefix + names[i] + Constant.FILE_HOUZUI);
		// Data is written to a .temp sibling first, so a partial download never replaces the real
		// file.
		File temp = new File(storePrefix + names[i] + ".temp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(Constant.URL_IP + urlPathTerm + names[i] + Constant.FILE_HOUZUI).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(temp);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				// The temp file is moved over the target only when it has exactly the expected
				// size. Otherwise, and on a non-200 response or any exception, control falls
				// through to delete the temp file and return false.
				if (temp.length() == sizes[i]) {
					file.delete();
					if (temp.renameTo(file)) {
						// The database row and the download counter file are updated only after a
						// successful rename.
						DataBaseFactory.insertDownloaded(db, file.getPath(), file.length());
						CommonUtil.saveDonwloadCountToFile(CommonUtil.loadDonwloadCountFromFile() + 1);
						return true;
					}
				}
			}
			conn.disconnect();
		} catch (Exception e) {
		}
		temp.delete();
		return false;
	}

	private void spendPoint() {
		// The local balance is lowered by one before the server call. A null result or a code
		// other than 1 adds one to the spend-failed counter.
		PrefUtil.savePoints(mContext, PrefUtil.getPoints(mContext) - 1);
		ChangePointBean bean = LoadDataManager.getInstance(mContext).getSpendPointBean(1);
		if (bean == null || bean.getCode() != 1) {
			PrefUtil.savePOINT_SPEND_FAILED(mContext, PrefUtil.getPOINT_SPEND_FAILED(mContext) + 1);
		}
	}

	/**
	 * Bound to the main looper so that messages from the worker thread can update the dialog and
	 * show toasts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.setMessage("正在下载 " + msg.arg1 + "/" + msg.arg2 + " ...");
				return;
			}
			progressDialog.dismiss();
			if (mIDownloadResultListener != null) {
				mIDownloadResultListener.loadedRefreshView();
			}
			// For example, 5 of 5 shows the completion toast, 0 of 5 shows the failure toast, and
			// 3 of 5 reports 3 downloaded and 2 failed.
			if (msg.arg1 == msg.arg2) {
				showToast("下载完成");
			} else if (msg.arg1 == 0) {
				showToast("下载失败，服务器暂时无法提供该文件，请稍后重试");
			} else {
				showToast("已下载" + msg.arg1 + "个文件，" + (msg.arg2 - msg.arg1) + "个下载失败，请稍后重试");
			}
		}
	};

	private void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Closes the database; startDownload reopens it if the manager is used again.
	 */
	public void closeDb() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
