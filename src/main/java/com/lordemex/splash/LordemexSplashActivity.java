/*
 * Launch screen that shows its layout, restarts the geofence service when auto-arm is on and that
 * service is not found running, then opens the login screen and finishes. The deep-link flag and
 * user name from the launching intent are passed on to login, so a deep-link welcome survives this
 * extra screen. The geofence check runs first, so the service start is requested before the
 * activity finishes.
 */
package com.lordemex.splash;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lordemex.api.QueryPreferences;
import com.lordemex.house.geofence.GeofenceService;
import com.lordemex.login.LoginActivity;
import com.phonegap.lordemex.R;

public class LordemexSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lordemex_splash_screen);

        restartGeofenceIfNeeded();
        forwardToLogin();
    }

    private void restartGeofenceIfNeeded() {

        // Nothing happens when auto-arm is off; when it is on, the service is started only if no
        // running instance is found, which avoids a duplicate start request and log entry.
        if (QueryPreferences.isAutoArmEnabled(this)) {
            if (!isServiceRunning(GeofenceService.class)) {
                QueryPreferences.addGeofenceLog(this, "Geofence service NOT running but auto-arm is enabled. Restarting geofence service from spalsh screen ...");
                Intent serviceIntent = new Intent(this, GeofenceService.class);
                // startForegroundService() from Build.VERSION_CODES.O and above, startService() below
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        }
    }

    private void forwardToLogin() {
        Intent intent = getIntent();
        // With these defaults a plain launch passes no extras: deep_link is read only when
        // present, and user_name only when deep_link is true, so a name sent without the flag is
        // dropped.
        boolean showDeepLinkWelcome = false;
        String userName = "";

        if (intent.hasExtra("deep_link")) {
            showDeepLinkWelcome = intent.getBooleanExtra("deep_link", false);
            if (showDeepLinkWelcome) {
                userName = intent.getStringExtra("user_name");
            }
        }

        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Intent startLogin = new Intent(getApplicationContext(), LoginActivity.class);

        if (showDeepLinkWelcome) {
            startLogin.putExtra("deep_link", showDeepLinkWelcome);
        }

        // An absent or empty name is not forwarded, so login sees no user_name extra at all rather
        // than an empty one.
        if (!TextUtils.isEmpty(userName)) {
            startLogin.putExtra("user_name", userName);
        }

        startActivity(startLogin);
        finish();
        finish();
    }

    /**
     * Walks every running service the ActivityManager reports (Integer.MAX_VALUE sets no cap) and
     * matches on the fully qualified class name; an empty list gives false.
     */
    private boolean isServiceRunning(Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
