/*
 * Lists the units of one term and greys out those whose video file is not yet on disk. Tapping an
 * item either downloads its file through DownlaodManager or plays it in the VideoView with
 * subtitles. Subtitles come from an .srt asset that is parsed into parallel lists of [start, end]
 * times in milliseconds and texts. srtHandler polls the playback position every 300 ms and shows
 * the matching text. All per-item arrays taken from the intent are indexed by list position.
 */
package com.privetia.englishyinbiao.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class UnitVideoActivity extends BaseActivity {
	private VideoView videoView;
	private TextView srtTv;
	private ArrayAdapter<String> adapter;
	private DownlaodManager downloadManager;
	/**
	 * File base names for each item; together with sizes and sizes_jiami they are indexed by list
	 * position.
	 */
	private String[] datas;
	private int[] sizes;
	/**
	 * An optional second accepted size for each item; this array may be null.
	 */
	private int[] sizes_jiami;
	private String storeDir;
	private String urlPathTerm;
	private String tongjiStr;
	private String srtPath;
	private ArrayList<int[]> srtTimes = new ArrayList<int[]>();
	private ArrayList<String> srtTexts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_video);
		Bundle bundle = getIntent().getExtras();
		setTopbarTitle(bundle.getString(Constant.EXTRA_TERM_NAME));
		datas = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_DATA);
		sizes = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
		sizes_jiami = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI);
		// The trailing slash lets file names be appended directly.
		storeDir = bundle.getString(Constant.EXTRA_STORE_PATH_DIR) + "/";
		urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
		tongjiStr = bundle.getString("tongjiStr");
		srtPath = bundle.getString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
		new File(storeDir).mkdirs();

		videoView = (VideoView) findViewById(R.id.unit_video_vv);
		videoView.setMediaController(new MediaController(this));
		srtTv = (TextView) findViewById(R.id.unit_video_srt_tv);
		ListView listView = (ListView) findViewById(R.id.unit_video_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// The adapter is refreshed after each download through notifyDataSetChanged, so
				// the colours follow the files on disk.
				tv.setTextColor(getResources().getColor(
						isDownloaded(position) ? R.color.black_text_color : R.color.about_grey));
				return tv;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickItem(position);
			}
		});

		downloadManager = new DownlaodManager();
		downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {
			@Override
			public void loadedRefreshView() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private boolean isDownloaded(int position) {
		long length = new File(storeDir + datas[position] + Constant.FILE_HOUZUI).length();
		// A file counts as present when its length equals either accepted size. A missing file has
		// length 0 and matches only if one of those sizes is 0.
		return length == sizes[position] || (sizes_jiami != null && length == sizes_jiami[position]);
	}

	private void clickItem(int position) {
		if (!isDownloaded(position)) {
			// The manager is configured for this one item only, so at most one file and one point
			// are involved.
			downloadManager.setValue(mContext, new int[] { sizes[position] }, new String[] { datas[position] },
					urlPathTerm, storeDir, tongjiStr);
			downloadManager.downloadClick(false);
			return;
		}
		loadSrt(srtPath + "/" + datas[position] + ".srt");
		videoView.setVideoPath(storeDir + datas[position] + Constant.FILE_HOUZUI);
		videoView.start();
		// Pending ticks are removed first, so starting another item keeps a single polling loop.
		srtHandler.removeMessages(1);
		srtHandler.sendEmptyMessage(1);
	}

	/**
	 * 读取字幕文件（assets中的srt）
	 */
	private void loadSrt(String path) {
		srtTimes.clear();
		srtTexts.clear();
		// A missing asset or a malformed block ends parsing silently and keeps the cues added
		// before it.
		try {
			Scanner scanner = new Scanner(getAssets().open(path.replace("file:///android_asset/", "")), "UTF-8");
			// The \A delimiter makes next() return the whole stream. Carriage returns are removed
			// so that only \n separates lines.
			String txt = scanner.useDelimiter("\\A").next().replace("\r", "").trim();
			scanner.close();
			for (String block : txt.split("\n\\s*\n")) {
				String[] lines = block.split("\n", 3);
				String[] time = lines[1].split("-->");
				srtTimes.add(new int[] { toMs(time[0]), toMs(time[1]) });
				srtTexts.add(lines[2]);
			}
		} catch (Exception e) {
		}
	}

	private int toMs(String time) {
		// Splits "hh:mm:ss,mmm" on the colons and the comma. For example, "00:01:02,500" gives
		// (0*60+1)*60+2 = 62 s, which is 62500 ms.
		String[] p = time.trim().split("[:,]");
		return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
				+ Integer.parseInt(p[3]);
	}

	Handler srtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = videoView.getCurrentPosition();
			String text = "";
			// The last cue whose half-open range [start, end) contains the position wins; if none
			// matches, the text stays empty.
			for (int i = 0; i < srtTimes.size(); i++) {
				if (position >= srtTimes.get(i)[0] && position < srtTimes.get(i)[1]) {
					text = srtTexts.get(i);
				}
			}
			srtTv.setText(text);
			// The handler reschedules itself, so it keeps running until onDestroy removes message
			// 1.
			sendEmptyMessageDelayed(1, 300);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		srtHandler.removeMessages(1);
		// Closes the download database if it was opened.
		downloadManager.closeDb();
	}
}
