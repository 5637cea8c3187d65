package com.talvavia.utils;

import android.content.Context;

import de.lanterix.lib.api.ApiUtils;

import java.io.IOException;

/**
 * Reads files shipped in the app's assets.
 */
public class FileHelper {

    /**
     * Returns the content of the asset as a UTF-8 string, or an empty string if it cannot be read.
     */
    public static String getHtmlFromAsset(Context context, String fileName) {
        try {
            return ApiUtils.inputStreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
