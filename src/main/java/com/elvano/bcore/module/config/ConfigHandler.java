/*
 * Loads the bundled properties asset into one shared instance and answers key lookups with a
 * default.
 */
package com.elvano.bcore.module.config;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the settings of assets/bcore_config.properties (sp_url_type, stats_url, ...).
 */
public class ConfigHandler {
    private static final String CONFIG_FILE = "bcore_config.properties";
    private static final ConfigHandler mInstance = new ConfigHandler();
    private final Properties config = new Properties();

    public static ConfigHandler getInstance() {
        return mInstance;
    }

    public synchronized void init(Context context) {
        // Clearing first means a repeated init drops keys that are absent from the newly read
        // file.
        config.clear();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (Exception e) {
            BCoreLog.w("ConfigHandler:init|读取" + CONFIG_FILE + "失败：" + e);
        }
    }

    /**
     * Synchronized with init, so a lookup never sees a half-loaded set.
     */
    public synchronized String getConfigInfo(String key, String def) {
        return config.getProperty(key, def);
    }
}
