/*
 * Follows the theme choice from the dashboard drawer, through settings, into the background
 * chooser, and back to the dashboard. The chooser asks for camera and storage permissions as it
 * opens. After they are denied, the test checks the toast, the permissions button on the camera
 * page, and the page after it that scrolls back. It also checks that returning from the
 * app-details screen asks again. A page is then picked with two taps and its background id checked
 * in the preferences. The settings result is handed back to the dashboard so its background image
 * and the overlay above it can be checked.
 */
package com.lordemex.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.api.QueryPreferences;
import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BackgroundChoiceTest extends SignInSteps {

    /**
     * assertArrayEquals compares in order, so the chooser must request camera first and storage
     * second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the view of the fragment the adapter has cached for a position, so the page must
     * already have been shown, which setCurrentItem followed by a second's pass does.
     */
    private static View page(ViewPager pager, int position) {
        ChoseBackgroundActivity.BackgroundPagerAdapter adapter = (ChoseBackgroundActivity.BackgroundPagerAdapter) pager.getAdapter();
        return adapter.getCachedFragment(position).getView();
    }

    @Test
    public void themeFromSettingsStoresThePictureAndDeniedCameraOffersPermissions() throws Exception {
        ActivityController<? extends Activity> dashboard = dashboard();
        Intent settingsRequest = fromDrawer(dashboard.get(), R.string.menu_settings);
        Activity settings = open(settingsRequest);
        tapText(settings.findViewById(R.id.settings_list), settings.getString(R.string.settings_theme_title));
        AppCompatActivity chooser = (AppCompatActivity) next(settings);
        assertEquals(ChoseBackgroundActivity.class, chooser.getClass());
        assertEquals(chooser.getString(R.string.chose_background_title), chooser.getSupportActionBar().getTitle().toString());
        // The chooser asks for both permissions on its own as soon as it opens.
        assertArrayEquals(PERMISSIONS, shadowOf(chooser).getLastRequestedPermission().requestedPermissions);

        // Both permissions come back denied, which brings the camera-permission toast and the
        // permissions UI.
        chooser.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(chooser.getString(R.string.camera_permission_error), ShadowToast.getTextOfLatestToast());
        ViewPager pager = chooser.findViewById(R.id.choose_background_view_pager);
        pager.setCurrentItem(4);
        pass(Duration.ofSeconds(1));
        View fix = chooser.findViewById(R.id.fix_permissions_button);
        // On the camera page the permissions button takes the place of the homepage button, and
        // the page itself shows the permissions message.
        assertEquals(View.VISIBLE, fix.getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.go_to_homepage_button).getVisibility());
        assertEquals(View.VISIBLE, page(pager, 4).findViewById(R.id.camera_permissions_message).getVisibility());
        pager.setCurrentItem(5);                                                    // the narrow placeholder leads back to the camera page
        pass(Duration.ofSeconds(1));
        // Scrolling to page 5 ends on page 4, so page 5 can never be left current.
        assertEquals(4, pager.getCurrentItem());
        // Once back on page 4 its background frame is shown.
        assertEquals(View.VISIBLE, page(pager, 4).findViewById(R.id.choose_background_frame).getVisibility());
        fix.performClick();
        Intent appSettings = started(chooser);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // The permissions button opens this app's own details page in the system settings,
        // addressed by a "package:" URI.
        assertEquals("package:" + chooser.getPackageName(), appSettings.getDataString());
        Object firstRequest = shadowOf(chooser).getLastRequestedPermission();
        shadowOf(chooser).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        // A cancelled return from the details page makes the chooser ask again: the last request
        // is a new object for the same two permissions.
        assertNotSame(firstRequest, shadowOf(chooser).getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, shadowOf(chooser).getLastRequestedPermission().requestedPermissions);

        pager.setCurrentItem(2);
        pass(Duration.ofSeconds(1));
        // On an ordinary background page the bottom button comes back and reads as the select
        // button.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.go_to_homepage_button).getVisibility());
        assertEquals(chooser.getString(R.string.select_background_button), String.valueOf(((android.widget.Button) chooser.findViewById(R.id.go_to_homepage_button)).getText()));
        // The first tap on a page that is not current only scrolls to it and picks nothing.
        page(pager, 3).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(3, pager.getCurrentItem());
        // A tap on the current page picks it: the chooser finishes, shows the success toast, and
        // stores page 3's drawable, bg_dashboard_4.
        page(pager, 3).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(chooser.getString(R.string.background_change_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg_dashboard_4, QueryPreferences.getStoredBackgroundId(chooser));

        settings.onBackPressed();
        // The dashboard only shows the new background once the settings screen's result is handed
        // back to it.
        returnResult(dashboard.get(), settingsRequest, settings);
        ImageView background = dashboard.get().findViewById(R.id.dashboard_bg_image);
        assertEquals(R.drawable.bg_dashboard_4, shadowOf(background.getDrawable()).getCreatedFromResId());
        // the alarm state's colour layer over it lets the chosen background show through
        View stateLayer = dashboard.get().findViewById(R.id.dashboard_background_overlay);
        // An alpha below 255 in the overlay's top-left pixel means the layer is not fully opaque,
        // so the background beneath it shows.
        assertTrue(Color.alpha(((BitmapDrawable) stateLayer.getBackground()).getBitmap().getPixel(0, 0)) < 255);
    }
}
