/*
 * Builds the British phonetic-symbol home screen: a top menu grid and five symbol grids (long,
 * short and diphthong vowels, then voiceless and voiced consonants), each filled by a
 * GridViewAdapter tagged with grid index 0 to 4. A cell's grid index and position become a flat
 * index through termCount_yuanyin or termCount_fuyin, and that index picks the cell's expected
 * file sizes and spelling groups. Tapping a cell opens YinbiaoDetailActivity when the unit file on
 * storage has an expected size; otherwise it hands a single download to DownlaodManager, whose
 * callback redraws the grids. Without the storage permission, the tap is parked in tempClickBean
 * and replayed by permissionRequestClick once the host Activity is granted it. refreshView reloads
 * the click record and redraws, and onDestroy closes the download manager's database.
 */
package com.privetia.englishyinbiao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 主界面（音标）
 */
public class GroupMainView {
	/**
	 * Cast to Activity for navigation and for the permission request, so the caller must pass an
	 * Activity.
	 */
	private Context mContext;
	private View rootView;
	private GridView mGridview_menu;
	private GridViewAdapterMenu adapterMenu;
    private TextView bottom_more_soft_tv;
	
	  /**
	   * Points at titles_menu01 or titles_menu_addbook, as chosen by checkShowMoreSoft; only the
	   * second has a fifth entry, so menu position 4 exists only in that case.
	   */
	  private String[] titles_menu;
	    private String[] titles_menu01 = { "基础知识","字母发音","音标对比", "视频学习"};
	    private String[] titles_menu_addbook = { "基础知识","字母发音", "音标对比","视频学习","教材英语" };
	private GridView mGridview_yuanyin_chang;
	private GridView mGridview_yuanyin_duan;
	private GridView mGridview_yuanyin_shuang;
	private GridView mGridview_fuyin_qing;
	private GridView mGridview_fuyin_zhuo;
	
	private GridViewAdapter mGridViewAdapter01;
	private GridViewAdapter mGridViewAdapter02;
	private GridViewAdapter mGridViewAdapter03;
	private GridViewAdapter mGridViewAdapter04;
	private GridViewAdapter mGridViewAdapter05;
    private TextView mei_ying_tv;
    
    private TextView downloadAllYuanyin;
    private TextView downloadAllFuyin;
    
    private DownlaodManager downloadManager;
    /**
     * Flat indices of the symbols the user has opened, loaded from preferences; vowels use 0 to 19
     * and consonants use 20 to 47.
     */
    private int[] arrayClick;
  
    /**
     * Holds the last tap that was blocked by the missing storage permission, until
     * permissionRequestClick replays and clears it.
     */
    private ClickBean tempClickBean;
    
    private int currentBookVersion;
	
	/**
	 * Symbols shown in the five grids; each position pairs with the same position in the matching
	 * _change array, which names the unit file.
	 */
	private String[] titles_yuanyin_chang = { "iː",	"ɜː",	"ɑː",	"ɔː",	"uː" };
	private String[] titles_yuanyin_duan = { "ɪ", "e", "æ","ə","ʌ","ɒ","ʊ" };
	private String[] titles_yuanyin_shuang = { "eɪ", "aɪ", "ɔɪ","əʊ","aʊ","ɪə","eə","ʊə" };
	private String[] titles_fuyin_qing = {  "p","t","k","f",
		    "s","ʃ","θ","h",
		    "tʃ", "ts", "tr" };
	private String[] titles_fuyin_zhuo = {
		"b","d","\u0261","v","z",
	    "ʒ","ð","r",
	    "dʒ", "dz", "dr",
	    "m","n","ŋ","l",
	    "w","j"};
	
	
	/**
	 * Spelling groups, one row per vowel in flat order (long, short, diphthong), so the row count
	 * of 20 must match the vowel total; for example row 7 is the short-vowel grid's third cell and
	 * holds only "a".
	 */
	private String[][] zu_yuanyin=
    {
    		{"e","ee","ea","ei","ie","i","eo",},
    		{"er","ear","ir","ur","or",},
    		{"a","ar","au","ear","er","al"},
    		{"a","al","ar","aw","au","or","ough","our","ore"},
    		{"o","oo","ou","u","oe","ui","ew"},
    		{"i","a","u","e","y","ui"},
    		{"e","ea","a"},
    		{"a"},
    		{"a","o", "u", "ar", "er", "or", "ur", "ou"},
    		{"o", "u", "ou","oo"},
    		{"o", "a", "ow"},
    		{"o", "oo","oul","u"},
    		{"a", "ai", "ay", "ei", "ey"},
    		{"i", "y", "uy"},
    		{"oi", "oy"},
    		{"o", "oa", "oe", "ow", "ou"},
    		{"ou", "ow"},
    		{"ea", "ear", "eer", "ere"},
    		{"air", "are", "ear", "ere", "eir"},
    		{"oor", "our", "ure"}	
    };
	
