/*
 * Hosts DashboardFragment inside a drawer activity and keeps the chrome in sync with the
 * fragment's sliding-up panel. As the panel slides, the menu icon fades, the status bar color
 * blends and the badge scales. The last panel state reported decides whether an alarm state change
 * counts as read or as new. The activity also recreates itself after a language change and handles
 * the results of the settings and notifications screens.
 */
package com.lordemex;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dashboard.DashboardFragment;
import com.phonegap.lordemex.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import logging.core.AppLogger;

public class DashBoardActivity extends SingleFragmentDrawerActivity implements DashboardFragment.DashboardCallbacks,
        CallbackFragment.FragmentCallbacks {

    /**
     * Static, so the flag outlives this instance and is shared with any code that reads
     * DashBoardActivity.autoArmed.
     */
    public static boolean autoArmed = false;
    private DashboardFragment dashboardFragment;
    private LordemexRestClient lordemexClient;
    private SlidingUpPanelLayout.PanelState panelState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the flag on create means the recreate below does not trigger a second recreate.
        QueryPreferences.setMainLanguageChanged(this, false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isAutoArm = extras.getBoolean("auto_arm");

            // The flag is only set when the intent carries auto_arm true and dashboardFragment has
            // already been assigned by createInitialFragment.
            if (isAutoArm) {
                if(dashboardFragment != null) {
                    AppLogger.log("Welcome home, settings alarm off flag");
                    autoArmed = true;
                }
            }
        }

        // These flags let content draw behind the status bar, which applyPanelSlide then tints.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        lordemexClient = LordemexRestClient.getClient(this);

        buildMenuItems();

        // Puts the chrome into its fully collapsed look, offset 0: the menu icon is opaque, the
        // overlay color is at its start and the menu is visible.
        applyPanelSlide(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.log("onResume: ");

        if(QueryPreferences.getMainLanguageChanged(this)){
            QueryPreferences.setMainLanguageChanged(this, false);
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void buildMenuItems() {
        // Skips the tinting when the inherited blue icon view is absent.
        if (menuIconBlue == null) {
            return;
        }

        menuIconBlue.setColorFilter(getResources().getColor(R.color.colorSkyDark),
                PorterDuff.Mode.MULTIPLY);

        menuIconBlue.setAlpha(0.0f);
        menuIcon.setAlpha(1.0f);
    }

    @Override
    protected Fragment createInitialFragment() {
        dashboardFragment = DashboardFragment.newInstance();
        return dashboardFragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        lordemexClient = null;
        super.onDestroy();
    }

    @Override
    public void onSlide(float slideOffset) {
        applyPanelSlide(slideOffset);
        setBadgeScale(slideOffset);
    }

    @Override
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState state) {
        this.panelState = state;
    }

    private void applyPanelSlide(float slideOffset) {
        // Offset runs from 0 (collapsed) to 1 (expanded). For example, offset 0.25 gives the menu
        // icon an alpha of 0.75 and passes 0.25 to blendColors as the mix between the overlay and
        // transparent colors.
        menuIcon.setAlpha(1.0f - slideOffset);

        int colorStart = getResources().getColor(R.color.colorBlackOverlay);
        int colorEnd = getResources().getColor(R.color.colorBlackTransparent);

        int color = AppUtils.blendColors(colorStart, colorEnd, slideOffset);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }

        // Only an exact offset of 1 hides the menu; any smaller offset shows it again if it was
        // hidden.
        if (slideOffset == 1) {
            menuIconContainer.setVisibility(View.GONE);
        } else {
            if (menuIconContainer.getVisibility() == View.GONE) {
                menuIconContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAlarmStateChanged(int state) {
        // With the panel expanded the user is looking at notifications, so the change is treated
        // as read rather than as new.
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onNotificationsRead(state);
        } else {
            onNewNotifications(state);
        }
    }

    @Override
    public void setBadgeState(int state) {
        setBadgeStyle(state);
    }

    @Override
    public void setPullMenuVisibility(int visibility) {
        menuIconContainer.setVisibility(visibility);

        // Hiding the pull menu also locks the drawer closed, so the drawer cannot be swiped open
        // without it.
        if (visibility == View.GONE) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.log("onActivityResult: onActivityResult.");

        if (requestCode == 2) {
            AppLogger.log("onActivityResult: settings activity");
            // The cast assumes the current fragment is still the DashboardFragment set up in
            // createInitialFragment.
            DashboardFragment dashboardFragment = (DashboardFragment)getCurrentFragment();
            dashboardFragment.loadBackground();
        }

        if (requestCode == 3) {
            AppLogger.log("onActivityResult: notifications activity");
            // The last known quantity is stored in preferences, the new count is reset to 0, and
            // whatever the client then reports is passed on to update the badge.
            int badgeCount = lordemexClient.getLastNotificationsQuantity();
            lordemexClient.setNewNotificationsQuantity(0);
            QueryPreferences.setNotificationsQuantity(this, badgeCount);
            int quantity = lordemexClient.getNewNotificationsQuantity();
            onNewNotifications(quantity);
        }
    }

    @Override
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }

}
