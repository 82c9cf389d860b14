/*
 * Process-wide application object that exposes itself as a static singleton, starts JPush, the
 * image loader and xUtils at launch, and caches the logged-in user. The user is held both in a
 * field and in preferences as a JSON string, so getUser_2 can reload it after a restart and
 * setUser keeps both copies in step.
 */
package com.tordavo.todayfocus.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication instance = null;
    private PreferencesConfig mPreferencesConfig;
    private User user;

    private static final String USER = "userInfo";

    private boolean isNewVersion;

    /**
     * The framework creates this object once per process; only the first instance is recorded, and
     * getInstance returns null until then.
     */
    public MyApplication() {
        if (null == instance) {
            instance = this;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        mPreferencesConfig = new PreferencesConfig(this);
        // Push delivery follows the daily-notify setting, which defaults to on when it was never
        // saved; JPush is initialised before resume or stop is called.
        boolean everyDayNotify = mPreferencesConfig.getBool(SettingInfo.EVERY_DAY_NOTIFY, true);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        if(everyDayNotify) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        L.i("MyApplication onCreate");
        initImageLoader();
        x.Ext.init(this);
        x.Ext.setDebug(true);
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);


        // Thread.NORM_PRIORITY is 5, so the loader threads run at priority 3, below
        // normal-priority threads such as the UI thread.
        int threadPriority = Thread.NORM_PRIORITY - 2;
        config.threadPriority(threadPriority);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 gives 52,428,800 bytes of disk cache; the LIFO order below loads the
        // most recently requested images first.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }

    public PreferencesConfig getPreferencesConfig() {
        if (mPreferencesConfig == null)
            mPreferencesConfig = new PreferencesConfig(this);
        return mPreferencesConfig;
    }

    /**
     * Loads lazily from preferences; if the stored string yields no object, the field stays null
     * and the next call reads preferences again.
     */
    public User getUser_2() {
        if (null == user) {
            String userStr = getPreferencesConfig().getString(USER);
            user = new Gson().fromJson(userStr, User.class);
        }
        return user;
    }

    /**
     * Passing null logs the user out: the field is cleared and a null string is written under the
     * userInfo key.
     */
    public void setUser(User user) {
        this.user = user;
        String userStr = null;
        if(user != null) {
            userStr = new Gson().toJson(user, User.class);
        }
        getPreferencesConfig().setString(USER, userStr);

    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
    }
}