	/**
	 * Spelling groups for the 28 consonants, indexed by the consonant flat index (voiceless 0 to
	 * 10, then voiced 11 to 27).
	 */
	private String[][] zu_fuyin=
    {
    		{"p-", "-p", "-p-"},
    		{"t-", "-t", "-t-", "-ed"},
    		{"k-", "-k", "c-", "ch", "ck", "qu"},
    		{"f-", "-f", "ff", "ph", "gh"},
    		{"s-", "-ss",  "-s", "-s-", "c"},
    		{"sh", "s", "-ss-", "-sc-", "-c-", "-t-", "sch-", "ch"},
    		{"th-", "-th", "-th-"},
    		{"h-", "wh-", "-h-"},
    		{"ch-", "-ch",  "tch", "-t-"},
    		{"-ts"},
    		{"tr"},
    		{"b-", "-b", "-b-"},
    		{"d-", "-d", "-d-", "-ed"},
    		{"g-", "-g", "-g-"},
    		{"v-", "-v", "f"},
    		{"z", "s", "-s", "-ss-"},
    		{"-s-", "-z-", "-si-", "g"},
    		{"th-", "-th", "-th-"},
    		{"r", "-rr-", "rh-", "wr-",},
    		{"j", "g", "dg", "d"},
    		{"-ds"},
    		{"dr"},
    		{"m-", "-m", "-m-"},
    		{"n-", "-n", "-n-"},
    		{"-ng", "n"},
    		{"l-", "-l", "-l-", "ll"},
    		{"w", "wh", "-u-"},
    		{"y-", "i"}
    		
    		
    };
	
	
	/**
	 * Unit file codes run in one sequence across the grids: vowels 01 to 20, voiceless consonants
	 * 21 to 31, and voiced consonants 32 to 48.
	 */
	private String[] titles_yuanyin_chang_change = { "01","02","03","04","05",};
	private String[] titles_yuanyin_duan_change = { "06","07","08","09","10","11","12", };
	private String[] titles_yuanyin_shuang_change = { "13","14","15","16","17","18","19","20" };
	private String[] titles_fuyin_qing_change = {  "21","22","23","24",
		    "25","26","27","28",
		    "29", "30", "31" };
	private String[] titles_fuyin_zhuo_change = {
		"32","33","34","35","36","37","38",
	    "39","40",
	    "41", "42", "43",
	    "44","45","46","47",
	    "48"};
	
	/**
	 * Every vowel code and every consonant code, used by the two download-all buttons and by
	 * checkDownloadAllState to see whether any unit is missing.
	 */
	private String[] arrayDownloadAllYuanyin={"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20"};
	private String[] arrayDownloadAllFuyin={"21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40","41","42","43","44","45","46","47","48"};
	//历史版本
	private int[] singleFileSizeArray_yuanyin_old_more = {1416408,1268232,1425520,1868416,1449808,1343296,897256,1078128,1305136,1102528,1206424,1251384,1490248,1085752,865624,1178104,1182888,1492576,1087920,1075456};
	private int[] singleFileSizeArray_fuyin_old_more = {1031992,1457064,1606288,1431664,1109976,1418224,1336512,872544,1093736,455104,297568,1535152,1493176,1357552,975976,954376,939616,1194392,1097960,1056472,453456,291696,941128,1472072,764280,900488,1085632,1074256};
	
	private int[] singleFileSizeArray_yuanyin_old = {1416408,1268232,1425520,1868416,1449808,1343296,897304,1078128,1305136,1102528,1206424,1251384,1490248,1085752,865624,1178104,1182888,1492576,1087920,1075456};
	private int[] singleFileSizeArray_fuyin_old = {1031992,1457064,1606288,1431664,1109976,1418224,1336512,872544,1093736,455104,297568,1535152,1493176,1357552,975976,954376,939616,1194392,1097960,1056472,453456,291696,942288,1472072,764280,900616,1085632,1074256};
	//历史版本
	
	//加密文件
	private int[] singleFileSizeArray_yuanyin_jiami = {1402472,1268232,1425512,1868424,1449816,1343304,897264,1078128,1305168,1102536,1206424,1251400,1490256,1085760,865624,1178112,1182888,1492576,1087920,1075456};
	/**
	 * Expected byte lengths of the encrypted form of each consonant unit; the vowel array just
	 * above is indexed the same way, and a file of either this size or the plain size counts as
	 * present.
	 */
	private int[] singleFileSizeArray_fuyin_jiami = {1031992,1457072,1606288,1431664,1109984,1418232,1336512,872568,1093736,455104,297568,1535152,1492672,1357560,975984,954392,939624,1194400,1097960,1055976,453456,291696,941136,1472072,764280,963736,1085632,1074264};
	//加密文件

