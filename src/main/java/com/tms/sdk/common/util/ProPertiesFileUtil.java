/*
 * Reads string values from the tms.properties asset. Each getString call rebuilds the shared
 * static Properties by reloading the file and then looks up the key. Values that
 * StringUtil.isEmpty flags come back as "".
 */
package com.tms.sdk.common.util;

import android.content.Context;

import com.tms.sdk.ITMSConsts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProPertiesFileUtil implements ITMSConsts {
    private static Properties mProperty;

    public static String getString(Context context, String pKey) {
        propertiesFileOpen(context);
        String mValue = mProperty.getProperty(pKey);
        if (StringUtil.isEmpty(mValue)) {
            mValue = "";
        }
        return mValue;
    }

    private static void propertiesFileOpen(Context context) {
        try {
            // mProperty is replaced before the file is opened, so failing to open the asset leaves
            // an empty set and every lookup returns "".
            mProperty = new Properties();
            InputStream inputStream = context.getAssets().open("tms.properties");
            try {
                mProperty.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            // a missing tms.properties file leaves the properties empty
        } catch (Exception e) {
            CLog.w(e.getMessage());
        }

    }
}
