/*
 * Holds app-wide strings. These are the mutable static paths filled at runtime by CommonUtil
 * (WORDS_DIR_PATH and the per-section prefixes derived from it), the server base URL, the ".mp4"
 * file extension, and the Intent extra keys passed between activities.
 */
package com.privetia.englishyinbiao.common;

public class Constant {
    /**
     * Base URL that DownlaodManager puts in front of each download path; it is not assigned in
     * this class.
     */
    public static String URL_IP;
    /**
     * Root storage folder ending in "/", set by CommonUtil.initDirAndPath. setAllPath derives
     * every prefix below from it.
     */
    public static String WORDS_DIR_PATH;
    public static String STORAGE_PATH_ROOT_PREFIX_X_SPEAK;
    public static String STORAGE_PATH_ROOT_PREFIX_MEI;
    public static String STORAGE_PATH_ROOT_PREFIX_DUIBI;
    public static String STORAGE_PATH_ROOT_PREFIX_VIDEO_YING;
    public static String STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI;
    /**
     * Appended to every file name that is downloaded, checked or played.
     */
    public static final String FILE_HOUZUI = ".mp4";

    /**
     * The sender and the receiver both look up these keys, so renaming one breaks the transfer.
     * For example, UnitVideoActivity reads EXTRA_FILE_SIZE_ARRAY as an int array.
     */
    public static final String EXTRA_DUIBI_LIST_DATA = "duibi_list_data";
    public static final String EXTRA_DUIBI_LIST_SHOW = "duibi_list_show";
    public static final String EXTRA_FILE_SIZE_ARRAY = "file_size_array";
    public static final String EXTRA_FILE_SIZE_ARRAY_JIAMI = "file_size_array_jiami";
    public static final String EXTRA_IS_JIAMI = "is_jiami";
    public static final String EXTRA_STORE_PATH_DIR = "store_path_dir";
    public static final String EXTRA_TERM_COUNT_ARRAY = "term_count_array";
    public static final String EXTRA_TERM_INDEX = "term_index";
    public static final String EXTRA_TERM_NAME = "term_name";
    public static final String EXTRA_UNIT_NAME = "unit_name";
    public static final String EXTRA_UNIT_NAME_ARRAY = "unit_name_array";
    public static final String EXTRA_URL_PATH_TERM = "url_path_term";
    public static final String EXTRA_WORD_TXT_FIRST_RAW_ID = "word_txt_first_raw_id";
    public static final String EXTRA_YINBIAO_DETAIL_WORD_ZU = "yinbiao_detail_word_zu";
    public static final String EXTRA_YINBIAO_DETAIL_YINBIAO_DATA = "yinbiao_detail_yinbiao_data";
    public static final String EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW = "yinbiao_detail_yinbiao_show";
    public static final String EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH = "yinbiao_detail_yinbiao_storage_path";
}