	private int[] singleFileSizeArray_yuanyin = {1402826,1268064,1425336,1868161,1449662,1342976,897175,1078031,1305441,1102395,1206306,1251254,1490088,1085604,865493,1177931,1182742,1492345,1087673,1075297};
	/**
	 * Expected byte lengths of the plain form of each consonant unit, indexed by consonant flat
	 * index; this size is also handed to the download manager.
	 */
	private int[] singleFileSizeArray_fuyin = {1031904,1456780,1606130,1431522,1109842,1417875,1336319,872455,1093539,454913,297414,1535013,1492518,1357432,975836,954271,939694,1194240,1097825,1055789,453277,291559,941021,1471949,764172,963659,1085554,1074123};
	
    /**
     * True only until the first refreshView call, which then skips reloading the click record that
     * initView has just read.
     */
    private boolean isCreate = true;
    /**
     * Group sizes of the three vowel grids; summing the entries before a grid gives its offset, so
     * grid 2 position 1 ("aɪ") is 5 + 7 + 1 = 13, which matches code "14".
     */
    int[] termCount_yuanyin=
		{
			5,
			7,
			8
		};
/**
 * Group sizes of the two consonant grids (11 voiceless, 17 voiced). The consonant grids are
 * numbered 3 and 4, so the index starts again at 0 for consonants. For example, grid 4, position 2
 * gives 11 + 2 = 13 in the consonant arrays, and 20 + 13 = 33 in the click record.
 */
int[] termCount_fuyin=
		{
			11,
			17
		};
    
