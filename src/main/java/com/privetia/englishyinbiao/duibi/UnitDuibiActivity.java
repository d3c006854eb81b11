/*
 * Shows a grid of paired comparison items whose labels, storage keys and expected file sizes
 * arrive as intent extras, and manages the local audio files behind them. Each cell's icon and
 * text colour depend on two things: whether its file exists under
 * Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, and whether its position is in the stored click list.
 * Tapping a cell downloads the file when its length matches neither expected size, and otherwise
 * opens YinbiaoDuibiDetailActivity. A long press deletes one item's files and re-runs the tap
 * path, the top-bar button deletes every item's files on a worker thread, and the download-all
 * button hands the whole list to DownlaodManager. Downloads and deletions both end by refreshing
 * the adapter and re-checking whether any file is still missing.
 */
package com.privetia.englishyinbiao.duibi;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.HomeGroupActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.book.DownlaodManager;
import com.privetia.englishyinbiao.common.BuilderDialog;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;

import java.io.File;

public class UnitDuibiActivity extends BaseActivity {
    /**
     * Storage keys of every item, in the same order as titles_yuanyin_chang and both size arrays.
     * The download-all and delete-all paths also take their item list from here.
     */
    private String[] arrayDownloadAllYuanyin;

    private GridView mGridview_yuanyin_chang;
    private GridViewAdapter mGridViewAdapter01;
    private TextView downloadAllYuanyin;
    private DownlaodManager downloadManager;
    /**
     * Expected byte length of each item's file, indexed by grid position. A file counts as
     * complete only if its length equals this entry or the same entry of
     * singleFileSizeArray_yuanyin_jiami.
     */
    private int[] singleFileSizeArray_yuanyin;
    private int[] singleFileSizeArray_yuanyin_jiami;
    private String urlPathTerm;

    private String[] titles_yuanyin_chang;

    /**
     * Passed unchanged to every DownlaodManager.setValue call.
     */
    private String tongjiStr;

