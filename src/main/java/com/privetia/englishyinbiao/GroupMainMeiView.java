/*
 * Builds the American-pronunciation main screen: a top menu grid plus five symbol grids (three
 * vowel groups, two consonant groups), each symbol tied to a file code whose local file decides
 * its color. Tapping a symbol first checks storage permission and the storage root, then either
 * starts a download of that symbol's file through DownlaodManager or, when a file of an expected
 * length is present, records the tap and opens YinbiaoDetailActivity with the symbol's spelling
 * patterns. The download listener and refreshView re-render the grids and re-evaluate the two
 * download-all links, which show only for a logged-in user while a file is missing. The host calls
 * getView to place the view, refreshView to re-read state, permissionRequestClick to replay a tap
 * stopped for lack of permission, and onDestroy to close the manager's database.
 */
package com.privetia.englishyinbiao;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.privetia.englishyinbiao.bean.ClickBean;
import com.privetia.englishyinbiao.book.DownlaodManager;
import com.privetia.englishyinbiao.book.UnitVideoActivity;
import com.privetia.englishyinbiao.book.YinbiaoDetailActivity;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.duibi.UnitDuibiActivity;
import com.privetia.englishyinbiao.exam.ExamExplainUnitActivity;
import com.privetia.englishyinbiao.mei_ying.MeiYingDuibiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMainMeiView {
	/**
	 * One adapter per symbol grid, built with gridIndex 0 to 4; all five are notified together
	 * after a download finishes and on each refreshView after the first.
	 */
	private GridViewAdapter mGridViewAdapter01;
	private GridViewAdapter mGridViewAdapter02;
	private GridViewAdapter mGridViewAdapter03;
	private GridViewAdapter mGridViewAdapter04;
	private GridViewAdapter mGridViewAdapter05;
	private TextView downloadAllYuanyin;
	private TextView downloadAllFuyin;
	private GridViewAdapterMenu adapterMenu;
	
	/**
	 * Holds a symbol tap that was stopped because storage permission was missing;
	 * permissionRequestClick replays it once and then clears it.
	 */
	private ClickBean tempClickBean;
	private DownlaodManager downloadManager;
	
	/**
	 * Flat indices of symbols the user has opened, read from preferences: vowels use 0 to 19 and
	 * consonants use 20 onward (offset by zu_yuanyin.length), the same scheme clickItem saves and
	 * isClick compares.
	 */
	private int[] arrayClick;
	
	/**
	 * The four-item menu is the default; the five-item variant is chosen only by
	 * checkShowMoreSoft, and its fifth entry is handled as position 4 in clickItem_menu.
	 */
	private String[] titles_menu01 = { "基础知识", "字母发音", "音标对比", "视频学习" };
	private String[] titles_menu_addbook = { "基础知识", "字母发音", "音标对比", "视频学习", "教材英语" };
	
	/**
	 * Chosen in initView before the menu adapter captures it; getBundle_duibi reads entry 2 as the
	 * comparison screen's title, which is the same in both variants.
	 */
	private String[] titles_menu;
		
	private GridView mGridview_menu;
	private GridView mGridview_yuanyin_chang;
	private GridView mGridview_yuanyin_duan;
	private GridView mGridview_yuanyin_shuang;
	private GridView mGridview_fuyin_qing;
	private GridView mGridview_fuyin_zhuo;
	
	private TextView mei_ying_tv;
	
	private Activity mActivity;
	
	private View rootView;
	
	/**
	 * Display symbols per grid; each array lines up by position with the matching _change array of
	 * file codes, and, after the group offset, with the rows of zu_yuanyin or zu_fuyin.
	 */
	private String[] titles_yuanyin_chang = new String[] { "i", "ɝ", "ɑ", "ɔ", "u" };
	private String[] titles_yuanyin_duan = new String[] { "ɪ", "ɛ", "æ", "ə", "ʌ", "ɑ", "ʊ" };
	private String[] titles_yuanyin_shuang = new String[] { "e", "aɪ", "ɔɪ", "oʊ", "aʊ", "ɪr", "ɛr", "ʊr" };
	private String[] titles_fuyin_qing = new String[] { "p", "t", "k", "f", "s", "ʃ", "θ", "h", "tʃ", "ts", "tr" };
	private String[] titles_fuyin_zhuo = new String[] { "b", "d", "g", "v", "z", "ʒ", "ð", "r", "dʒ", "dz", "dr", "m", "n","ŋ", "l", "w", "j"};
	
	/**
	 * One row of spelling patterns per vowel, in grid order long, short, diphthong (5 + 7 + 8 = 20
	 * rows); the row is sent to the detail screen, and the row count offsets consonant click
	 * indices.
	 */
	private String[][] zu_yuanyin = new String[][] {
			{ "e", "ee", "ea", "ei", "ie", "i" },
			{ "er", "ear", "ir", "ur", "or", "our" },
			{ "a", "al", "变体", "ar", "ear", "er" },
			{ "al", "au", "aw", "a", "ou", "o", "变体", "or", "ar" },
			{ "o", "oo", "ou" },
			{ "i", "e", "o", "u", "y", "ui" },
			{ "e", "ea", "a" },
			{ "a" },
			{ "a", "o", "变体", "er", "ar", "or", "ure" },
			{ "u", "o", "oo", "ou" },
			{ "o", "a", "ow" },
			{ "oo", "o", "oul", "u" },
			{ "a", "ai", "ay", "ea", "ei", "ey" },
			{ "i", "y", "uy" },
			{ "oi", "oy" },
			{ "o", "oa", "ou", "ow" },
			{ "ou", "ow" },
			{ "ear", "eer", "ere", "ier", "变体", "ea" },
			{ "are", "air", "ear", "eir", "ere" },
			{ "oor", "our", "ure", "ur" } };
	/**
	 * One row per consonant, voiceless then voiced (11 + 17 = 28 rows), indexed the same way as
	 * singleFileSizeArray_fuyin.
	 */
	private String[][] zu_fuyin = new String[][] {
			{ "p-", "-p", "-p-" },
			{ "t-", "-t", "-t-", "-ed" },
			{ "k-", "-k", "c", "ch", "ck", "qu" },
			{ "f-", "-f", "ff", "ph", "gh" },
			{ "s-", "-s", "ss", "-s-", "c-" },
			{ "sh", "s", "-ss-", "-sc-", "-t-", "-c-", "ch" },
			{ "th-", "-th", "-th-" },
			{ "h-", "wh", "-h-" },
			{ "ch", "tch", "-t-" },
			{ "-ts" },
			{ "tr" },
			{ "b-", "-b", "-b-" },
			{ "d-", "-d", "-d-", "-ed" },
			{ "g-", "-g", "-g-" },
			{ "v-", "-v", "f" },
			{ "z", "s", "-s", "-ss-" },
			{ "-s-", "-si-", "g" },
			{ "th-", "-th", "-th-" },
			{ "r", "-rr-", "rh-", "wr-" },
			{ "j", "g", "dg", "d" },
			{ "-ds" },
			{ "dr" },
			{ "m-", "-m", "-m-" },
			{ "n-", "-n", "-n-", "kn-" },
			{ "-ng", "n" },
			{ "l-", "-l", "-l-", "ll" },
			{ "w", "wh", "-u-" },
			{ "y-", "i" } };
	
	/**
	 * File codes per grid; each code forms the local path STORAGE_PATH_ROOT_PREFIX_MEI + code +
	 * FILE_HOUZUI and is the name handed to the download manager.
	 */
	private String[] titles_yuanyin_chang_change = new String[] { "101", "102", "103", "104", "105" };
	private String[] titles_yuanyin_duan_change = new String[] { "106", "107", "108", "109", "110", "111", "112" };
	private String[] titles_yuanyin_shuang_change = new String[] { "113", "114", "115", "116", "117", "118", "119", "120" };
	private String[] titles_fuyin_qing_change = new String[] { "121", "122", "123", "124", "125", "126", "127", "128", "129", "130", "131" };
	private String[] titles_fuyin_zhuo_change = new String[] { "132", "133", "134", "135", "136", "137", "138", "139", "140", "141","142", "143", "144","145", "146", "147", "148"};
	
	/**
	 * All 20 vowel codes in grid order, used by the download-all link and by
	 * checkDownloadAllState; positions must match singleFileSizeArray_yuanyin, which is passed
	 * alongside.
	 */
	private String[] arrayDownloadAllYuanyin = new String[] { 
			"101", "102", "103", "104", "105", 
			"106", "107", "108", "109", "110", "111", "112", 
			"113", "114", "115", "116", "117", "118", "119", "120" };
	/**
	 * All 28 consonant codes in grid order, paired by position with singleFileSizeArray_fuyin for
	 * the consonant download-all link.
	 */
	private String[] arrayDownloadAllFuyin = new String[] { 
			"121", "122", "123", "124", "125", 
			"126", "127", "128", "129", "130", "131", 
			"132", "133", "134", "135", "136", "137", "138", "139", 
			"140", "141", "142", "143", "144", 
			"145", "146", "147", "148" };
	
	// 各音标文件的大小
	private int[] singleFileSizeArray_all = new int[] { 1415870, 1269575, 1428367, 1868190, 1449587, 1342277, 904715,
			1080400, 1305046, 1102040, 1206046, 1250902, 1491932, 1089314,
			866609, 1187667, 1184110, 1496389, 1088569, 1077218,
			1033297, 1460013, 1607557, 1431823, 1127798, 1417792, 1336293,
			872415, 1095682, 454862, 297366, 1536503, 1493533, 1358703,
			975804, 953611, 939346, 1194215, 1097795, 1058517, 
			453233, 291499, 940985, 1471921, 764149, 900142,1085518, 1074081 	};
	private int[] singleFileSizeArray_yuanyin_old_more = new int[] { 2393664, 2346648, 1890352, 3016008, 2406392, 2660496, 
			2360744, 1940464, 2695720, 2125024, 2326608, 2498144, 
			2622712, 2412584, 1797216, 2844320, 
			1949584, 1946352, 2090160, 1946384		};
	private int[] singleFileSizeArray_fuyin_old_more = new int[] { 1957552, 1667328, 1806816, 2764616, 2171472, 2893696, 
			2474408, 1844976, 2054256, 
			300120, 250432, 1945000, 1926296, 1629528, 2586992, 2762216, 2567016, 
			3297520, 2719240, 2039168, 341640, 246232, 2506552, 2556080, 2056152, 
			2588040, 1845016, 1756040	};
	private int[] singleFileSizeArray_yuanyin_old = new int[] { 2393664, 2346648, 1890352, 3016008, 2406392, 2660496, 
		2360744, 1940464, 2695720, 2125024, 2326608, 2498144, 
		2622712, 2412584, 1797216, 2844320, 
		1949584, 1946352, 2090160, 1946384		};
	private int[] singleFileSizeArray_fuyin_old = new int[] { 1957552, 1667328, 1806816, 2764616, 2171472, 2893696, 
		2474408, 1844976, 2054256, 
		300120, 250432, 1945000, 1926296, 1629856, 2586992, 2762216, 2567016, 
		3297520, 2719240, 2039168, 341640, 246232, 2506552, 2556080, 2056152, 
		2588040, 1845016, 1756040	};
	/**
	 * Alternative expected byte lengths for the same 20 vowel files; a local file matching one of
	 * these counts as downloaded and sets EXTRA_IS_JIAMI to true for the detail screen.
	 */
	private int[] singleFileSizeArray_yuanyin_jiami = new int[] { 2393664, 2346648, 1890360, 3016008, 2406392, 2660504, 
		2360744, 1940464, 2695744, 2125024, 2326608, 2498144, 
		2622720, 2412584, 1797216, 2844328, 
		1949584, 1946352, 2090160, 1946384		};
	private int[] singleFileSizeArray_fuyin_jiami = new int[] { 1957552, 1667336, 1806816, 2764616, 2171472, 2893712, 
		2474408, 1844984, 2054256, 
		300120, 250432, 1945000, 1926296, 1630008, 2587000, 2762712, 2567016, 
		3297520, 2719240, 2039176, 341640, 246232, 2506552, 2556080, 2056152, 
		2676392, 1845016, 1756048	};
	/**
	 * Expected byte length of each vowel file in grid order; unitFileExist_check compares
	 * File.length() against it, and the same value is the size handed to the download manager.
	 */
	private int[] singleFileSizeArray_yuanyin = new int[] { 2393548, 2346506,1890193, 3015734, 2406294, 2660385, 
		2360621, 1940374, 2695561, 2124911, 2326422, 2498006, 
		2622554, 2412441, 1797081, 2844187, 
		1949434, 1946151, 2089972, 1946212		};
	/**
	 * Expected byte length of each consonant file in grid order (voiceless then voiced), indexed
	 * by the group offset plus position.
	 */
	private int[] singleFileSizeArray_fuyin = new int[] { 1957479, 1667049, 1806657, 2764493, 2171324, 2893377, 
		2474215, 1844894, 2054088, 
		299948,250280, 1944857, 1926154, 1629891, 2586864, 2762596, 2566804, 
		3297349, 2719110, 2038988, 341462, 246090, 2506435, 2555947, 2056028, 
		2675997, 1844850, 1755903	};
	
	/**
	 * Lets the first refreshView skip re-reading clicks and notifying adapters, since initView has
	 * just read the clicks and built the adapters; every later call does both.
	 */
	private boolean isCreate = true;
	
	/**
	 * Group sizes used as prefix sums to turn (gridIndex, position) into a flat index; for example
	 * short-vowel position 2 becomes 5 + 2 = 7.
	 */
	int[] termCount_yuanyin = new int[] { 5, 7, 8};//标记：音标元音个数分段
	int[] termCount_fuyin = new int[] { 11, 17};//标记：音标辅音个数分段

	/**
	 * The layout is inflated with no parent and initView runs immediately, so every view, adapter
	 * and the download manager exist once the constructor returns.
	 */
	public GroupMainMeiView(Activity activity) {
		this.mActivity = activity;
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.activity_group_main_mei, null);
		initView();
	}

	public View getView() {
		return rootView;
	}

	/*--------------------------Activity main部分--------------------------*/
	public void initView() {

		arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mActivity);

		mei_ying_tv = (TextView) rootView.findViewById(R.id.main_mei_ying_tv);
		mei_ying_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 文本下划线
		mei_ying_tv.getPaint().setAntiAlias(true);// 去除文本边缘锯齿
		mei_ying_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivityFromMain(mActivity, null, MeiYingDuibiActivity.class);
			}
		});

		mGridview_yuanyin_chang = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_chang);
		mGridview_yuanyin_duan = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_duan);
		mGridview_yuanyin_shuang = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_shuang);
		mGridview_fuyin_qing = (GridView) rootView.findViewById(R.id.main_grid_view_fuyin_qing);
		mGridview_fuyin_zhuo = (GridView) rootView.findViewById(R.id.main_grid_view_fuyin_zhuo);

		downloadAllYuanyin = (TextView) rootView.findViewById(R.id.main_grid_view_yuanyin_downloadall);
		downloadAllYuanyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without storage permission a dialog offers the permission request and the
				// download is abandoned; unlike clickItem, no tap is saved for later replay.
				if (!CommonUtil.isHavePermissonSd(mActivity)) {
					new BuilderDialog(mActivity) {
						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();
						}
					}.show("提示",
							mActivity.getResources().getString(R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return;
				}
				// When the shared words directory is unset, the saved root is restored and paths
				// rebuilt (with refreshView so grid colors follow), otherwise the directories are
				// initialized; this happens before the download is configured.
				if (Constant.WORDS_DIR_PATH == null) {
					String rootPath = PrefUtil.get_ROOT_PATH(mActivity);
					if (rootPath != null) {
						Constant.WORDS_DIR_PATH = rootPath;
						CommonUtil.setAllPath(mActivity);
						refreshView();
					} else {
						CommonUtil.initDirAndPath(mActivity, false);
					}
				}
				
				// Queues all 20 vowel files with their expected sizes in matching order, remote
				// folder "/mei/" and the local American prefix, then starts the download.
				downloadManager.setValue(mActivity, 
						singleFileSizeArray_yuanyin, 
						arrayDownloadAllYuanyin, 
						"/mei/",
						Constant.STORAGE_PATH_ROOT_PREFIX_MEI,
						"biao_u");
				downloadManager.downloadClick(false);

			}
		});

		downloadAllFuyin = (TextView) rootView.findViewById(R.id.main_grid_view_fuyin_downloadall);
		// Same flow as the vowel link, but queues the 28 consonant codes with
		// singleFileSizeArray_fuyin.
		downloadAllFuyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isHavePermissonSd(mActivity)) {
					new BuilderDialog(mActivity) {
						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();
						}
					}.show("提示",
							mActivity.getResources().getString(R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return;
				}
				if (Constant.WORDS_DIR_PATH == null) {
					String rootPath = PrefUtil.get_ROOT_PATH(mActivity);
					if (rootPath != null) {
						Constant.WORDS_DIR_PATH = rootPath;
						CommonUtil.setAllPath(mActivity);
						refreshView();
					} else {
						CommonUtil.initDirAndPath(mActivity, false);
					}
				}

				downloadManager.setValue(mActivity, 
						singleFileSizeArray_fuyin, 
						arrayDownloadAllFuyin, 
						"/mei/",
						Constant.STORAGE_PATH_ROOT_PREFIX_MEI,
						"biao_u");
				downloadManager.downloadClick(false);
			}
		});

		// The last argument is the grid index used by clickItem, clickLongItem and isClick: 0 to 2
		// select a vowel group, 3 and 4 a consonant group.
		mGridViewAdapter01 = new GridViewAdapter(titles_yuanyin_chang, titles_yuanyin_chang_change, 0);
		mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01);
		// A transparent selector hides the default press highlight; item colors are set in the
		// adapter instead.
		mGridview_yuanyin_chang.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridViewAdapter02 = new GridViewAdapter(titles_yuanyin_duan, titles_yuanyin_duan_change, 1);
		mGridview_yuanyin_duan.setAdapter(mGridViewAdapter02);
		mGridview_yuanyin_duan.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridViewAdapter03 = new GridViewAdapter(titles_yuanyin_shuang, titles_yuanyin_shuang_change, 2);
		mGridview_yuanyin_shuang.setAdapter(mGridViewAdapter03);
		mGridview_yuanyin_shuang.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridViewAdapter04 = new GridViewAdapter(titles_fuyin_qing, titles_fuyin_qing_change, 3);
		mGridview_fuyin_qing.setAdapter(mGridViewAdapter04);
		mGridview_fuyin_qing.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridViewAdapter05 = new GridViewAdapter(titles_fuyin_zhuo, titles_fuyin_zhuo_change, 4);
		mGridview_fuyin_zhuo.setAdapter(mGridViewAdapter05);
		mGridview_fuyin_zhuo.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Assigned after the download-all listeners that use it are installed; those listeners
		// only dereference it when tapped, by which time it exists.
		downloadManager = new DownlaodManager();
		// Once the manager reports files loaded, the grids re-render so newly present files change
		// color, and the download-all links are re-evaluated.
		downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {
			@Override
			public void loadedRefreshView() {
				mGridViewAdapter01.notifyDataSetChanged();
				mGridViewAdapter02.notifyDataSetChanged();
				mGridViewAdapter03.notifyDataSetChanged();
				mGridViewAdapter04.notifyDataSetChanged();
				mGridViewAdapter05.notifyDataSetChanged();
				
				checkDownloadAllState();
			}
		});

		// Must be found before checkShowMoreSoft runs, because that method sets this view's
		// visibility.
		bottom_more_soft_tv = (TextView) rootView.findViewById(R.id.main_bottom_soft_tv);
		bottom_more_soft_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new BuilderDialog(mActivity) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
					}
				}.showKetangBangDialog("关闭");
			}
		});

		// Default menu; checkShowMoreSoft may replace it, and it must run before the adapter is
		// created since the adapter keeps the array it is given.
		titles_menu = titles_menu01;
		checkShowMoreSoft();

		mGridview_menu = (GridView) rootView.findViewById(R.id.main_grid_view_top_menu);
		adapterMenu = new GridViewAdapterMenu(titles_menu);
		mGridview_menu.setAdapter(adapterMenu);
		mGridview_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private TextView bottom_more_soft_tv;

	/**
	 * Three outcomes: feature off keeps the four-item menu with the link hidden; feature on with
	 * the flag set gives the five-item menu with the link hidden; feature on with the flag unset
	 * keeps four items and shows an underlined link.
	 */
	private void checkShowMoreSoft() {
		bottom_more_soft_tv.setVisibility(View.GONE);

		if (CommonUtil.isShowKetangbang(mActivity)) {
			if (PrefUtil.get_IS_CLICK_MORE_SOFT(mActivity)) {
				titles_menu = titles_menu_addbook;
				bottom_more_soft_tv.setVisibility(View.GONE);
			} else {
				titles_menu = titles_menu01;
				bottom_more_soft_tv.setVisibility(View.VISIBLE);
				bottom_more_soft_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 文本下划线
				bottom_more_soft_tv.getPaint().setAntiAlias(true);// 去除文本边缘锯齿
			}
		}
	}

	/**
	 * Request code 10; the result goes to the host activity's permission callback, not to this
	 * class.
	 */
	private void permissionQingqiu() {
		ActivityCompat.requestPermissions(mActivity, PERMISSON, 10);
	}

	/**
	 * Re-reads opened symbols and redraws the grids except on the first call; the download-all
	 * links are re-evaluated on every call.
	 */
	public void refreshView() {
		if (!isCreate) {
			arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mActivity);// 在更新界面时更新这一值

			mGridViewAdapter01.notifyDataSetChanged();
			mGridViewAdapter02.notifyDataSetChanged();
			mGridViewAdapter03.notifyDataSetChanged();
			mGridViewAdapter04.notifyDataSetChanged();
			mGridViewAdapter05.notifyDataSetChanged();
		}
		isCreate = false;
		
		checkDownloadAllState();
	}

	private static final String[] PERMISSON = { "android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * A missing username hides both links; otherwise each link stays visible while at least one of
	 * its files is absent. Only existence is tested here, so a file of unexpected length still
	 * counts as present.
	 */
	private void checkDownloadAllState() {
		if (PrefUtil.getUsername(mActivity) == null) {//未登录用户
			downloadAllYuanyin.setVisibility(View.GONE);
			downloadAllFuyin.setVisibility(View.GONE);
			return;
		}
		
		boolean showYuanyin = false;
		boolean showFuyin = false;
		
		for (int i = 0; i < arrayDownloadAllYuanyin.length; i++) {
			if (!unitFileExist(arrayDownloadAllYuanyin[i])) {
				showYuanyin = true;
				break;
			}
		}
		
		for (int i = 0; i < arrayDownloadAllFuyin.length; i++) {
			if (!unitFileExist(arrayDownloadAllFuyin[i])) {
				showFuyin = true;
				break;
			}
		}
		
		if (showYuanyin) {
			downloadAllYuanyin.setVisibility(View.VISIBLE);
		}else {
			downloadAllYuanyin.setVisibility(View.GONE);
		}
		
		if (showFuyin) {
			downloadAllFuyin.setVisibility(View.VISIBLE);
		}else {
			downloadAllFuyin.setVisibility(View.GONE);
		}
	}

	/**
	 * After confirmation, deletes the symbol's file and the contents of a directory with the same
	 * base name (errors from the latter are ignored), then calls clickItem, which no longer finds
	 * a file and starts a fresh download.
	 */
	public void clickLongItem(final int gridIndex, final int position, final String yinbiao, final String data) {
		new BuilderDialog(mActivity) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				File file = new File(Constant.STORAGE_PATH_ROOT_PREFIX_MEI + data + Constant.FILE_HOUZUI);
				if (file.exists()) {
					file.delete();// 删除本地下载文件
				}
				try {
					String dirName = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + data;
					File dir = new File(dirName);
					if (dir.exists()) {
						CommonUtil.delTempChild(dir);
					}
				} catch (Exception e) {
				}
				clickItem(gridIndex, position, yinbiao, data);
			}
		}.show("提示", mActivity.getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
	}

	/**
	 * Replays the stored tap through clickItem, which checks permission again, and clears it so a
	 * second call does nothing.
	 */
	public void permissionRequestClick() {
		if (tempClickBean != null) {
			clickItem(tempClickBean.getGridIndex(), tempClickBean.getPosition(), tempClickBean.getYinbiao(), tempClickBean.getData());
			tempClickBean = null;
		}
	}

	/**
	 * Resolves a tapped symbol to its flat index, expected sizes and spelling row, then either
	 * downloads its file or opens the detail screen.
	 */
	public void clickItem(int gridIndex, int position, String yinbiao, String data) {
		// Without permission the tap's arguments are kept in tempClickBean before the dialog, so
		// permissionRequestClick can resume it.
		if (!CommonUtil.isHavePermissonSd(mActivity)) {
			tempClickBean = new ClickBean();
			tempClickBean.setGridIndex(gridIndex);
			tempClickBean.setPosition(position);
			tempClickBean.setYinbiao(yinbiao);
			tempClickBean.setData(data);

			new BuilderDialog(mActivity) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					permissionQingqiu();
				}
			}.show("提示", mActivity.getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
			return;
		}
		if (Constant.WORDS_DIR_PATH == null) {
			String rootPath = PrefUtil.get_ROOT_PATH(mActivity);
			if (rootPath != null) {
				Constant.WORDS_DIR_PATH = rootPath;
				CommonUtil.setAllPath(mActivity);
				refreshView();
			} else {
				CommonUtil.initDirAndPath(mActivity, false);
			}
		}
		
		// index addresses the vowel or consonant arrays separately, while clickIndex is the
		// combined index stored as an opened symbol.
		int index = 0;
		int clickIndex = 0;// consonants are stored after the vowels, as isClick compares
		int fileSize = 0;
		int fileSizeJiami = 0;
		String[] zu = null;
		
		// Vowel example: gridIndex 2 (diphthongs), position 1 gives 5 + 7 + 1 = 13 for both index
		// and clickIndex. Consonant example: gridIndex 4, position 3 becomes consonant group 1,
		// index 11 + 3 = 14 and clickIndex 20 + 14 = 34.
		if (gridIndex < 3) {// 元音
			int addIndex = 0;
			for (int k = 0; k < gridIndex; k++) {
				addIndex += termCount_yuanyin[k];
			}

			index = addIndex + position;
			clickIndex = index;
			
			fileSize = singleFileSizeArray_yuanyin[index];
			fileSizeJiami = singleFileSizeArray_yuanyin_jiami[index];
			zu = zu_yuanyin[index];
		} else {// 辅音
			int addIndex = 0;
			gridIndex = gridIndex - 3;
			for (int k = 0; k < gridIndex; k++) {
				addIndex += termCount_fuyin[k];
			}

			index = addIndex + position;
			clickIndex = zu_yuanyin.length + index;
			
			fileSize = singleFileSizeArray_fuyin[index];
			fileSizeJiami = singleFileSizeArray_fuyin_jiami[index];
			zu = zu_fuyin[index];
		}

		// A file matching either expected length counts as downloaded; a file matching neither, or
		// no file, leads to a new download.
		boolean hasExist = unitFileExist_check(fileSize, data);
		boolean hasExistJiami = unitFileExist_check(fileSizeJiami, data);
		
		if (!( hasExist || hasExistJiami)) {//都未下载
			// Downloads just this symbol, with the first expected length as its size.
			downloadManager.setValue(mActivity, 
					new int[] { fileSize }, 
					new String[] { data }, 
					"/mei/",
					Constant.STORAGE_PATH_ROOT_PREFIX_MEI,
					"biao_u");
			downloadManager.downloadClick(false,true);
		} else {// 已下载
			// Recording clickIndex is what later makes isClick color this symbol blue.
			PrefUtil.save_USER_CLICK_YINBIAO(mActivity, clickIndex);
			Bundle bundle = new Bundle();
			bundle.putStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU, zu);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, yinbiao);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, data);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH, Constant.STORAGE_PATH_ROOT_PREFIX_MEI);
			
			// Both checks run in order, so if a file matched both lengths the plain check wins and
			// EXTRA_IS_JIAMI ends up false.
			if (hasExistJiami) {
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
			}
			if (hasExist) {
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
			}
			CommonUtil.gotoActivityFromMain(mActivity, bundle, YinbiaoDetailActivity.class);
		}
	}

	/**
	 * 音标对比的配置内容
	 */
	private Bundle getBundle_duibi() {
		// 对比的两个音标，前后用下划线连接
		String[] duiData_chang = new String[] { "i_ɪ", "ɪ_ɛ", "ɛ_æ", "ʊ_u", "ɑ_ʌ", "æ_ʌ", "ɝ_ə"};
		String[] duiData_duan = new String[] { "ɛ_e", "e_aɪ" };
		String[] duiData_fuyin = new String[] { "p_b", "t_d", "k_ɡ", "f_v", "s_z","θ_ð", "s_θ" };
		String[] duiData_fuyin_more = new String[] { "m_n", "n_ŋ", "l_n", "l_r", "w_v" };
	    List<String> showList = new ArrayList<>();
		Collections.addAll(showList, duiData_chang);
		Collections.addAll(showList, duiData_duan);
		Collections.addAll(showList, duiData_fuyin);
		Collections.addAll(showList, duiData_fuyin_more);
		String[] showArray = showList.toArray(new String[0]);
		String[] duiData_chang_change = new String[] { "101_106", "106_107", "107_108", "112_105", "103_110", "108_110", "102_109"};
		String[] duiData_duan_change = new String[] { "107_113", "113_114" };
		String[] duiData_fuyin_change = new String[] { "121_132", "122_133", "123_134", "124_135", "125_136", "127_138", "125_127" };
		String[] duiData_fuyin_more_change = new String[] { "143_144", "144_145", "146_144", "146_139", "147_135" };
		List<String> dataList = new ArrayList<>();
		Collections.addAll(dataList, duiData_chang_change);
		Collections.addAll(dataList, duiData_duan_change);
		Collections.addAll(dataList, duiData_fuyin_change);
		Collections.addAll(dataList, duiData_fuyin_more_change);
		String[] dataArray = dataList.toArray(new String[0]);
		Bundle bundle = new Bundle();
		// The other menu bundles use 1500 and 4000 for this key; the value is read by the target
		// activity.
		bundle.putInt("termAddValue", 3000);
	    bundle.putString(Constant.EXTRA_TERM_NAME, titles_menu[2]);
	    bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/duibi_mei/");
	    bundle.putString("tongjiStr", "biao_u_dui");
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_SHOW, showArray);
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, dataArray);
		// One expected length per pair, in the order of dataArray; the _JIAMI array gives the
		// alternative length for the same pairs.
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, new int[] {
			617658, 
			443095, 
			484873, 
			430808, 
			459283, 
			444163, 
			515318, 
			538996, 
			463350, 
			526553, 
			493062, 
			525192, 
			557726, 
			613984, 
			498586, 
			487483, 
			579928, 
			532827, 
			502815, 
			550374, 
			616441 });
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI, new int[] {
			617432, 
			443296, 
			485072, 
			431008, 
			459432, 
			444352, 
			515592, 
			539152, 
			463592, 
			526712, 
			493192, 
			525360, 
			557864, 
			614160, 
			498800, 
			487768, 
			580056, 
			533032, 
			502936, 
			550616, 
			616552 });
		return bundle;
	}

	/**
	 * 视频学习的配置内容
	 */
	private Bundle getBundle_video_mei(int termIndex) {
	    // One row of byte lengths per term, but only term 0 exists here (as with srtPathArray
	    // below), so termIndex must be 0; the only caller passes 0.
	    int[][] fileSizeArray = new int[][] {
	    {
	        52476598, 
	        24854779, 
	        48820094, 
	        41064861, 
	        23066810, 
	        17658526, 
	        16165668, 
	        17011428, 
	        23343151, 
	        23430240, 
	        32010670, 
	        12013014, 
	        33888722, 
	        48465830, 
	        38672914, 
	        23660886, 
	        26873422, 
	        24301434, 
	        23840194, 
	        43712250, 
	        56196598, 
	        28212404, 
	        25119695, 
	        21463474, 
	        29613134, 
	        28610043, 
	        49122094, 
	        31782230, 
	        65616090, 
	        24025066, 
	        32575266, 
	        32314086, 
	        90914294, 
	        80219076, 
	        51391042, 
	        30946527, 
	        37226427, 
	        30460690, 
	        16612902, 
	        34779526, 
	        34611478, 
	        65997142, 
	        48347054, 
	        14328699, 
	        79246530, 
	        68112166, 
	        37177550, 
	        62431974, 
	        42801034, 
	        54713122, 
	        40023870, 
	        48488294, 
	        32270118, 
	        25638825	        
		}
	    };
	    
	    Bundle bundle = new Bundle();
	    bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
	    bundle.putInt("termAddValue", 4000);

	    bundle.putString(Constant.EXTRA_TERM_NAME, "视频学习");
	    bundle.putString("tongjiStr", "biao_u_video");
	    // Both the local directory and the remote path are fixed to term 0.
	    bundle.putString(Constant.EXTRA_STORE_PATH_DIR, Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI + "0");
	    bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/video_mei/term0/");
	    bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, this.mActivity.getResources().getIntArray(R.array.termCountArray_video_mei));
	    String[] nameArray_target = this.mActivity.getResources().getStringArray(R.array.unitNameArray_yinbiao_video_mei);
	    bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, nameArray_target);
	    // File names unit0 to unit53 are generated from the row length, so names and sizes always
	    // stay aligned by position.
	    String[] fileNames = new String[fileSizeArray[termIndex].length];
	    for (int i = 0; i < fileSizeArray[termIndex].length; i++) {
	      fileNames[i] = "unit" + i;
	    }
	    bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, fileNames);
	    bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, fileSizeArray[termIndex]);

	    String[] srtPathArray = new String[] { "file:///android_asset/srt/unit_video_mei_srt" };
	    // Under this key an asset URL string is stored here, while getBundle_txt_yinbiaojichu
	    // stores an int resource id under the same key.
	    bundle.putString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, srtPathArray[termIndex]);
	    return bundle;
	}

	/**
	 * After confirmation, computes the expected size with the same group mapping as clickItem and
	 * calls downloadClick(true) into the STORAGE_PATH_ROOT_PREFIX_X_SPEAK folder with remote path
	 * "/"; the existing file is not deleted first.
	 */
	public void clickLongItem(final int gridIndex, final int position, final String data) {
		new BuilderDialog(mActivity) {
			@Override
			public void positiveDo(Dialog dialog) {
				int index = 0;
				int fileSize = 0;
				if (gridIndex < 3) {// 元音
					int addIndex = 0;
					for (int k = 0; k < gridIndex; k++) {
						addIndex += termCount_yuanyin[k];
					}

					index = addIndex + position;
					
					fileSize = singleFileSizeArray_yuanyin[index];
				} else {// 辅音
					int addIndex = 0;
					int fuyinGridIndex = gridIndex - 3;
					for (int k = 0; k < fuyinGridIndex; k++) {
						addIndex += termCount_fuyin[k];
					}

					index = addIndex + position;
					
					fileSize = singleFileSizeArray_fuyin[index];
				}
				
				downloadManager.setValue(mActivity, 
						new int[] { fileSize }, 
						new String[] { data }, 
						"/",
						Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK,
						"biao_u");
				downloadManager.downloadClick(true);
			}
		}.show("提示", "确定要重新下载该音标对应的文件吗？", "重新下载", "取消", false);
	}

	/**
	 * Uses the combined scheme from clickItem: for example gridIndex 3, position 0 gives 20 + 0 +
	 * 0 = 20. A linear scan of arrayClick suffices since the list is read from preferences as a
	 * plain array.
	 */
	public boolean isClick(int gridIndex, int position) {
		int index = 0;
		if (gridIndex < 3) {// 元音
			int addIndex = 0;
			for (int k = 0; k < gridIndex; k++) {
				addIndex += termCount_yuanyin[k];
			}

			index = addIndex + position;
		} else {// 辅音
			int addIndex = 0;
			gridIndex = gridIndex - 3;
			for (int k = 0; k < gridIndex; k++) {
				addIndex += termCount_fuyin[k];
			}

			index = zu_yuanyin.length + addIndex + position;
		}
		for (int i = 0; i < arrayClick.length; i++) {
			if (index == arrayClick[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Menu positions map to fixed screens: 0 basics, 1 letter sounds, 2 symbol comparison, 3
	 * video, 4 the extra item, which stores false for its flag before showing its dialog.
	 */
	public void clickItem_menu(final int position, final String title) {
		if (position == 0) {
			Bundle bundle = getBundle_txt_yinbiaojichu(title);
			CommonUtil.gotoActivityFromMain(mActivity, bundle, ExamExplainUnitActivity.class);
		} else if (position == 1) {// 字母发音
			Bundle bundle = new Bundle();
			bundle.putString(Constant.EXTRA_UNIT_NAME, title);
			CommonUtil.gotoActivityFromMain(mActivity, bundle, GroupZimuActivity.class);
		} else if (position == 2) {
			Bundle bundle = getBundle_duibi();
			CommonUtil.gotoActivityFromMain(mActivity, bundle, UnitDuibiActivity.class);
		} else if (position == 3) {// 视频学习
			Bundle bundle = getBundle_video_mei(0);
			CommonUtil.gotoActivityFromMain(mActivity, bundle, UnitVideoActivity.class);
		} else if (position == 4) {
			PrefUtil.save_IS_CLICK_MORE_SOFT(mActivity, false);

			new BuilderDialog(mActivity) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("关闭");
		}
	}

	/**
	 * 音标基础知识的所有配置内容
	 */
	private Bundle getBundle_txt_yinbiaojichu(String termName) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, 0);
		bundle.putInt("termAddValue", 1500);
		bundle.putString(Constant.EXTRA_TERM_NAME, termName);
		String[] nameArray_target = mActivity.getResources().getStringArray(R.array.unitNameArray_yinbiao_jichu_mei);
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, nameArray_target);
		bundle.putInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, R.raw.yinbiao_jichu_mei00);
		return bundle;
	}

	/**
	 *  检查本地文件是否存在
	 */
	public boolean unitFileExist(String data) {
		String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + data + Constant.FILE_HOUZUI;
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 *  检查本地文件是否存在且大小一致
	 */
	public boolean unitFileExist_check(int fileSize, String data) {
		String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + data + Constant.FILE_HOUZUI;
		File file = new File(filePath);
		return file.exists() && file.length() == fileSize;
	}
	
	static class ViewHolderMenu {
		TextView titleTv;
		ImageView imageIv;
		ImageView newPointIv;
	}

	/**
	 * getItem and getItemId return placeholders because clicks are wired directly onto each cell
	 * rather than through the grid's item listener.
	 */
	class GridViewAdapterMenu extends BaseAdapter {
		private String[] titles;

		public GridViewAdapterMenu(String[] titles) {
			this.titles = titles;
		}

		@Override
		public int getCount() {
			if (titles == null) {
				return 0;
			} else {
				return titles.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderMenu holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_group_main_menu, parent, false);

				holder = new ViewHolderMenu();
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_group_main_menu_tv);
				holder.imageIv = (ImageView) convertView.findViewById(R.id.item_group_main_menu_iv);
				holder.newPointIv = (ImageView) convertView.findViewById(R.id.item_group_main_menu_newpoint);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMenu) convertView.getTag();
			}

			holder.titleTv.setText(titles[position]);
			// 菜单图标资源按顺序连续排列
			holder.imageIv.setImageResource(R.drawable.menu_ying_01 + position);

			holder.newPointIv.setVisibility(View.GONE);
			// The dot is tied to the same flag that adds the fifth item, so it appears exactly
			// when that item is shown.
			if (position == 4) {
				if (PrefUtil.get_IS_CLICK_MORE_SOFT(mActivity)) {
					holder.newPointIv.setVisibility(View.VISIBLE);
				}
			}

			// The listener is set on every bind, so a recycled cell always reports its current
			// position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem_menu(position, titles[position]);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleTv;
		ImageView rowRghtIv;
	}

	/**
	 * Binds one symbol group: titles_show supplies the visible symbols and titles_data the file
	 * codes, and gridIndex tells clickItem and isClick which group offset to use.
	 */
	class GridViewAdapter extends BaseAdapter {
		private String[] titles_show;
		private int gridIndex;
		private String[] titles_data;

		public GridViewAdapter(String[] titles_show, String[] titles_data, int gridIndex) {
			super();
			this.titles_show = titles_show;
			this.titles_data = titles_data;
			this.gridIndex = gridIndex;
		}

		@Override
		public int getCount() {
			if (titles_show == null) {
				return 0;
			} else {
				return titles_show.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_group_main_new, parent, false);

				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_group_main_tv);
				holder.rowRghtIv = (ImageView) convertView.findViewById(R.id.item_right_row);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTv.setText(titles_show[position]);
			// Grey means no local file, blue means present and already opened, black means present
			// but never opened.
			if(unitFileExist(titles_data[position])) {
				if (isClick(gridIndex,position)) {// 已经点击过
					holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.normal_blue_color));
				}else {
					holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.black_text_color));
				}
			}else {
				holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.about_grey));
			}
			
			holder.rowRghtIv.setVisibility(View.VISIBLE);
			// The arrow is hidden on positions 4, 9, 14 and so on, the last cell of each run of
			// five.
			if ((position + 1) % 5 == 0) {
				holder.rowRghtIv.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(gridIndex,position, titles_show[position], titles_data[position]);
				}
			});
			
			// Returning true consumes the long press, so the normal click handler does not also
			// fire.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					clickLongItem(gridIndex, position, titles_show[position], titles_data[position]);
					return true;
				}
			});

			return convertView;
		}
	}
	
	/*--------------------------Activity destroy部分--------------------------*/
	protected void onDestroy() {
		if (downloadManager != null) {
			downloadManager.closeDb();
		}
	}
}
