/*
 * Onboarding carousel built on AppIntro. onCreate styles the system bars, adds six SlideFragment
 * pages and configures the skip and done buttons, and both buttons just finish the activity so
 * control returns to whoever started it. The first two slides use icons in the standard layout,
 * and the rest are fullscreen with phone or tablet artwork picked by pickForDevice.
 * attachBaseContext wraps the context with ViewPump so its inflation interceptors apply to this
 * activity's views.
 */
package com.lordemex.intro;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.phonegap.lordemex.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSkyDarkLighter));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // On API 28 and above this replaces the flags set just before, adding a light navigation
        // bar while keeping the stable fullscreen layout.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Descriptions are format strings: slide1 takes the app name twice, slides 2, 6 and 7 take
        // it once, and slides 3 and 5 take no arguments.
        addSlide(SlideFragment.newInstance(
                getString(R.string.slide1_title),
                getString(R.string.slide1_desc, getString(com.pedro.vlc.R.string.app_name), getString(com.pedro.vlc.R.string.app_name)),
                R.drawable.intro_icon_house,
                false));

        addSlide(SlideFragment.newInstance(
                getString(R.string.slide2_title),
                getString(R.string.slide2_desc, getString(com.pedro.vlc.R.string.app_name)),
                R.drawable.intro_icon_devices,
                false));

        addSlide(SlideFragment.newInstance(
                getString(R.string.slide3_title),
                getString(R.string.slide3_desc),
                pickForDevice(R.drawable.phone_01, R.drawable.ic_ipad_01),
                true));

        addSlide(SlideFragment.newInstance(
                getString(R.string.slide5_title),
                getString(R.string.slide5_desc),
                pickForDevice(R.drawable.phone_03, R.drawable.ic_ipad_03),
                true));

        addSlide(SlideFragment.newInstance(
                getString(R.string.slide6_title),
                getString(R.string.slide6_desc, getString(com.pedro.vlc.R.string.app_name)),
                pickForDevice(R.drawable.phone_02, R.drawable.ic_ipad_02),
                true));

        addSlide(SlideFragment.newInstance(
                getString(R.string.slide7_title),
                getString(R.string.slide7_desc, getString(com.pedro.vlc.R.string.app_name)),
                pickForDevice(R.drawable.phone_07, R.drawable.ic_ipad_07),
                true));

        showSkipButton(true);
        setSkipText(getText(R.string.intro_skip_btn));
        // With the next arrow hidden, users move by swiping or end with skip or done, and the done
        // label reads as a log-in action.
        nextButton.setVisibility(View.GONE);
        setDoneText(getText(R.string.intro_log_in_btn));
        setSeparatorColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * isTablet is a bool resource resolved by configuration qualifiers, so the choice follows the
     * device's resource bucket.
     */
    private int pickForDevice(int phoneImage, int tabletImage) {
        boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
        return isTablet ? tabletImage : phoneImage;
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(baseContext));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        finish();
    }
}