    /**
     * True until the first onResume, so the resume right after onCreate skips reloading
     * arrayClick, which initView has just read.
     */
    private boolean isCreate = true;
    /**
     * Grid positions the user has opened, as read from PrefUtil; isClick scans it linearly.
     */
    private int[] arrayClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_duibi);

        initView();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(!isCreate){
            arrayClick = PrefUtil.get_USER_CLICK_DUIBI_INDEX_ARRAY(this);
            mGridViewAdapter01.notifyDataSetChanged();
        }
        isCreate = false;

        // Runs on every resume, including the first, so files downloaded or deleted on other
        // screens are reflected in the button's visibility.
        checkDownloadAllState();
    }


    public void initView(){
        arrayClick = PrefUtil.get_USER_CLICK_DUIBI_INDEX_ARRAY(this);

        // All arrays come from the launching intent, so the activity relies on being started with
        // this bundle filled in.
        Bundle bundle = getIntent().getExtras();
        titles_yuanyin_chang = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_SHOW);
        arrayDownloadAllYuanyin = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_DATA);
        singleFileSizeArray_yuanyin = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
        singleFileSizeArray_yuanyin_jiami = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI);
        urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
        tongjiStr = bundle.getString("tongjiStr");

        mGridview_yuanyin_chang = (GridView) findViewById(R.id.unit_duibi_gridview);
        downloadAllYuanyin = (TextView) findViewById(R.id.unit_download_all);
        downloadAllYuanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission nothing is downloaded. The dialog's positive button
                // requests permissions with request code 10, and only on API 23 and above, where
                // requestPermissions exists.
                if(!CommonUtil.isHavePermissonSd(UnitDuibiActivity.this.mContext)){
                    BuilderDialog builderDialog = new BuilderDialog(UnitDuibiActivity.this.mContext){
                        @Override
                        public void positiveDo(Dialog dialog) {
                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= 23) {
                                UnitDuibiActivity.this.requestPermissions(HomeGroupActivity.BASIC_PERMISSIONS, 10);
                            }
                        }
                    };
                    builderDialog.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
                    return;
                }

                // When the shared root path has not been set yet, it is restored from preferences
                // before any file path is built; the same steps come before each tap in clickItem.
                if(Constant.WORDS_DIR_PATH == null){
                    String path = PrefUtil.get_ROOT_PATH(mContext);
                    if(path != null){
                        Constant.WORDS_DIR_PATH = path;
                        CommonUtil.setAllPath(mContext);
                        setClickResumePath();
                        mGridViewAdapter01.notifyDataSetChanged();
                    }else{
                        initOriginViewAndData(false);
                    }
                }

                // The full key list and size list are passed, so the manager receives every item
                // at once. clickItem instead wraps a single entry in one-element arrays.
                downloadManager.setValue(mContext, singleFileSizeArray_yuanyin, arrayDownloadAllYuanyin, urlPathTerm, Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, tongjiStr);
                downloadManager.downloadClick(false);
            }
        });

        mGridViewAdapter01 = new GridViewAdapter(titles_yuanyin_chang, arrayDownloadAllYuanyin, 0);
        mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01);
        // 使得该控件解除焦点选中
        mGridview_yuanyin_chang.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Created inside initView, so it exists before any click listener can fire. Its callback
        // refreshes the cells and the download-all button once a download finishes.
        downloadManager = new DownlaodManager();
        downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {
            @Override
            public void loadedRefreshView() {
                mGridViewAdapter01.notifyDataSetChanged();
                checkDownloadAllState();
            }
        });

        setTopbarTitle("相似音标对比");


        /********************** 右边删除文件按钮 ****************************/
        ImageView imageView = (ImageView) findViewById(R.id.topbar_right_iv);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_delete_file);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile();
            }
        });
    }

    /**
     * 检测下载全部按钮是否可见
     */
    private void checkDownloadAllState(){
        // With no stored username the button is hidden outright, without checking any files.
        if(PrefUtil.getUsername(this)== null){
            downloadAllYuanyin.setVisibility(View.GONE);
            return;
        }

        boolean isShow = false;
        // Stops at the first missing file. For keys {a, b, c} where only b is absent, the loop
        // breaks at index 1 and the button shows; if all three exist it is hidden. Only existence
        // is checked, not size.
        for(int i = 0; i < arrayDownloadAllYuanyin.length; i++){
            boolean isExist = unitFileExist(arrayDownloadAllYuanyin[i]);
            if(!isExist){
                isShow = true;
                break;
            }
        }
        if(isShow){
            downloadAllYuanyin.setVisibility(View.VISIBLE);
        }else{
            downloadAllYuanyin.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on a cell after the same permission and root-path checks as the download-all
     * button. The item counts as present only when its file length equals one of the two expected
     * sizes for that position.
     */
    public void clickItem(int gridIndex, int position, String title, String data) {
        if(!CommonUtil.isHavePermissonSd(mContext)){
            BuilderDialog builderDialog = new BuilderDialog(mContext){
                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= 23) {
                        UnitDuibiActivity.this.requestPermissions(HomeGroupActivity.BASIC_PERMISSIONS, 10);
                    }
                }
            };
            builderDialog.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
            return;
        }

        if(Constant.WORDS_DIR_PATH == null){
            String path = PrefUtil.get_ROOT_PATH(this);
            if(path != null){
                Constant.WORDS_DIR_PATH = path;
                CommonUtil.setAllPath(this);
                setClickResumePath();
                mGridViewAdapter01.notifyDataSetChanged();
            }else{
                initOriginViewAndData(false);
            }
        }

        // Both checks read the same path and differ only in the size they compare against.
        // Example: expected sizes 5000 and 5200 with a 3000-byte file on disk make both false, so
        // the item is downloaded again.
        boolean isRealExist = unitFileExist_check(singleFileSizeArray_yuanyin[position], data);
        boolean isRealExistJiami = unitFileExist_check(singleFileSizeArray_yuanyin_jiami[position], data);
        // A missing or wrong-sized file triggers a one-item download and the tap ends there. The
        // user must tap again after the download completes to open the detail screen.
        if(!isRealExist && !isRealExistJiami){
            downloadManager.setValue(this, new int[]{singleFileSizeArray_yuanyin[position]}, new String[]{data}, urlPathTerm, Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, tongjiStr);
            downloadManager.downloadClick(false);
            return;
        }else{
            // 存储当前课程已经点击的音标，确保在显示的时候始终保持在点击过的状态
            PrefUtil.save_USER_CLICK_DUIBI_INDEX_ARRAY(UnitDuibiActivity.this, position);
            Bundle bundle = new Bundle();
            bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, title);
            bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, data);
            // The plain check is applied second, so when both sizes match the flag ends up false.
            if(isRealExistJiami){
                bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
            }
            if(isRealExist){
                bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
            }
            gotoActivity(bundle, YinbiaoDuibiDetailActivity.class, false);
        }

    }



    /**
     * Asks for confirmation, then removes the item's file and the contents of the directory named
     * after its key, and re-enters clickItem. Since the file is now gone, that call starts a fresh
     * download for this one position.
     */
    public void clickLongItem(int gridIndex, int position, String title, String data) {
        BuilderDialog builderDialog = new BuilderDialog(mContext){
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                String audioCachePath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data + Constant.FILE_HOUZUI;
                File file = new File(audioCachePath);
                if(file.exists()){
                    file.delete();
                }
                // Errors while clearing the directory are swallowed so the re-download still runs.
                try {
                    String fengziAudioDirPath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data;
                    File dir = new File(fengziAudioDirPath);
                    if(dir.exists()){
                        CommonUtil.delTempChild(dir);
                    }
                } catch (Exception e) {
                }
                UnitDuibiActivity.this.clickItem(gridIndex, position, title, data);
            }
        };
        builderDialog.show("提示", getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
    }

    /**
     * Tests membership in arrayClick by position only; gridIndex plays no part in this check.
     */
    public boolean isClick(int gridIndex, int position){
        for(int i = 0; i < arrayClick.length; i++){
            if(position == arrayClick[i]){
                return true;
            }
        }
        return false;
    }


    /**
     * Existence-only test used for cell styling and the download-all check. A file of any length
     * counts as present here, even one that clickItem would reject on size.
     */
    public boolean unitFileExist(String data){
        String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data + Constant.FILE_HOUZUI;

        boolean isRealExist = false;
        File tempFile = new File(path);
        if(tempFile.exists()){
            isRealExist = true;
        }

        return isRealExist;
    }

    /**
     * Requires an exact size match: a 1024-byte file passes only when size is 1024.
     */
    public boolean unitFileExist_check(int size, String data){
        String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data + Constant.FILE_HOUZUI;

        boolean isRealExist = false;
        File tempFile = new File(path);
        if(tempFile.exists()){
            if(tempFile.length() == size){
                isRealExist = true;
            }
        }

        return isRealExist;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database held by the download manager; the check guards the case where
        // initView never assigned the field.
        if(downloadManager != null){
            downloadManager.closeDb();
        }
    }


    /**
     * Caches a cell's views in the item view's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        public TextView titleTv_left;
        public TextView titleTv_right;
        public ImageView duibiIv;
    }

    /**
     * Supplies one cell per entry of titles_show and pairs it with the titles_data entry at the
     * same index. Clicks are bound to each cell view rather than through a GridView item listener.
     */
    class GridViewAdapter extends BaseAdapter{
        private String[] titles_show;
        private String[] titles_data;
        private int gridIndex;

        public GridViewAdapter(String[] titles_show, String[] titles_data, int gridIndex) {
            super();
            this.titles_show = titles_show;
            this.titles_data = titles_data;
            this.gridIndex = gridIndex;
        }

        @Override
        public int getCount() {
            // A missing label array yields an empty grid.
            if(titles_show == null){
                return 0;
            }
            return titles_show.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_unit_duibi, parent, false);
                holder = new ViewHolder();

                holder.titleTv_left = (TextView) convertView.findViewById(R.id.item_unit_textview_left);
                holder.titleTv_right = (TextView) convertView.findViewById(R.id.item_unit_textview_right);
                holder.duibiIv = (ImageView) convertView.findViewById(R.id.item_unit_duibi_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each label must hold two halves joined by an underscore so that arr[1] exists; for
            // example, a label "a_b" shows a on the left and b on the right.
            String[] arr = titles_show[position].split("_");
            holder.titleTv_left.setText(arr[0]);
            holder.titleTv_right.setText(arr[1]);

            // Reset to the default icon first, because a recycled view keeps the icon of whatever
            // item it showed before. The text colour is likewise set on every branch below.
            holder.duibiIv.setImageResource(R.drawable.ic_duibi_zuoyou);


            boolean isExist = UnitDuibiActivity.this.unitFileExist(titles_data[position]);
            // Three states: a missing file is grey with the default icon, a present but unopened
            // item is black, and a present and opened item is blue.
            if(isExist){
                holder.duibiIv.setImageResource(R.drawable.ic_duibi_black);
                if(UnitDuibiActivity.this.isClick(gridIndex, position)){
                    holder.duibiIv.setImageResource(R.drawable.ic_duibi_blue);

                    holder.titleTv_left.setTextColor(getResources().getColor(R.color.normal_blue_color));
                    holder.titleTv_right.setTextColor(getResources().getColor(R.color.normal_blue_color));
                }else{
                    holder.titleTv_left.setTextColor(getResources().getColor(R.color.black_text_color));
                    holder.titleTv_right.setTextColor(getResources().getColor(R.color.black_text_color));
                }
            }else{
                holder.titleTv_left.setTextColor(getResources().getColor(R.color.about_grey));
                holder.titleTv_right.setTextColor(getResources().getColor(R.color.about_grey));
            }

            // Listeners are replaced on every bind so a recycled view reports the position it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(gridIndex, position, titles_show[position], titles_data[position]);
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


    /**
     * Two nested confirmations guard deletion, and only the second starts the work. It shows a
     * progress dialog, deletes on a new thread, then posts message 2 back to exportHandler.
     */
    public void deleteFile(){
        BuilderDialog builderDialog = new BuilderDialog(mContext){
            @Override
            public void positiveDo(Dialog dlg) {
                dlg.cancel();

                BuilderDialog dia = new BuilderDialog(UnitDuibiActivity.this.mContext){
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        UnitDuibiActivity.this.showProgressDialog("文件删除中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UnitDuibiActivity.this.deleteFileTerm();
                                UnitDuibiActivity.this.exportHandler.sendEmptyMessage(2);
                            }
                        }).start();
                    }
                };
                dia.show("警告！！！", "确定删除吗？", "确定删除", "取消", false);


            }
        };
        builderDialog.show("警告！！！", "已下载的课程文件，可以通过点击该按钮，进行删除。确定要继续执行删除操作吗？ 【注】文件删除后不可恢复，以后若要再次使用，需要重新花费学币下载。", "确定删除", "取消", false);
    }

    /**
     * Runs off the UI thread. For each key it deletes the key's file and clears the directory
     * named by the key, continuing past any exception so one failure does not stop the rest.
     */
    public void deleteFileTerm(){
        for(int i = 0; i < arrayDownloadAllYuanyin.length; i++){
            String audioCachePath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + arrayDownloadAllYuanyin[i] + Constant.FILE_HOUZUI;
            File file = new File(audioCachePath);
            if(file.exists()){
                file.delete();
            }

            try {
                String fengziAudioDirPath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + arrayDownloadAllYuanyin[i];
                File dir = new File(fengziAudioDirPath);
                if(dir.exists()){
                    CommonUtil.delTempChild(dir);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Created as a field on the UI thread, so messages sent from the delete worker are handled
     * there and may safely update views.
     */
    Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 2 marks a completed deletion: it hides the progress dialog, shows a
                // confirmation, and restyles the cells and the download-all button.
                case 2:
                    UnitDuibiActivity.this.stopProgressDialog();
                    UnitDuibiActivity.this.showToast("删除成功");
                    mGridViewAdapter01.notifyDataSetChanged();
                    checkDownloadAllState();
                    break;

                default:
                    break;
            }
        }
    };

}
