/*
 * Sets up the application process: it enables crash reporting, runs the support initializer,
 * stores a static instance with its own preferences file, and creates the in-app review manager.
 * It also installs a default font through ViewPump and creates three notification channels. The
 * static instance then gives other code string and int preference access with defaults, plus the
 * review manager.
 */
package com.lordemex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.phonegap.lordemex.R;
import com.support.init.SupportInitializer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

import logging.core.AppLogger;

public class LordemexApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null for any call made before the application is
     * created.
     */
    private static LordemexApplication instance;
    private SharedPreferences preferences;

    /**
     * These values become the channel ids passed to NotificationChannel, and notifications posted
     * on Android O and later must name one of them.
     */
    public static String geofenceChannelId = "notification_chanel_geofence";
    public static String burglaryChannelId = "notification_chanel_burglary";
    public static String serviceChannelId = "notification_chanel_service";

    private ReviewManager reviewManager;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        SupportInitializer.initialize(this);

        // The instance and preferences are set early in onCreate, before the channels and fonts,
        // so put and get calls work from then on.
        instance = this;
        initPreferences();

        reviewManager = ReviewManagerFactory.create(this);

        AppLogger.log("App Start");

        // Views without a font attribute fall back to this default font path, resolved from the
        // assets.
        CalligraphyInterceptor calligraphyInterceptor = new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/metaweb-normal.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        // Installs the font interceptor process-wide; views only pick it up when their context is
        // wrapped by ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(calligraphyInterceptor)
                .build()
        );

        createNotificationChannels();
    }

    private void createNotificationChannels(){

        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String name = "Alerts";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(burglaryChannelId, name, importance);
            // Configure the notification channel.
            mChannel.setDescription("Receive alarm notifications");
            mChannel.setShowBadge(false);

            NotificationChannel mChannel2 = new NotificationChannel(geofenceChannelId, "Geofences", importance);
            mChannel2.setDescription("Receive geofence notifications");
            mChannel2.setShowBadge(false);

            // Low importance lets the persistent service notification show without sound or
            // heads-up.
            int importance2 = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel3 = new NotificationChannel(serviceChannelId, "Services", importance2);
            mChannel3.setDescription("Persistent service notifications");
            mChannel3.setShowBadge(false);

            // Create a list of channels
            List<NotificationChannel> mChannelList = new ArrayList<>();
            mChannelList.add(mChannel);
            mChannelList.add(mChannel2);
            mChannelList.add(mChannel3);

            // Setting lockscreen visibility here still takes effect, because the channels are only
            // registered with the system below.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannels(mChannelList);
            }
        }
    }

    private void initPreferences() {
        preferences = getApplicationContext().getSharedPreferences("lordemex_preference_key", Context.MODE_PRIVATE);
    }

    public static LordemexApplication getInstance() {
        return instance;
    }

    /**
     * commit writes synchronously, so the value is on disk when this method returns.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key returns an empty string, not null.
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        // A missing key returns 0, so a stored 0 cannot be told apart from an absent one.
        return preferences.getInt(key, 0);
    }

    public ReviewManager getReviewManager() {
        return reviewManager;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext loads the secondary dex files before onCreate
        // runs.
        MultiDex.install(this);
    }
}
