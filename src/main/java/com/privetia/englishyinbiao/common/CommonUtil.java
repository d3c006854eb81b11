/*
 * Static helpers shared across screens: storage path setup, activity navigation, recursive
 * deletion, permission checks, MD5 hashing, and a few small text files kept under WORDS_DIR_PATH.
 * initDirAndPath has to run before anything that reads the Constant paths or these text files,
 * because setAllPath, readFile and writeFile all build on Constant.WORDS_DIR_PATH.
 */
package com.privetia.englishyinbiao.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class CommonUtil {

    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getPackageStorePath(Context context) {
        return context.getExternalFilesDir(null).getPath() + "/";
    }

    //不在应用专属目录下的旧存储路径
    public static boolean isOldStorageMody(String path) {
        // Returns true for any non-null path outside this app's Android/data folder; null gives
        // false.
        return path != null && !path.contains("/Android/data/com.privetia.englishyinbiao/");
    }

    public static void setAllPath(Context context) {
        String root = Constant.WORDS_DIR_PATH;
        // Each prefix ends with "/", except the two video roots. Those end in "term" so that a
        // term index can be appended, as in "video_ying/term0".
        Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK = root + "x_speak/";
        Constant.STORAGE_PATH_ROOT_PREFIX_MEI = root + "mei/";
        Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI = root + "duibi/";
        Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING = root + "video_ying/term";
        Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI = root + "video_mei/term";
        // Only term 0 of each video root is created here.
        String[] dirs = {Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, Constant.STORAGE_PATH_ROOT_PREFIX_MEI,
                Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING + "0",
                Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI + "0"};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    public static void initDirAndPath(Context context, boolean isShow) {
        // The root path is saved to preferences before the derived prefixes are rebuilt.
        Constant.WORDS_DIR_PATH = getPackageStorePath(context);
        PrefUtil.save_ROOT_PATH(context, Constant.WORDS_DIR_PATH);
        setAllPath(context);
    }

    public static void gotoActivityFromMain(Activity activity, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Deletes everything beneath dir, children first so that each directory is empty when it is
     * deleted; dir itself is kept.
     */
    public static void delTempChild(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delTempChild(f);
            }
            f.delete();
        }
    }

    public static boolean isHavePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHavePermissonSd(Context context) {
        return isHavePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static String getMD5Pwd(String pwd) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte is written as two lowercase hex digits, giving a 32-character
            // string; any failure returns null.
            for (byte b : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    //第二次启动后才显示课堂帮
    public static boolean isShowKetangbang(Context context) {
        // Returns true only once the stored launch count exceeds 1.
        return PrefUtil.get_CREATE_INTO_TWICE(context) > 1;
    }

    public static boolean isAble(Context context) {
        // Returns true only when the running package name matches this exact id.
        return "com.privetia.englishyinbiao".equals(context.getPackageName());
    }

    /********************** 卸载后仍保留的文件 ****************************/
    private static String readFile(String name) {
        // Any read error, including a missing file, yields an empty string, so callers get empty
        // content rather than an exception.
        try {
            File file = new File(Constant.WORDS_DIR_PATH, name);
            // The whole file is read with one read call into a buffer sized from its length.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void writeFile(String name, String text) {
        try {
            // Overwrites the file; write errors are silently ignored.
            FileOutputStream out = new FileOutputStream(new File(Constant.WORDS_DIR_PATH, name));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
        }
    }

    public static void saveUserInfoToFile(String username, String pwdMd5) {
        // The file holds two lines, the name and then the hash. loadUserInfoFromFile accepts only
        // exactly two non-empty lines.
        writeFile("userinfo.txt", username + "\n" + pwdMd5);
    }

    public static String[] loadUserInfoFromFile() {
        String[] info = readFile("userinfo.txt").split("\n");
        if (info.length != 2 || info[0].length() == 0 || info[1].length() == 0) {
            return null;
        }
        return info;
    }

    public static void saveDestoryToFile(String username) {
        // Appends by rewriting the whole file with the old contents plus one new line per name.
        writeFile("destory.txt", readFile("destory.txt") + username + "\n");
    }

    public static ArrayList<String> loadDestoryFromFile() {
        ArrayList<String> list = new ArrayList<String>();
        // Empty entries are skipped, so an empty or missing file gives an empty list.
        for (String name : readFile("destory.txt").split("\n")) {
            if (name.length() > 0) {
                list.add(name);
            }
        }
        return list;
    }

    public static int loadDonwloadCountFromFile() {
        try {
            // A missing or non-numeric file counts as 0, so the next save after it writes 1.
            return Integer.parseInt(readFile("downloadcount.txt").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveDonwloadCountToFile(int count) {
        writeFile("downloadcount.txt", "" + count);
    }
}
