/*
 * Keeps the app's persisted settings, flags and counters in one private SharedPreferences file,
 * exposed as static get and save pairs keyed by the string constants. Each accessor first calls
 * getInstance, which opens the file once and caches it in the static preferences field, so callers
 * need no setup beyond passing a Context. Getters fall back to a per-key default when nothing is
 * stored, and each save uses commit, which writes synchronously and blocks the caller until the
 * write finishes. A few keys hold structured data: underscore-joined id lists, a size index mapped
 * to a text size, and per-index keys built by appending a number.
 */
package com.privetia.englishyinbiao.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    /**
     * Shared cache of the opened file; null until the first getInstance call, then reused by every
     * accessor. Reading it directly is only valid after some accessor or getInstance has run.
     */
    public static SharedPreferences preferences;

    /**
     * Name of the preferences file; changing it points every accessor at a different, initially
     * empty file, so each getter would return its default.
     */
    private static String PREF = "pref";

    /**
     * The string values of these public constants are the stored keys, so renaming a constant is
     * harmless, but changing its string makes earlier saved values unreachable. This one holds an
     * int that reads as 0 when unset.
     */
    public static String YINBIAO_VERSION = "yinbiao_version";

    /**
     * Only read in this class, defaulting to true; no save method here writes it.
     */
    public static String IS_FIRST_USE = "is_first_use_app";

    /**
     * Counter key for save_CREATE_INTO_TWICE; it can be incremented in place or overwritten with
     * an absolute value.
     */
    public static String CREATE_INTO_TWICE = "createtwice";

    public static String DOWNLOAD_COUNT_BOOK_RJB = "downloadcount_word_book";

    public static String DOWNLOAD_COUNT_OTHER = "downloadcount_other";

    /**
     * Only a getter exists here; it defaults to true.
     */
    public static String IS_PRE_START_APP = "start_app09";

    /**
     * Holds the base server address string; get_URL_IP_USE supplies a built-in default when unset.
     */
    public static String URL_IP_USE = "url_ip_use02";

    public static String TEST_TEMP = "wexinvalue";

    public static String IS_NIGHT = "night_day";

    public static String PLAY_TEXT_SIZE = "textsize";

    public static String PLAY_TEXT_FONT_STYLE = "textFontStyle";

    public static String PLAY_STYLE = "playStyle";

    public static String PLAY_STOP_TIME = "playStopTime";

    public static String SHOW_STYLE_WORD = "show_style_word";

    public static String IS_CLICK_MORE_SOFT = "icclickmoresoft";

    public static String SRT_SHOW = "srt_show";

    public static String ROOT_PATH = "root_path";

    public static String IS_SHOW_SRT_GOOGLE_PLAY = "srt_show_google_play";

    public static String IS_SHOW_NEW_SHOWSTYLE_TIP_IV = "show_new_showstyle_tip";

    /**
     * Defaults to true until save_IS_FIRST_START_APP stores false.
     */
    public static String IS_FIRST_START_APP = "start_app15";

    public static String IS_FIRST_OPEN_PLAY_BOOK_X_RJB = "firstopenplay_xrjb";

    public static String PRACTICE_OPERATE = "practice_operate";

    public static String POINT_SPEND_FAILED = "pointsSpendFailed";

    public static String UNIQUE_STR = "unique_str";

    public static String PAY_FAILED_CHANNEL = "failedChannel";

    public static String PAY_FAILED_ORDERNUMBER = "failedOrderNumber";

    public static String PAY_FAILED_MONEY = "failedMoney";

    /**
     * Holds ids joined with underscores, for example "5_9_12"; written by save_USER_CLICK_YINBIAO
     * and parsed by get_USER_CLICK_YINBIAO.
     */
    public static String USER_CLICK_YINBIAO_INDEX_ARRAY = "click_yinbiao_array";

    /**
     * Same underscore-joined format as the key above, but kept separate, so the two lists never
     * mix.
     */
    public static String USER_CLICK_DUIBI_INDEX_ARRAY = "click_duibi_array";

    public static String IS_SHOW_REMOVE_NEW_WORD_TIP = "isShowRemoveWordTip";

    public static String IS_SHOW_YINSI_SHENGMING = "yinsi_shengming";

    public static String YINBIAO_VERSION_CHANGE_TIP = "yinbiao_change_version";

    public static String IS_SHOW_NEW_KETANGBANG = "ketangbang";

    public static String IS_CONTROL_CHANGE_CLICK_SHOW = "control_show_tip";

    // 退出提示框这个 月中 按过 多少次了
    public static String CLICK_EXIT_DIALOG_MONTH = "click_exit_dialog";

    // 退出提示时 是否已经点击过这个 联系客服了
    public static String IS_CLICK_FEEDBACK_DIALOG = "ic_click_feedback";

    public static String IS_SHOW_ASK_INSTALL = "ic_install_ask";

    /**
     * Despite the name it returns nothing; it only fills preferences on the first call, so any
     * Context passed later is ignored. MODE_PRIVATE limits the file to this app.
     */
    public static void getInstance(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREF,
                    Context.MODE_PRIVATE);
        }
    }

    // 获得 root path
    public static String get_ROOT_PATH(Context context) {
        getInstance(context);
        // Returns null when no path has been saved, so callers must handle null.
        return preferences.getString(ROOT_PATH, null);
    }

    public static void save_ROOT_PATH(Context context, String path) {
        getInstance(context);
        preferences.edit().putString(ROOT_PATH, path).commit();
    }

    public static int get_SRT_SHOW(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(SRT_SHOW, 0);
    }

    public static void save_SRT_SHOW(Context context, int srt_show) {
        getInstance(context);
        preferences.edit().putInt(SRT_SHOW, srt_show).commit();
    }

    public static int get_YINBIAO_VERSION(Context context) {
        getInstance(context);
        // Defaults to 0, so a stored version of 0 cannot be told apart from none saved.
        return preferences.getInt(YINBIAO_VERSION, 0);
    }

    public static void save_YINBIAO_VERSION(Context context, int version) {
        getInstance(context);
        preferences.edit().putInt(YINBIAO_VERSION, version).commit();
    }

    public static boolean get_IS_FIRST_USE(Context context) {
        getInstance(context);
        // Defaults to true when the key is absent.
        return preferences.getBoolean(IS_FIRST_USE, true);
    }

    public static int get_DOWNLOAD_COUNT_BOOK_RJB(Context context) {
        getInstance(context);
        // Download counter; defaults to 0 and is only overwritten with whatever num the caller
        // passes.
        return preferences.getInt(DOWNLOAD_COUNT_BOOK_RJB, 0);
    }

    public static void save_DOWNLOAD_COUNT_BOOK_RJB(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(DOWNLOAD_COUNT_BOOK_RJB, num).commit();
    }

    public static int get_CREATE_INTO_TWICE(Context context) {
        getInstance(context);
        return preferences.getInt(CREATE_INTO_TWICE, 0);
    }

    public static void save_CREATE_INTO_TWICE(Context context) {
        getInstance(context);
        // Read-then-write increment: unset gives 0 + 1 = 1, a stored 2 becomes 3. The new value is
        // computed before the editor is opened.
        int num = preferences.getInt(CREATE_INTO_TWICE, 0) + 1;
        preferences.edit().putInt(CREATE_INTO_TWICE, num).commit();
    }

    /**
     * Overload that overwrites the counter with an absolute value, for example 0 to start counting
     * again.
     */
    public static void save_CREATE_INTO_TWICE(Context context, int temp) {
        getInstance(context);
        preferences.edit().putInt(CREATE_INTO_TWICE, temp).commit();
    }

    public static int get_DOWNLOAD_COUNT_OTHER(Context context) {
        getInstance(context);
        // Defaults to 0, like the book download counter, but stored under its own key.
        return preferences.getInt(DOWNLOAD_COUNT_OTHER, 0);
    }

    public static void save_DOWNLOAD_COUNT_OTHER(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(DOWNLOAD_COUNT_OTHER, num).commit();
    }

    public static boolean get_IS_PRE_START_APP(Context context) {
        getInstance(context);
        // Defaults to true; this class has no method that changes it.
        return preferences.getBoolean(IS_PRE_START_APP, true);
    }

    public static String get_URL_IP_USE(Context context) {
        // CommonUtil.isAble runs before the lookup and its result is discarded; the stored address
        // is returned regardless.
        CommonUtil.isAble(context);
        getInstance(context);
        // When nothing has been saved, the built-in default address is returned, so this never
        // yields null unless null was stored.
        return preferences.getString(URL_IP_USE, "http://203.0.113.1:8080");
    }

    public static void save_URL_IP_USE(Context context, String url) {
        getInstance(context);
        preferences.edit().putString(URL_IP_USE, url).commit();
    }

    public static boolean get_IS_NIGHT(Context context) {
        getInstance(context);
        // Defaults to false, so day mode applies until true is saved.
        return preferences.getBoolean(IS_NIGHT, false);
    }

    public static void save_IS_NIGHT(Context context, boolean isnight) {
        getInstance(context);
        preferences.edit().putBoolean(IS_NIGHT, isnight).commit();
    }

    public static boolean get_IS_CLICK_MORE_SOFT(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_CLICK_MORE_SOFT, true);
    }

    public static void save_IS_CLICK_MORE_SOFT(Context context, boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(IS_CLICK_MORE_SOFT, value).commit();
    }

    public static int get_PLAY_TEXT_SIZE(Context context) {
        getInstance(context);
        // The stored value is a size index, not a size; an unset key reads as index 1.
        int temp = preferences.getInt(PLAY_TEXT_SIZE, 1);
        // Maps index to size: 0→14, 1→16, 2→18, 3→21. Any other index, such as 4 or -1, falls
        // through to 16, as does the unset default.
        if (temp == 0) {
            return 14;
        } else if (temp == 1) {
            return 16;
        } else if (temp == 2) {
            return 18;
        } else if (temp == 3) {
            return 21;
        }
        return 16;
    }

    public static void save_PLAY_TEXT_SIZE(Context context, int temp) {
        getInstance(context);
        // Stores the raw index, so callers must pass 0 to 3; saving an actual size such as 18
        // would read back as 16.
        preferences.edit().putInt(PLAY_TEXT_SIZE, temp).commit();
    }

    public static int get_PLAY_TEXT_FONT_STYLE(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(PLAY_TEXT_FONT_STYLE, 0);
    }

    public static void save_PLAY_TEXT_FONT_STYLE(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(PLAY_TEXT_FONT_STYLE, num).commit();
    }

    public static int get_PLAY_STYLE(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(PLAY_STYLE, 0);
    }

    public static void save_PLAY_STYLE(Context context, int temp) {
        getInstance(context);
        preferences.edit().putInt(PLAY_STYLE, temp).commit();
    }

    public static int get_PLAY_STOP_TIME(Context context) {
        getInstance(context);
        // Defaults to -1, which lets callers tell "never set" apart from a saved 0.
        return preferences.getInt(PLAY_STOP_TIME, -1);
    }

    public static void save_PLAY_STOP_TIME(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(PLAY_STOP_TIME, num).commit();
    }

    public static int get_SHOW_STYLE_WORD(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(SHOW_STYLE_WORD, 0);
    }

    public static void save_SHOW_STYLE_WORD(Context context, int temp) {
        getInstance(context);
        preferences.edit().putInt(SHOW_STYLE_WORD, temp).commit();
    }

    public static boolean get_IS_SHOW_SRT_GOOGLE_PLAY(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_SHOW_SRT_GOOGLE_PLAY, true);
    }

    public static void save_IS_SHOW_SRT_GOOGLE_PLAY(Context context,
                                                    boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_SRT_GOOGLE_PLAY, value)
                .commit();
    }

    public static boolean get_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_SHOW_NEW_SHOWSTYLE_TIP_IV, true);
    }

    public static void save_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(Context context,
                                                         boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_NEW_SHOWSTYLE_TIP_IV, value)
                .commit();
    }

    public static boolean get_IS_FIRST_START_APP(Context context) {
        getInstance(context);
        // Defaults to true until save_IS_FIRST_START_APP stores false.
        return preferences.getBoolean(IS_FIRST_START_APP, true);
    }

    public static void save_IS_FIRST_START_APP(Context context,
                                               boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(IS_FIRST_START_APP, value).commit();
    }

    public static boolean get_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_FIRST_OPEN_PLAY_BOOK_X_RJB, true);
    }

    public static void save_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(Context context,
                                                          boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(IS_FIRST_OPEN_PLAY_BOOK_X_RJB, value)
                .commit();
    }

    public static String get_TEST_TEMP(Context context) {
        getInstance(context);
        // Falls back to a fixed literal string when nothing is stored.
        return preferences.getString(TEST_TEMP, "sampleuser2015");
    }

    public static void save_TEST_TEMP(Context context, String str) {
        getInstance(context);
        preferences.edit().putString(TEST_TEMP, str).commit();
    }

    public static void save_USER_CLICK_YINBIAO(Context context, int yinbiaoId) {
        getInstance(context);
        // Reads the current list so the new id can be appended; an absent key yields the ""
        // default.
        String str = preferences.getString(USER_CLICK_YINBIAO_INDEX_ARRAY, "");
        // Empty list: the id becomes the whole value, for example "5", which avoids a leading
        // underscore.
        if (str == null || str.length() == 0) {
            preferences.edit().putString(USER_CLICK_YINBIAO_INDEX_ARRAY,
                    "" + yinbiaoId).commit();
        } else {
            // Otherwise the id is appended after an underscore: "5" plus 9 gives "5_9". Duplicates
            // are kept, and the string grows with every call.
            preferences.edit()
                    .putString(USER_CLICK_YINBIAO_INDEX_ARRAY,
                            str + "_" + yinbiaoId).commit();
        }
    }

    /**
     * Returns the saved ids in insertion order; "5_9" parses to {5, 9}.
     */
    public static int[] get_USER_CLICK_YINBIAO(Context context) {
        getInstance(context);
        try {
            String str = preferences.getString(
                    USER_CLICK_YINBIAO_INDEX_ARRAY, "");
            if (str == null || str.length() == 0) {
                // {-1} means no ids saved; callers cannot tell it apart from a list holding only
                // -1.
                return new int[]{-1};
            } else {
                String[] temp = str.split("_");
                int[] array = new int[temp.length];
                for (int i = 0; i < temp.length; i++) {
                    // Integer.valueOf throws NumberFormatException on a piece that is not a
                    // number, which the catch below turns into {-1}, discarding the whole list.
                    array[i] = Integer.valueOf(temp[i]);
                }
                return array;
            }
        } catch (Exception e) {
            // Any failure, not only a parse error, yields the same {-1} sentinel as an empty list.
            return new int[]{-1};
        }
    }

    public static void save_USER_CLICK_DUIBI_INDEX_ARRAY(Context context,
                                                         int yinbiaoId) {
        // Same append scheme as save_USER_CLICK_YINBIAO, but on its own key; empty gives "id" and
        // otherwise "old_id".
        getInstance(context);
        String str = preferences.getString(USER_CLICK_DUIBI_INDEX_ARRAY, "");
        if (str == null || str.length() == 0) {
            preferences.edit().putString(USER_CLICK_DUIBI_INDEX_ARRAY,
                    "" + yinbiaoId).commit();
        } else {
            preferences.edit()
                    .putString(USER_CLICK_DUIBI_INDEX_ARRAY,
                            str + "_" + yinbiaoId).commit();
        }
    }

    /**
     * Parses its own key like get_USER_CLICK_YINBIAO: "2_4" gives {2, 4}, while empty or
     * unparsable gives {-1}.
     */
    public static int[] get_USER_CLICK_DUIBI_INDEX_ARRAY(Context context) {
        getInstance(context);
        try {
            String str = preferences.getString(USER_CLICK_DUIBI_INDEX_ARRAY,
                    "");
            if (str == null || str.length() == 0) {
                return new int[]{-1};
            } else {
                String[] temp = str.split("_");
                int[] array = new int[temp.length];
                for (int i = 0; i < temp.length; i++) {
                    array[i] = Integer.valueOf(temp[i]);
                }
                return array;
            }
        } catch (Exception e) {
            return new int[]{-1};
        }
    }

    public static boolean get_IS_SHOW_REMOVE_NEW_WORD_TIP(Context context) {
        getInstance(context);
        // Defaults to true, so the tip counts as unshown until false is saved.
        return preferences.getBoolean(IS_SHOW_REMOVE_NEW_WORD_TIP, true);
    }

    public static void save_IS_SHOW_REMOVE_NEW_WORD_TIP(Context context,
                                                        boolean isFirst) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_REMOVE_NEW_WORD_TIP, isFirst)
                .commit();
    }

    public static boolean get_IS_SHOW_YINSI_SHENGMING(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_SHOW_YINSI_SHENGMING, true);
    }

    public static void save_IS_SHOW_YINSI_SHENGMING(Context context,
                                                    boolean isFirst) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_YINSI_SHENGMING, isFirst)
                .commit();
    }

    public static boolean get_IS_YINBIAO_VERSION_CHANGE_TIP(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(YINBIAO_VERSION_CHANGE_TIP, true);
    }

    public static void save_IS_YINBIAO_VERSION_CHANGE_TIP(Context context,
                                                          boolean isFirst) {
        getInstance(context);
        preferences.edit().putBoolean(YINBIAO_VERSION_CHANGE_TIP, isFirst)
                .commit();
    }

    /**
     * Private key used only by getUUID and saveUUID.
     */
    private static String UDID = "udid";

    public static String getUUID(Context context) {
        getInstance(context);
        // Returns null when no id has been saved.
        return preferences.getString(UDID, null);
    }

    public static void saveUUID(Context context, String udid) {
        getInstance(context);
        preferences.edit().putString(UDID, udid).commit();
    }

    private static String USERNAME = "username";

    /**
     * Returns null when no username has been saved.
     */
    public static String getUsername(Context context) {
        getInstance(context);
        return preferences.getString(USERNAME, null);
    }

    public static void saveUsername(Context context, String username) {
        getInstance(context);
        preferences.edit().putString(USERNAME, username).commit();
    }

    private static String PASSWORD = "password";

    /**
     * Returns null when no password has been saved.
     */
    public static String getPassword(Context context) {
        getInstance(context);
        return preferences.getString(PASSWORD, null);
    }

    public static void savePassword(Context context, String password) {
        getInstance(context);
        preferences.edit().putString(PASSWORD, password).commit();
    }

    private static String POINTS = "points";

    /**
     * Defaults to 0 points when unset.
     */
    public static int getPoints(Context context) {
        getInstance(context);
        return preferences.getInt(POINTS, 0);
    }

    public static void savePoints(Context context, int points) {
        getInstance(context);
        preferences.edit().putInt(POINTS, points).commit();
    }

    public static int getListViewScrollIndex(Context context, int index) {
        getInstance(context);
        // One key per list: index 2 reads "listScollIndex2". The key text must match
        // saveListViewScrollIndex exactly, and an unset position reads as 0.
        return preferences.getInt("listScollIndex" + index, 0);
    }

    public static void saveListViewScrollIndex(Context context, int index,
                                               int position) {
        getInstance(context);
        preferences.edit().putInt("listScollIndex" + index, position).commit();
    }

    public static int getUnitLastClickIndex(Context context, int index) {
        getInstance(context);
        // Per-index key like the scroll position, but it defaults to -1 so "no unit clicked yet"
        // differs from position 0.
        return preferences.getInt("lastUnitIndex" + index, -1);
    }

    public static void saveUnitLastClickIndex(Context context, int index,
                                              int position) {
        getInstance(context);
        preferences.edit().putInt("lastUnitIndex" + index, position).commit();
    }

    public static boolean get_PRACTICE_OPERATE(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(PRACTICE_OPERATE, true);
    }

    public static void save_PRACTICE_OPERATE(Context context, boolean value) {
        getInstance(context);
        preferences.edit().putBoolean(PRACTICE_OPERATE, value).commit();
    }

    public static int getPOINT_SPEND_FAILED(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(POINT_SPEND_FAILED, 0);
    }

    public static void savePOINT_SPEND_FAILED(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(POINT_SPEND_FAILED, num).commit();
    }

    public static String get_UNIQUE_STR(Context context) {
        getInstance(context);
        // Returns null when nothing has been saved.
        return preferences.getString(UNIQUE_STR, null);
    }

    public static void save_UNIQUE_STR(Context context, String str) {
        getInstance(context);
        preferences.edit().putString(UNIQUE_STR, str).commit();
    }

    public static String get_PAY_FAILED_CHANNEL(Context context) {
        getInstance(context);
        // Returns null when no channel has been saved.
        return preferences.getString(PAY_FAILED_CHANNEL, null);
    }

    public static void save_PAY_FAILED_CHANNEL(Context context, String str) {
        getInstance(context);
        preferences.edit().putString(PAY_FAILED_CHANNEL, str).commit();
    }

    public static String get_PAY_FAILED_ORDERNUMBER(Context context) {
        getInstance(context);
        // Returns null when no order number has been saved.
        return preferences.getString(PAY_FAILED_ORDERNUMBER, null);
    }

    public static void save_PAY_FAILED_ORDERNUMBER(Context context, String str) {
        getInstance(context);
        preferences.edit().putString(PAY_FAILED_ORDERNUMBER, str).commit();
    }

    public static int get_PAY_FAILED_MONEY(Context context) {
        getInstance(context);
        // Defaults to 0 when unset.
        return preferences.getInt(PAY_FAILED_MONEY, 0);
    }

    public static void save_PAY_FAILED_MONEY(Context context, int value) {
        getInstance(context);
        preferences.edit().putInt(PAY_FAILED_MONEY, value).commit();
    }

    public static boolean get_IS_SHOW_NEW_KETANGBANG(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_SHOW_NEW_KETANGBANG, true);
    }

    public static void save_IS_SHOW_NEW_KETANGBANG(Context context, boolean b) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_NEW_KETANGBANG, b).commit();
    }

    public static boolean get_IS_CONTROL_CHANGE_CLICK_SHOW(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_CONTROL_CHANGE_CLICK_SHOW, true);
    }

    public static void save_IS_CONTROL_CHANGE_CLICK_SHOW(Context context,
                                                         boolean b) {
        getInstance(context);
        preferences.edit().putBoolean(IS_CONTROL_CHANGE_CLICK_SHOW, b).commit();
    }

    public static int get_CLICK_EXIT_DIALOG_MONTH(Context context) {
        getInstance(context);
        // Defaults to 0; nothing here resets it, so any monthly reset must come from the caller
        // saving a new value.
        return preferences.getInt(CLICK_EXIT_DIALOG_MONTH, 0);
    }

    public static void save_CLICK_EXIT_DIALOG_MONTH(Context context, int num) {
        getInstance(context);
        preferences.edit().putInt(CLICK_EXIT_DIALOG_MONTH, num).commit();
    }

    public static boolean get_IS_CLICK_FEEDBACK_DIALOG(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_CLICK_FEEDBACK_DIALOG, true);
    }

    public static void save_IS_CLICK_FEEDBACK_DIALOG(Context context, boolean b) {
        getInstance(context);
        preferences.edit().putBoolean(IS_CLICK_FEEDBACK_DIALOG, b).commit();
    }

    // 返回 {gridIndex, positionIndex}，未保存时为 -1
    public static int[] getMainClickGridIndex04(Context context) {
        getInstance(context);
        // Each key is read on its own, so either value can be -1 even when the other is set.
        return new int[]{preferences.getInt("gridIndex04", -1),
                preferences.getInt("positionIndex04", -1)};
    }

    public static void saveMainClickGridIndex04(Context context,
                                                int gridIndex, int positionIndex) {
        // Writes the pair as two separate commits that each block until stored; the keys match
        // those read by getMainClickGridIndex04.
        getInstance(context);
        preferences.edit().putInt("gridIndex04", gridIndex).commit();
        preferences.edit().putInt("positionIndex04", positionIndex).commit();
    }

    public static boolean get_IS_SHOW_ASK_INSTALL(Context context) {
        getInstance(context);
        // Defaults to true until false is saved.
        return preferences.getBoolean(IS_SHOW_ASK_INSTALL, true);
    }

    public static void save_IS_SHOW_ASK_INSTALL(Context context, boolean b) {
        getInstance(context);
        preferences.edit().putBoolean(IS_SHOW_ASK_INSTALL, b).commit();
    }

}