	/**
	 * Inflates the layout without a parent and wires every view at once; the host attaches the
	 * view from getView.
	 */
	public GroupMainView(Context context) {
		mContext = context;
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_group_main_ying, null);
		initView();
	}

	public View getView() {
		return rootView;
	}
	
	/**
	 * On later calls it reloads the click record and redraws all five grids so newly opened
	 * symbols turn blue; checkDownloadAllState runs on every call.
	 */
	public void refreshView() {
		if (isCreate == false) {
			arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mContext);
			mGridViewAdapter01.notifyDataSetChanged();
			mGridViewAdapter02.notifyDataSetChanged();
			mGridViewAdapter03.notifyDataSetChanged();
			mGridViewAdapter04.notifyDataSetChanged();
			mGridViewAdapter05.notifyDataSetChanged();
			checkDownloadAllState();
		}
		isCreate = false;
		checkDownloadAllState();
	}

	/**
	 * The click record is read first because the adapters colour their cells from it as soon as
	 * they are attached.
	 */
	public void initView() {
    	arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mContext);
		mGridview_yuanyin_chang = (GridView) rootView
				.findViewById(R.id.main_grid_view_yuanyin_chang);
		mGridview_yuanyin_duan = (GridView) rootView
				.findViewById(R.id.main_grid_view_yuanyin_duan);
		mGridview_yuanyin_shuang = (GridView) rootView
				.findViewById(R.id.main_grid_view_yuanyin_shuang);
		mGridview_fuyin_qing = (GridView) rootView
				.findViewById(R.id.main_grid_view_fuyin_qing);
		mGridview_fuyin_zhuo = (GridView) rootView
				.findViewById(R.id.main_grid_view_fuyin_zhuo);
		
		downloadAllYuanyin = (TextView) rootView
				.findViewById(R.id.main_grid_view_yuanyin_downloadall);
		// The click handler uses downloadManager, which is only assigned further down; this works
		// because clicks can only arrive after initView returns.
		downloadAllYuanyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommonUtil.isHavePermissonSd(mContext) == false) {
					new BuilderDialog(mContext) {
						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();//去申请读写权限
						}
					}.show(
							"提示",
							mContext.getResources().getString(
									R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return ;
				}

				// When the words path is unset, it is restored from the saved root path and all
				// paths are rebuilt, or the directories are created; the same steps run in
				// clickItem.
				if (Constant.WORDS_DIR_PATH == null) {
					String rootDir = PrefUtil.get_ROOT_PATH(mContext);
					if (rootDir != null) {
						Constant.WORDS_DIR_PATH = rootDir;
						CommonUtil.setAllPath(mContext);
						refreshView();//去刷新显示
					} else {
						CommonUtil.initDirAndPath(mContext, false);
					}
				}

				// Queues all 20 vowel units at once, passing the full plain-size array in the same
				// order as the code array.
				downloadManager.setValue(mContext,singleFileSizeArray_yuanyin,
						arrayDownloadAllYuanyin, "/", Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");//分别传入参数
				downloadManager.downloadClick(false);
			}
		});
		
		downloadAllFuyin = (TextView) rootView
				.findViewById(R.id.main_grid_view_fuyin_downloadall);
		downloadAllFuyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommonUtil.isHavePermissonSd(mContext) == false) {
					new BuilderDialog(mContext) {
						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();//去申请读写权限
						}
					}.show(
							"提示",
							mContext.getResources().getString(
									R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return ;
				}

				if (Constant.WORDS_DIR_PATH == null) {
					String rootDir = PrefUtil.get_ROOT_PATH(mContext);
					if (rootDir != null) {
						Constant.WORDS_DIR_PATH = rootDir;
						CommonUtil.setAllPath(mContext);
						refreshView();//去刷新显示
					} else {
						CommonUtil.initDirAndPath(mContext, false);
					}
				}

				downloadManager.setValue(mContext,singleFileSizeArray_fuyin,
						arrayDownloadAllFuyin, "/", Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");//分别传入参数
				downloadManager.downloadClick(false);
			}
		});

		// Grid indices 0 to 4 must stay in this order, because clickItem, isClick and
		// isShouldUpdate pick the vowel or consonant arrays by index < 3 and add group offsets
		// from it.
		mGridViewAdapter01 = new GridViewAdapter(titles_yuanyin_chang,titles_yuanyin_chang_change, 0);
		mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01);
		mGridview_yuanyin_chang.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAdapter02 = new GridViewAdapter(titles_yuanyin_duan,titles_yuanyin_duan_change, 1);
		mGridview_yuanyin_duan.setAdapter(mGridViewAdapter02);
		mGridview_yuanyin_duan.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAdapter03 = new GridViewAdapter(titles_yuanyin_shuang,titles_yuanyin_shuang_change, 2);
		mGridview_yuanyin_shuang.setAdapter(mGridViewAdapter03);
		mGridview_yuanyin_shuang.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAdapter04 = new GridViewAdapter(titles_fuyin_qing,titles_fuyin_qing_change, 3);
		mGridview_fuyin_qing.setAdapter(mGridViewAdapter04);
		mGridview_fuyin_qing.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridViewAdapter05 = new GridViewAdapter(titles_fuyin_zhuo,titles_fuyin_zhuo_change, 4);
		mGridview_fuyin_zhuo.setAdapter(mGridViewAdapter05);
		mGridview_fuyin_zhuo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mei_ying_tv = (TextView) rootView.findViewById(R.id.main_mei_ying_tv);
		mei_ying_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线   
		mei_ying_tv.getPaint().setAntiAlias(true);//抗锯齿   
		mei_ying_tv.setOnClickListener(new View.OnClickListener() {//去学习美式英音
			
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivityFromMain((Activity)mContext, null, MeiYingDuibiActivity.class);//去新的界面
			}
		});
		
		downloadManager = new DownlaodManager();
		// After a download finishes, the grids are redrawn so finished units turn from grey to
		// black, and the download-all buttons are rechecked.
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
        bottom_more_soft_tv = (TextView)rootView.findViewById(R.id.main_bottom_soft_tv);
		bottom_more_soft_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
					}
				}.showKetangBangDialog("关闭");
			}
		});
        
        // bottom_more_soft_tv must be found before checkShowMoreSoft runs, and titles_menu must be
        // final before the menu adapter captures it.
        titles_menu = titles_menu01;
        checkShowMoreSoft();
		mGridview_menu = (GridView) rootView.findViewById(R.id.main_grid_view_top_menu);
		adapterMenu = new GridViewAdapterMenu(titles_menu);
		mGridview_menu.setAdapter(adapterMenu);
		mGridview_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 顶部菜单按钮的适配器
	 *
	 */
	class GridViewAdapterMenu extends BaseAdapter {
		private String[] titles;

		public GridViewAdapterMenu(String[] titles) {
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return (titles == null ? 0 : titles.length);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Listeners are reset on every bind because recycled rows keep their old ones, and the
		 * handler captures this row's position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderMenu viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolderMenu) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_group_main_menu, parent, false);
				viewHolder = new ViewHolderMenu();
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_group_main_menu_tv);
				viewHolder.imageIv=(ImageView)convertView.findViewById(R.id.item_group_main_menu_iv);
				viewHolder.newPointIv=(ImageView)convertView.findViewById(R.id.item_group_main_menu_newpoint);
				convertView.setTag(viewHolder);
			}
			viewHolder.titleTv.setText(titles[position]);
			viewHolder.newPointIv.setVisibility(View.GONE);
			// The new-point badge is shown only on the fifth entry, and only while the preference
			// flag is still set.
			if(position==4){
				if(PrefUtil.get_IS_CLICK_MORE_SOFT(mContext)){
					viewHolder.newPointIv.setVisibility(View.VISIBLE);
				}
			}
			switch (position) {
			case 0:
				viewHolder.imageIv.setImageResource(R.drawable.menu_ying_01);
				break;
			case 1:
				viewHolder.imageIv.setImageResource(R.drawable.menu_ying_02);
				break;
			case 2:
				viewHolder.imageIv.setImageResource(R.drawable.menu_ying_03);
				break;
			case 3:
				viewHolder.imageIv.setImageResource(R.drawable.menu_ying_04);
				break;
			case 4:
				viewHolder.imageIv.setImageResource(R.drawable.menu_ying_05);
				break;
				
			}

			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem_menu(position, titles[position]);
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolderMenu {
		TextView titleTv;
		ImageView imageIv;
		ImageView newPointIv;
	}
	
	/**
	 * By default the five-item menu is not used, so the four-item titles stay in place; the fifth
	 * item appears only when isShowKetangbang allows it and the flag is set. If the flag is clear,
	 * the underlined bottom link is shown instead.
	 */
	private void checkShowMoreSoft() {
		bottom_more_soft_tv.setVisibility(View.GONE);
		if(CommonUtil.isShowKetangbang(mContext)){
			if(PrefUtil.get_IS_CLICK_MORE_SOFT(mContext)){
				titles_menu = titles_menu_addbook;
				bottom_more_soft_tv.setVisibility(View.GONE);
			}else{
				titles_menu = titles_menu01;
				bottom_more_soft_tv.setVisibility(View.VISIBLE);
				bottom_more_soft_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				bottom_more_soft_tv.getPaint().setAntiAlias(true);// 抗锯齿
			}
		}
	}
	
	/**
	 * 检测下载全部按钮的显示
	 */
	private void checkDownloadAllState() {
		// With no saved username, both download-all buttons are hidden whatever is on disk.
		if(PrefUtil.getUsername(mContext)==null){
			downloadAllYuanyin.setVisibility(View.GONE);
			downloadAllFuyin.setVisibility(View.GONE);
			return;
		}
		
		boolean isShowYuanyin=false;
		// One missing vowel unit is enough to show the vowel button; the loop stops at the first
		// one.
		for(int i=0;i<arrayDownloadAllYuanyin.length;i++){
			String unitName=arrayDownloadAllYuanyin[i];
			if(unitFileExist(unitName)==false){
				isShowYuanyin=true;
				break;
			}
		}
		boolean isShowFuyin=false;
		for(int i=0;i<arrayDownloadAllFuyin.length;i++){
			String unitName=arrayDownloadAllFuyin[i];
			if(unitFileExist(unitName)==false){
				isShowFuyin=true;
				break;
			}
		}
		
		if(isShowYuanyin){
			downloadAllYuanyin.setVisibility(View.VISIBLE);
		}else{
			downloadAllYuanyin.setVisibility(View.GONE);
		}
		
		if(isShowFuyin){
			downloadAllFuyin.setVisibility(View.VISIBLE);
		}else{
			downloadAllFuyin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reports whether the file on disk matches an earlier release size, using the same flat index
	 * as clickItem.
	 */
	private boolean isShouldUpdate(int gridTpe, int position, String data) {
		int singleZimuIndex=0;
		if (gridTpe<3) {
			for (int k = 0; k < gridTpe; k++) {
				singleZimuIndex += termCount_yuanyin[k];
			}
		}else {
			int i=gridTpe-3;
			for (int k = 0; k < i; k++) {
				singleZimuIndex += termCount_fuyin[k];
			}
		}
		int dataIndex=singleZimuIndex+position;
		int fileLengthSizeOld1=0;
		int fileLengthSizeOld2=0;
		int fileLengthSizeJiami=0;
		if (gridTpe<3) {
			fileLengthSizeJiami=singleFileSizeArray_yuanyin_jiami[dataIndex];
			fileLengthSizeOld1=singleFileSizeArray_yuanyin_old[dataIndex];
			fileLengthSizeOld2=singleFileSizeArray_yuanyin_old_more[dataIndex];
		}else{
			fileLengthSizeJiami=singleFileSizeArray_fuyin_jiami[dataIndex];
			fileLengthSizeOld1=singleFileSizeArray_fuyin_old[dataIndex];
			fileLengthSizeOld2=singleFileSizeArray_fuyin_old_more[dataIndex];
			
		}
		// When the encrypted size equals both old sizes, no earlier release can be told apart from
		// the current one, so nothing is reported.
		if (fileLengthSizeJiami==fileLengthSizeOld1&&fileLengthSizeJiami==fileLengthSizeOld2) {
			return false;
		}
		
		
		String path = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data
				+ Constant.FILE_HOUZUI;
		File file = new File(path);
		if (file.exists()) {
			// If the first old size equals the encrypted size, that size cannot mark an old file,
			// so only the second old size counts.
			if (fileLengthSizeJiami==fileLengthSizeOld1) {
				
				if (file.length() == fileLengthSizeOld2) {
					return true;
				}
				return false;
			}else {
				
				if (file.length() == fileLengthSizeOld1//过期版本
						|| file.length() == fileLengthSizeOld2) {//过期版本
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 长按删除文件并重新下载
	 * @param gridIndex
	 * @param position
	 * @param yinbiao
	 * @param data
	 */
	public void clickLongItem(final int gridIndex,final int position,final String yinbiao, final String data) {
		// After the user confirms, the unit file is deleted and the unit folder is emptied, and
		// clickItem then finds no file and starts a new download.
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				String path = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data
						+ Constant.FILE_HOUZUI;
				File file = new File(path);
				if (file.exists()) {
					file.delete();//先删除数据文件
				}
				// Any failure while clearing the folder is ignored, so the re-download still
				// starts.
				try {
    				String unitDir=Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK
    						+ data;
					File dirFile=new File(unitDir);
					if (dirFile.exists()) {
						CommonUtil.delTempChild(dirFile);//删除单元文件夹下的内容

					}

				} catch (Exception e) {
				}
				clickItem(gridIndex,position, yinbiao, data);
			}
		}.show("提示", mContext.getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
	}

	/**
	 * 获取读写权限后，在Activity中回调
	 */
	public void permissionRequestClick() {
		// Replays the blocked tap only once, because it then clears tempClickBean.
		if (tempClickBean != null) {
			clickItem(tempClickBean.getGridIndex(),tempClickBean.getPosition(), tempClickBean.getYinbiao(), tempClickBean.getData());
			tempClickBean = null;
		}
	}
	
	/**
	 * 点击事件
	 * @param gridIndex
	 * @param position
	 * @param yinbiao
	 * @param data
	 */
	private void clickItem(final int gridIndex,final int position,final String yinbiao, final String data) {
		// The tap is saved before the dialog so that it can be replayed after the permission is
		// granted.
		if (CommonUtil.isHavePermissonSd(mContext) == false) {
			tempClickBean=new ClickBean();
			tempClickBean.setGridIndex(gridIndex);
			tempClickBean.setPosition(position);
			tempClickBean.setYinbiao(yinbiao);
			tempClickBean.setData(data);
			
			
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					permissionQingqiu();//去申请读写权限
				}
			}.show(
					"提示",
					mContext.getResources().getString(
							R.string.get_write_permission_tip),
					"去授权", "取消", false);
			return ;
		}

		if (Constant.WORDS_DIR_PATH == null) {
			String rootDir = PrefUtil.get_ROOT_PATH(mContext);
			if (rootDir != null) {
				Constant.WORDS_DIR_PATH = rootDir;
				CommonUtil.setAllPath(mContext);
				refreshView();
			} else {
				CommonUtil.initDirAndPath(mContext, false);
			}
		}
		
		int current_size = 0;
		int current_size_jiami = 0;
		String[] wordZu=null;
		
		int singleZimuIndex=0;
    	
		// Vowel offset example: grid 1, position 2 gives 5 + 2 = 7, which selects the size entries
		// and the spelling row 7. Consonants restart at 0 (see termCount_fuyin).
		if (gridIndex < 3) {
			for (int k = 0; k < gridIndex; k++) {
				singleZimuIndex += termCount_yuanyin[k];
			}
			int dataIndex=singleZimuIndex+position;
			current_size = singleFileSizeArray_yuanyin[dataIndex];//原始文件大小
			current_size_jiami = singleFileSizeArray_yuanyin_jiami[dataIndex];//加密后的大小
			wordZu=zu_yuanyin[dataIndex];
		}else {
			int i=gridIndex-3;
			for (int k = 0; k < i; k++) {
				singleZimuIndex += termCount_fuyin[k];
			}
			int dataIndex=singleZimuIndex+position;
			current_size = singleFileSizeArray_fuyin[dataIndex];//原始文件大小
			current_size_jiami = singleFileSizeArray_fuyin_jiami[dataIndex];//加密后的大小
			wordZu=zu_fuyin[dataIndex];
			
		}
		

		// A file counts as present only if its length is exactly the plain or the encrypted size,
		// so a partial file or one of another size leads to a new download.
		boolean isExistFile_noEncryption = unitFileExist_check(current_size, data);//检测非加密文件是否存在
		boolean isExistFile_encryption = unitFileExist_check(current_size_jiami, data);//检测加密文件是否存在

		// The download receives only the plain size for this one unit.
		if (!(isExistFile_noEncryption||isExistFile_encryption)) {//都不存在去下载
			downloadManager.setValue(mContext,new int[] { current_size },
					 new String[] { data }, "/", Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");
			downloadManager.downloadClick(false,true);
		} else {//有一个存在
			// Stores the flat index, consonants after the vowels, so isClick colours the cell blue.
			PrefUtil.save_USER_CLICK_YINBIAO(mContext, (gridIndex < 3 ? 0 : zu_yuanyin.length) + singleZimuIndex+position);
			
			Bundle bundle = new Bundle();
			bundle.putStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU, wordZu);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, yinbiao);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, data);
			// If both checks matched, the plain-file check runs second and its false overrides the
			// true set here.
			if(isExistFile_encryption){
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
			}
			
			if (isExistFile_noEncryption) {
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
			}
			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle,YinbiaoDetailActivity.class);
		}
		
		
	

	}

	/**
	 * 请求获取读写权限（回调在Activity中）
	 */
	private void permissionQingqiu() {
		// The result goes to the Activity's onRequestPermissionsResult with request code 10.
		ActivityCompat
				.requestPermissions((Activity) mContext,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						10);
	}

	/**
	 * 音标网格的适配器
	 */

	class GridViewAdapter extends BaseAdapter {
		private String[] titles_show;
		private String[] titles_data;
		private int gridIndex;

		public GridViewAdapter(String[] titles_show,String[] titles_data,int gridIndex) {
			this.titles_show = titles_show;
			this.titles_data = titles_data;
			this.gridIndex =gridIndex;
		}

		@Override
		public int getCount() {
			return (titles_show == null ? 0 : titles_show.length);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_group_main_new, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.item_group_main_tv);
				viewHolder.rowRghtIv=(ImageView) convertView.findViewById(R.id.item_right_row);
				
				convertView.setTag(viewHolder);

			}
			viewHolder.titleTv.setText(titles_show[position]);
			viewHolder.rowRghtIv.setVisibility(View.VISIBLE);
			// The row arrow is hidden on every fifth cell (positions 4, 9, 14), which are treated
			// as the last cell in a row.
			if((position+1)%5==0){
				viewHolder.rowRghtIv.setVisibility(View.GONE);
			}
			// A cell is grey when its file is missing, blue when it is present and has been
			// opened, and black otherwise.
			if (unitFileExist(titles_data[position])) {
				if (isClick(gridIndex,position)) {
					viewHolder.titleTv.setTextColor(mContext.getResources().getColor(R.color.normal_blue_color));
				}else{
					viewHolder.titleTv.setTextColor(mContext.getResources().getColor(R.color.black_text_color));
				}
			}else{
				viewHolder.titleTv.setTextColor(mContext.getResources().getColor(R.color.about_grey));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(gridIndex,position, titles_show[position],titles_data[position]);
				}
			});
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

	static class ViewHolder {
		TextView titleTv;
		ImageView rowRghtIv;
	}
	
	/**
	 * 判断单个单元的音标是否被点击过
	 * @param gridIndex
	 * @param position
	 * @return
	 */
	public boolean isClick(int gridIndex,int position) {
		int singleZimuIndex=0;
		if (gridIndex<3) {
			for (int k = 0; k < gridIndex; k++) {
				singleZimuIndex += termCount_yuanyin[k];
			}
		}else {
			int i=gridIndex-3;
			for (int k = 0; k < i; k++) {
				singleZimuIndex += termCount_fuyin[k];
			}
		}
		// Builds the same flat index that clickItem saves; for example, grid 3 position 0 ("p") is
		// 20 + 0 + 0 = 20. A linear scan over arrayClick is enough for at most 48 entries.
		int dataIndex=(gridIndex < 3 ? 0 : zu_yuanyin.length)+singleZimuIndex+position;
		for (int i = 0; i < arrayClick.length; i++) {
			if (dataIndex == arrayClick[i]) {
				return true;
			}
		}
		
		
		return false;
	}
	/**
	 * 点击跳转
	 * @param position
	 * @param title
	 */
	public void clickItem_menu(int position,String title) {
		 // Positions follow the menu titles: basics, letter sounds, comparison, video, and the
		 // optional fifth entry.
		 if (position==0) {
				Bundle bundle_txt_yinbiaojichu = getBundle_txt_yinbiaojichu(title);
				CommonUtil.gotoActivityFromMain((Activity)mContext, bundle_txt_yinbiaojichu, ExamExplainUnitActivity.class);
		}else if (position==1) {
			Bundle bundle=new Bundle();
			bundle.putString(Constant.EXTRA_UNIT_NAME, title);
			CommonUtil.gotoActivityFromMain((Activity)mContext, bundle,GroupZimuActivity.class);
		}else if (position == 2) {
			Bundle bundle_duibi = getBundle_duibi();
			CommonUtil.gotoActivityFromMain((Activity)mContext, bundle_duibi,UnitDuibiActivity.class);
		}else if (position == 3) {
			Bundle bundle_video_ying = getBundle_video_ying(0);
			CommonUtil.gotoActivityFromMain((Activity)mContext, bundle_video_ying,UnitVideoActivity.class);
		} else if (position==4) {
			PrefUtil.save_IS_CLICK_MORE_SOFT(mContext, false);
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("关闭");
		}
	}
	
	/**
	 * 基础知识
	 * @param termName
	 * @return
	 */
	private Bundle getBundle_txt_yinbiaojichu(String termName) {

		// Reading starts at term 0, with the unit names from resources and the first raw text
		// resource.
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, 0);
		bundle.putInt("termAddValue", 1100);
		bundle.putString(Constant.EXTRA_TERM_NAME, termName);
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mContext.getResources().getStringArray(
						R.array.unitNameArray_yinbiao_jichu));
		bundle.putInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID,
				R.raw.yinbiao_jichu00);
		
		return bundle;
	}
	
	
	/**
	 * 视频学习
	 * @param termIndex 大分类的序号
	 * @return
	 */
	private Bundle getBundle_video_ying(int termIndex) {
		// Each array has only one row, and srtPathArray has one entry, so termIndex 0 is the only
		// valid value.
		int[][] singleVideoSizeArrayOld_ying_jiami={{3553928,3601720,1256280,1569944,3239496,1249728,1184864,1556328,6945808,1579120,
				3227160,1351784,3006984,1797040,1592376,1979080,3041392,1631528,3298360,3888904,3995416,
				3899504,3809120,3653680,3479872,3165648,2755768,5526664,2741152,2855480,2160264,2115304,
				4606344,1319736,3129064,3125136,3423384,3685624,3824192,1978112,6250288,6066744,3583336,
				1588392}};
		int[][] singleVideoSizeArray_ying={{3553923,3601719,1256278,1569942,3239492,1249726,1184863,1556320,6945800,1579113,
				3227154,1351783,3006982,1797033,1592372,1979076,3041390,1631520,3298355,3888903,3995415,
				3899496,3809118,3653673,3479871,3165647,2755760,5526657,2741144,2855476,2160256,2115297,
				4606337,1319734,3129061,3125135,3423377,3685623,3824189,1978105,6250286,6066736,3583329,
				1588384,}};
		
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bundle.putInt("termAddValue", 2000);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles_menu_addbook[3]);
		bundle.putString("tongjiStr", "biao_e_video");
		bundle.putString(Constant.EXTRA_STORE_PATH_DIR, Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING+"0");
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/video_ying/term0/");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY,
				mContext.getResources().getIntArray(
						R.array.termCountArray_video_ying));//各大分类的单元数
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mContext.getResources().getStringArray(
						R.array.unitNameArray_yinbiao_video_ying));//各大分类的单元名
		// The unit names are unit0 to unit43, one for each of the 44 size entries.
		String[] data=new String[singleVideoSizeArray_ying[termIndex].length];
		for (int i = 0; i < singleVideoSizeArray_ying[termIndex].length; i++) {
			data[i]="unit"+i;
		}
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, data);//数据名
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY,
				singleVideoSizeArray_ying[termIndex]);//各单元的文件大小
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI,
				singleVideoSizeArrayOld_ying_jiami[termIndex]);//各单元加密后的文件大小
		
		String[] srtPathArray={"file:///android_asset/srt/unit_video_ying_srt",};
		
		bundle.putString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, srtPathArray[termIndex]);
		
		return  bundle;
	}
	
	/**
	 * 音标对比
	 * @return
	 */
	private Bundle getBundle_duibi() {

		// Display pairs and data pairs match by index; each data name joins two unit codes, so
		// "iː_ɪ" becomes "01_06" and "p_b" becomes "21_32". The 25 pairs match the 25 entries in
		// each size array below.
		String[] titles_show = {"iː_ɪ","ɪ_e","e_æ","æ_ɑː","ɒ_ɔː","ʊ_uː","æ_ʌ","ɑː_ʌ","ɜː_ə","e_eɪ","ɑː_aɪ","əʊ_aʊ","əʊ_ɔː",
				"p_b",
				"t_d",
				"k_g",
				"f_v",
				"s_z",
				"θ_ð",
				"s_θ",
	           "m_n",
	           "n_ŋ",
	           "l_n",
	           "l_r",
	           "w_v"};
		String[] titles_data = {"01_06", "06_07" ,"07_08" ,
        		"08_03",        	"11_04",          	"12_05",           	"08_10",
        		"03_10",
        		"02_09",
        		"07_13",
        		"03_14",
        	    "16_17",
        	    "16_04",
        	    "21_32",
        	    "22_33",
        	    "23_34",
        	    "24_35",
        	    "25_36",
        	    "27_38",
        	    "25_27",
        	    "43_44",
        	    "44_45",
        	    "46_44",
        	    "46_39",
        	    "47_35"
        	    };
		
		Bundle bundle = new Bundle();
		bundle.putInt("termAddValue", 1300);
		// Index 2 is the comparison title in both menu arrays.
		bundle.putString(Constant.EXTRA_TERM_NAME, titles_menu[2]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/duibi/");
		bundle.putString("tongjiStr", "biao_e_dui");
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_SHOW, titles_show);
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, titles_data);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY,
				new int[]{684622,569163,567367,668207,623673,606364,694798,584576,619736,565441,688319,632267,601157,546811,537477,563288,597729,602360,570030,549780,680685,569511,552528,826803,721886});
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI,
				new int[]{684576,569328,567560,668464,623864,606568,694976,584776,619992,565592,688552,632496,601320,546976,537608,563448,597872,602528,570240,550064,680808,569712,552656,827040,722000});

		return bundle;
	}
	
	/**
	 * 判断单元的文件是否存在
	 * @param data
	 * @return
	 */
	public boolean unitFileExist(String data) {
		// Checks only that the file exists, with any length; the grid colours use this check,
		// while taps use the size check.
		String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK+data+Constant.FILE_HOUZUI;
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * 检测文件是否存在且为指定的大小
	 * @param fileLengthSize
	 * @param data
	 * @return
	 */
	public boolean unitFileExist_check(int fileLengthSize, String data) {
		String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data
				+ Constant.FILE_HOUZUI;
		File file = new File(filePath);
		if (file.exists()) {

			// File.length returns a long, and the int size is widened before the comparison.
			if (file.length() == fileLengthSize) {//判断是否为现有版本
				return true;
			}
		}

		return false;
	}
	/**
	 * Closes the download manager's database; call it when the host is destroyed.
	 */
	public void onDestroy(){
		if (downloadManager!=null) {
			downloadManager.closeDb();
		}
	}

}
