/*
 * Application object that creates the config and data managers once at start and loads the current
 * user through the data manager. It also keeps a copy of the configuration so locale changes can
 * be detected and passed on to the config manager.
 */
package com.calmenex.adiary;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.DataManager;
import com.calmenex.adiary.domain.User;
import com.calmenex.adiary.domain.conf.ResConfigManager;
import com.calmenex.adiary.domain.database.ContentManager;

public class DiaryApp extends Application {

    private static final String LOG_TAG = "ADiary";

    private ConfigManager configManager;
    private DataManager dataManager;
    private User user;

    /**
     * Baseline for detecting changes in onConfigurationChanged; a copy is taken so later changes
     * to the live configuration do not alter it.
     */
    private Configuration oldConfig;

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public DataManager getDataManager() {
        return this.dataManager;
    }

    public DiaryApp() {
        Log.w(LOG_TAG, "Application created");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        configManager = new ResConfigManager(this);
        dataManager = new ContentManager(this);
        // Loaded once at start; getCurrentUser returns this same instance afterwards.
        user = this.dataManager.getUser();
        oldConfig = new Configuration(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        // oldConfig is taken in onCreate, so even the first call compares with the previous
        // configuration.
        super.onConfigurationChanged(newConfig);
        final int diff = newConfig.diff(oldConfig);
        // The new configuration becomes the baseline for the next comparison.
        oldConfig = newConfig;

        // Only a locale change refreshes the config manager; all other changes are ignored here.
        if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
            configManager.refreshLocale();
        }
    }

    public User getCurrentUser() {
        return user;
    }
}
