/*
 * Static helpers for external-storage paths; getMorenPath returns the primary shared-storage root
 * path from Environment.
 */
package com.privetia.englishyinbiao.common;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

    public static boolean isExternalStorageWritable(String filePath) {
        File file = new File(filePath);
        file.exists();

        return false;
    }


    public static String getMorenPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
