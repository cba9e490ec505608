package com.valrenia.www.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the system properties file /system/build.prop (used by DeviceUtil.isMIUI). Not related to
 * activity.LogisticsAdapter.
 */
public class LogisticsAdapter {

    private final Properties properties;

    private LogisticsAdapter() throws IOException {
        properties = new Properties();
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * @throws IOException when build.prop is missing or unreadable
     */
    public static LogisticsAdapter newInstance() throws IOException {
        return new LogisticsAdapter();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
