package com.lordemex.setup;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.AppUtils;
import com.lordemex.CallbackFragment;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

/**
 * Activity for choosing background for the Dashboard screen.
 * <p>
 * Uses ChooseBackgroundFragment and CameraBackgroundFragment that are hosted inside the ViewPager.
 * The chosen background is sent back as the result of this Activity.
 */
public class ChoseBackgroundActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CallbackFragment.FragmentCallbacks {

    /**
     * Local pager adapter.
     */
    private BackgroundPagerAdapter pagerAdapter;

    /**
     * Helper for requesting permissions (camera and storage).
     */
    private PermissionUtil.PermissionRequestObject permissionHelper;

    // content views - these hold down the views that need to be bound.
    private ViewPager viewPager;
    /**
     * Assigned in bindViews, which runs only after setContentView; every view field stays null
     * before that.
     */
    private TextView titleView;
    private TextView subtitleView;
    private Button homepageButton;
    private Button takePictureButton;
    private Button retakePictureButton;
    private Button fixPermissionsButton;
    private ViewGroup buttonsContainer;
    private ViewGroup mainContent;
    private ViewGroup headerContainerLayout;
    private Toolbar toolbar;
    private AppBarLayout mAppBarLayout;

    /**
     * Whether we have camera permission. At start, false. Will be updated by the request for camera permissions.
     */
    private boolean cameraPermissionGranted;

    /**
     * The last selected page of the pager
     */
    private int currentPosition = 0;

    // Firebase Analytics
    private FirebaseAnalytics analytics;

    /**
     * Whether we should show the white toolbar. Otherwise we start with a Fullscreen theme.
     */
    private boolean EXTRA_SHOW_TOOLBAR = false;

    /**
     * Creates an intent for this activity.
     *
     * @param context   the context that should we use to create an intent.
     * @param showToolbar whether we should show the toolbar
     * @return the ready to use intent.
     */
    public static Intent newIntent(Context context, boolean showToolbar) {
        Intent intent = new Intent(context, ChoseBackgroundActivity.class);
        // This key must match the one read back in onCreate, or the toolbar flag always falls back
        // to false.
        intent.putExtra("com.lordemex.show_toolbar", showToolbar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any layout is inflated in this method.
        AppUtils.applyStoredLanguage(this);

        initAnalytics();
        // The screen name is reported once per creation of the activity.
        analytics.setCurrentScreen(this, "ChoseBackgroundScreen", null);

        // get the boolean extra, so we know if we should show a toolbar
        EXTRA_SHOW_TOOLBAR = getIntent().getBooleanExtra("com.lordemex.show_toolbar", false);

        timber.log.Timber.d("onCreate: EXTRA_SHOW_TOOLBAR = " + EXTRA_SHOW_TOOLBAR);

        // based on the show toolbar mode, we hide/show the toolbar and use the corresponding theme
        if (EXTRA_SHOW_TOOLBAR) {
            // The theme is chosen before the layout is set, and views are bound only afterwards,
            // because findViewById finds nothing until a content view exists.
            applyThemeAndLayout(R.style.ThemeStatusBarWhite);

            // init views.
            bindViews();

            // show header views
            toolbar.setVisibility(View.VISIBLE);
            mAppBarLayout.setVisibility(View.VISIBLE);

            // Must precede the getSupportActionBar calls below, which use the toolbar set here.
            setSupportActionBar(toolbar);

            // needs to be called after setSupportActionBar(toolbar).
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(R.string.chose_background_title);
            }

            // change text to select background instead of go to homepage
            homepageButton.setText(R.string.select_background_button);
        } else {
            // Without the toolbar the screen uses the fullscreen theme and lets content draw
            // behind the system bars.
            applyThemeAndLayout(R.style.ThemeFullscreenSky);

            // init views.
            bindViews();

            // hide header views
            toolbar.setVisibility(View.GONE);
            mAppBarLayout.setVisibility(View.GONE);

            // let the layout extend behind the system bars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                // Applied only on KitKat and newer, as the version check requires.
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            homepageButton.setText(R.string.go_to_your_homepage);
        }

        // setup adapter
        pagerAdapter = new BackgroundPagerAdapter(getSupportFragmentManager());

        // setup viewpager
        if (viewPager == null) {
            // Returning here skips the adapter setup, every button listener and the permission
            // request, so the screen stays inert.
            timber.log.Timber.d("onCreate: mViewPager is null");
            return;
        } else {
            timber.log.Timber.d("onCreate: is not null");
        }
        // Pages are narrower than the pager (0.65 of its width), so drawing into the padding lets
        // neighbouring pages show beside the current one.
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(pagerAdapter);

        // setup viewpager events. This class will listen to setOnPageChangeListener events
        viewPager.setOnPageChangeListener(this);

        // Add effect on text - shadow
        float shadowDy = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_dy);
        float shadowRadius = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_blur);
        // The shadow falls straight down: horizontal offset 0, vertical offset shadowDy.
        titleView.setShadowLayer(shadowRadius, 0, shadowDy, getResources().getColor(R.color.colorTextShadow));

        // Go to your homepage is shown by default, since the viewpager starts at the first position.
        hideVisibleButtons();
        // The pager starts at page 0, a background page, so only the homepage button is shown at
        // first.
        showButton(homepageButton);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // takePicture reports false when no picture was taken or no camera fragment is
                // cached; the buttons then stay as they are.
                if (currentFragmentCanProceed()) {

                    // Only replace the buttons if the picture could be taken.
                    hideVisibleButtons();
                    showButton(homepageButton);
                    showButton(retakePictureButton);

                }
            }
        });

        retakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVisibleButtons();
                showButton(takePictureButton);

                // Puts the camera page back into its live preview.
                refreshCurrentFragment();
            }
        });

        homepageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false stores the chosen background in every mode before finishing.
                sendResult(false);
            }
        });

        fixPermissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // take user to settings, in order to re-add permissions
                Intent permissionsIntent = new Intent();
                permissionsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                permissionsIntent.setData(uri);
                // Request code 12 must match the check in onActivityResult, which asks for the
                // permissions again on return.
                startActivityForResult(permissionsIntent, 12);
            }
        });

        // Keeps the main content clear of the navigation bar.
        AppUtils.addNavigationBarPadding(this, mainContent);

        // request permissions for camera and storage at start.
        requestCameraPermissions();
    }


    /**
     * Bind all content views at runtime, by calling findViewById
     */
    private void bindViews() {
        // bind content views
        viewPager = findViewById(R.id.choose_background_view_pager);
        titleView = findViewById(R.id.choose_background_title);
        subtitleView = findViewById(R.id.choose_background_subtitle);
        homepageButton = findViewById(R.id.go_to_homepage_button);
        takePictureButton = findViewById(R.id.take_picture_button);
        retakePictureButton = findViewById(R.id.retake_picture_button);
        fixPermissionsButton = findViewById(R.id.fix_permissions_button);
        buttonsContainer = findViewById(R.id.choose_background_buttons_container);
        mainContent = findViewById(R.id.main_content);
        headerContainerLayout = findViewById(R.id.choose_background_header);

        // init views for appbar
        toolbar = findViewById(R.id.my_toolbar);
        mAppBarLayout = findViewById(R.id.my_appbar);

    }

    /**
     * Applies the theme and sets the content layout
     */
    private void applyThemeAndLayout(int theme) {

        setTheme(theme);

        // set layouts for activty
        setContentView(getLayoutResId());
    }

    /**
     * Requests needed permissions for camera API, at runtime
     */
    private void requestCameraPermissions() {
        // Both callbacks may arrive after the user has moved to another page. They update the flag
        // that onPageSelected reads and only touch the UI when the camera page is current.
        permissionHelper = PermissionUtil.with(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onAllGranted(new Func() {
                    @Override protected void call() {

                        timber.log.Timber.d("call: CAMERA PermissionGranted true");
                        // Read by onPageSelected and by getItem when the camera fragment is
                        // created.
                        cameraPermissionGranted = true;

                        // since this callback is async, we need to check
                        // the current pager item and do something similar to onPageSelected
                        if (viewPager.getCurrentItem() == getCameraPageIndex()) {

                            // get fragment for camera page index
                            Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                            // The cached fragment can be null (not yet created or already
                            // collected); instanceof then fails and nothing is shown.
                            if (fragment instanceof CameraBackgroundFragment) {
                                hideVisibleButtons();
                                showButton(takePictureButton);
                                ((CameraBackgroundFragment) fragment).showCameraPreview();
                            }
                        }
                    }
                }).onAnyDenied(new Func() {
                    @Override protected void call() {

                        timber.log.Timber.d("call: CAMERA PermissionGranted false");

                        // A denial also clears any earlier grant, so the camera page offers the
                        // fix-permissions button afterwards.
                        cameraPermissionGranted = false;

                        // Display info about the camera error
                        TastyToast.makeText(getBaseContext(), getString(R.string.camera_permission_error), Toast.LENGTH_LONG, 3);

                        // since this callback is async, we need to check
                        // the current pager item and do something similar to onPageSelected
                        if (viewPager.getCurrentItem() == getCameraPageIndex()) {

                            // get fragment for camera page index
                            Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                            if (fragment instanceof CameraBackgroundFragment) {
                                hideVisibleButtons();
                                showButton(fixPermissionsButton);
                                ((CameraBackgroundFragment) fragment).showNoCameraView();
                            }
                        }
                    }
                })
                .ask(1);
    }

    /**
     * Forwards the permission results to the permission helper
     *
     * @param requestCode  the request code.
     * @param permissions  the requested permissions.
     * @param grantResults whether permissions are granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper exists only once requestCameraPermissions has run; results arriving before
        // that are passed only to super.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the result without saving the selection, then does the back press
     */
    @Override
    public void onBackPressed() {
        // sendResult finishes the activity. With the toolbar, true leaves the stored background
        // unchanged; without it, the current page is still stored.
        sendResult(true);
        super.onBackPressed();
    }

    /**
     * Sets up back button in the app header
     *
     * @param item Menu item that is pressed.
     * @return whether we should handle or not the current item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow. The event is always consumed here.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                sendResult(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the preview view of the camera fragment again
     */
    private void refreshCurrentFragment() {
        // Get the fragment at the camera position
        Fragment fragment = pagerAdapter.getCachedFragment(getCameraPageIndex());

        // If it's instance of CameraBackgroundFragment, show its preview view
        if (fragment instanceof CameraBackgroundFragment) {
            ((CameraBackgroundFragment) fragment).showPreviewView();
        }
    }

    /**
     * Asks the camera {@link Fragment} in {@link #viewPager} to take a picture.
     *
     * @return <b>true</b> if the camera Fragment can proceed, or <b>false</b> otherwise.
     */
    private boolean currentFragmentCanProceed() {
        // Always looks up the camera page, whichever page is current.
        Fragment fragment = pagerAdapter.getCachedFragment(getCameraPageIndex());
        if (fragment instanceof CameraBackgroundFragment) {
            // take picture callback
            return ((CameraBackgroundFragment) fragment).takePicture();
        }

        // Nothing is taken while the camera fragment is not cached.
        return false;
    }

    /**
     * Wraps the base context
     *
     * @param base the context to wrap.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {

            // The placeholder redirect selects the camera page through a nested call, which does
            // the work below; this outer call then stops.
            timber.log.Timber.d("onPageSelected: position = " + position);
            // if in the last fragment, we should revert back to the camera fragment
            if (viewPager.getCurrentItem() == getLastPageIndex()) {
                // the last page is a narrow placeholder page; it may not stay selected.
                timber.log.Timber.d("onPageSelected: getCurrentItem() == PAGES_COUNT-1");

                // scroll with animation to camera index
                viewPager.setCurrentItem(getCameraPageIndex(), true);
                return;
            }

            // If the position changed, notify the previous fragment to hide its frame.
            if (currentPosition != position) {
                // The previous page's frame is hidden before currentPosition moves on; otherwise
                // two frames would show.
                notifyFragmentVisibility(currentPosition, false);
                currentPosition = position;
            }

            // update the buttons for the selected page
            if (viewPager.getCurrentItem() == getCameraPageIndex()) {
                hideVisibleButtons();

                // The flag is set by the permission callbacks; until one of them runs it is false
                // and the fix-permissions button is shown.
                if (cameraPermissionGranted) {
                    showButton(takePictureButton);
                } else {
                    showButton(fixPermissionsButton);
                }
            } else {
                hideVisibleButtons();
                showButton(homepageButton);
            }

            // on page 3, reset the camera fragment to its preview view
            if (viewPager.getCurrentItem() == getRefreshPageIndex()) {
                // Selecting page 3 resets the camera page (4) to its preview, so a picture taken
                // earlier is gone when the user scrolls back.
                refreshCurrentFragment();
            }

            // Notify the fragment at this position that it is selected
            notifyFragmentVisibility(position, true);
    }

    /**
     * Hide a button with a nice animation.
     *
     * @param button the button that we should hide with an animation.
     */
    private void hideButton(Button button) {

        // A null button is ignored.
        if (button == null) { return; }

        // animate button to be hidden
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(button,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.0f));

        anim.setDuration(200L);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        // The alpha animates to 0, and hideVisibleButtons relies on that alpha rather than on
        // visibility.
        button.setVisibility(View.GONE);
    }

    /**
     * Call to hide any visible Button
     */
    private void hideVisibleButtons() {
        // Alpha above 0 counts as shown, including a button still fading in or out.
        if (homepageButton.getAlpha() > 0.0f) {
            hideButton(homepageButton);
        }
        if (takePictureButton.getAlpha() > 0.0f) {
            hideButton(takePictureButton);
        }
        if (retakePictureButton.getAlpha() > 0.0f) {
            hideButton(retakePictureButton);
        }
        if (fixPermissionsButton.getAlpha() > 0.0f) {
            hideButton(fixPermissionsButton);
        }
    }

    /**
     * Show a button with a nice animation
     *
     * @param button the button that we should show, with an animation.
     */
    private void showButton(Button button) {

        if (button == null) { return; }

        // Made visible before animating so the scale and fade-in can be seen; the animation starts
        // from the button's current scale and alpha.
        button.setVisibility(View.VISIBLE);
        // animate button to be shown
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(button,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f));

        anim.setDuration(200L);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Shows/Hides the frame for a fragment (Camera fragment or Background Image fragment)
     * @param position the position for which we should show / hide the frame
     * @param visibilityState whether the frame should be hidden or shown
     */
    private void notifyFragmentVisibility(int position, boolean visibilityState) {
        // Only cached fragments are notified; a null lookup matches neither type and does nothing.
        Fragment fragment = pagerAdapter.getCachedFragment(position);
        if (fragment instanceof ChooseBackgroundFragment) {
            if (visibilityState) {
                ((ChooseBackgroundFragment) fragment).showSelectedFrame();
            } else {
                ((ChooseBackgroundFragment) fragment).hideSelectedFrame();
            }
        }
        if (fragment instanceof CameraBackgroundFragment) {
            if (visibilityState) {
                ((CameraBackgroundFragment) fragment).showFrame();
            } else {
                ((CameraBackgroundFragment) fragment).hideFrame();
            }
        }
    }


    /**
     * Hook method called when an Activity started for a result has finished.
     *
     * @param requestCode the request code, given when starting the activity.
     * @param resultCode  the result code.
     * @param result      the result data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        timber.log.Timber.d("onActivityResult: requestCode = " + requestCode + " resultCode = " + resultCode);
        // returning from the app settings screen, ask for the permissions again
        if (requestCode == 12) {
            // resultCode is ignored; permissions are requested again whatever the user did in
            // settings.
            requestCameraPermissions();
        }
    }

    /**
     * Sends the chosen background back as the result and finishes.
     *
     * @param keepCurrentState when showing the toolbar, whether the stored background id should be left unchanged.
     */
    private void sendResult(boolean keepCurrentState) {
        timber.log.Timber.d("sendResult: send result");

        // 0 means no drawable. It is what the camera page stores, together with customBackground =
        // true.
        int backgroundId = 0;
        boolean customBackground = false;

        // if in the camera fragment, we put the custom background to true, and no imageid
        if (viewPager.getCurrentItem() == getCameraPageIndex()) {
            // this is a custom background, not taken from resources
            customBackground = true;

            logEvent("setThemeByCamera");
        } else {
            backgroundId = getBackgroundResource(viewPager.getCurrentItem());

            logEvent("setThemeByImage");
        }

        // With the toolbar, a back press (keepCurrentState true) leaves the stored id alone;
        // without it, the choice is always stored.
        if (EXTRA_SHOW_TOOLBAR) {
            // We need to save the new background preference if we didn't go back
            if (!keepCurrentState) {
                QueryPreferences.setStoredBackgroundId(this, backgroundId);

                // show toast
                TastyToast.makeText(this, getString(R.string.background_change_successful), Toast.LENGTH_SHORT, 1);
            }
        } else {
            // without the toolbar we always store the value we have chosen
            QueryPreferences.setStoredBackgroundId(this, backgroundId);
        }

        // build new result data
        final Intent data = new Intent();
        // The caller reads these two extras; on the camera page they are true and 0.
        data.putExtra("extra_custom_background", customBackground);
        data.putExtra("extra_image_id", backgroundId);

        LordemexRestClient.setLastTimeShown(this, 0);

        // RESULT_OK is returned even when leaving with the back button.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Initialize Firebase Analytics.
     */
    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onEvent(String message) {
    }

    @Override
    public void showError(String message) {
        runOnUiThread(() -> TastyToast.makeText(this, message, TastyToast.LENGTH_SHORT, TastyToast.ERROR));
    }

    public void logEvent(String eventString) {
        // Events are logged without parameters.
        analytics.logEvent(eventString, null);
    }

    /**
     * Convenience method for getting the background resource at a specific index
     *
     * @param currentItem the current position in the ViewPager
     * @return the resource drawable id, for a background that is selected
     */
    private int getBackgroundResource(int currentItem) {

        // Pages 0 to 3 map to the four backgrounds; the camera page (4) and the placeholder (5)
        // give 0.
        switch (currentItem) {
            case 0:
                return R.drawable.bg_dashboard_1;
            case 1:
                return R.drawable.bg_dashboard_2;
            case 2:
                return R.drawable.bg_dashboard_3;
            case 3:
                return R.drawable.bg_dashboard_4;
            default:
                return 0;
        }
    }

    private int getCameraPageIndex() {
        // These three indices must agree with getCount (6), the literal 5 in getPageWidth and the
        // cases in getBackgroundResource.
        return 4;
    }

    private int getRefreshPageIndex() {
        // The page next to the camera page; selecting it resets the camera preview.
        return 3;
    }

    private int getLastPageIndex() {
        // The narrow placeholder page; onPageSelected never lets it stay selected.
        return 5;
    }

    public int getLayoutResId() {
        return R.layout.activity_chose_background;
    }

    /**
     * Adapter that populates our ViewPager and caches the created Fragments
     */
    public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {

        private final SparseArray<WeakReference<Fragment>> fragmentCache = new SparseArray<>();

        /**
         * The constructor.
         *
         * @param fm the {@link FragmentManager}.
         */
        public BackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each real page takes 0.65 of the pager width, leaving 0.35 for neighbours; the
         * placeholder takes 0.15, so the camera page can be scrolled into view. The literal 5 must
         * match getLastPageIndex.
         */
        @Override
        public float getPageWidth(int position) {
            // last item will have 0.15 weight
            float width = position == 5 ? 0.15f : 0.65f;

            timber.log.Timber.d("getPageWidth: width = " + width + " pos = " + position);

            return width;
        }

        /**
         * Creates the fragment for a position: 0-3 backgrounds, 4 camera, 5 an empty placeholder
         *
         * @param position the position of the fragment that we want to show.
         * @return the fragment for this position
         */
        @Override
        public Fragment getItem(int position) {
            timber.log.Timber.d("getItem: getItem + " + position);

            if (position == getCameraPageIndex()) {

                // The permission flag is read once, at creation; later changes reach the fragment
                // through showCameraPreview or showNoCameraView.
                return CameraBackgroundFragment.newInstance(position, cameraPermissionGranted, new OnPositionSelectedListener() {
                    @Override
                    public void onPositionSelected(int newPosition) {

                        timber.log.Timber.d("OnClick: callback");
                        viewPager.setCurrentItem(newPosition);
                    }
                });
            }

            if (position == getLastPageIndex()) {

                // The placeholder page shows no background and chooses nothing.
                return ChooseBackgroundFragment.newEmptyInstance(true);
            }

            int backgroundRes = getBackgroundResource(position);

            ChooseBackgroundFragment backgroundFragment;

            // only the first background is selected by default
            boolean isSelected = position == 0;

            // Only page 0 is created selected, matching the pager's start position.
            timber.log.Timber.d("getItem: position = " + position + " isSelected = " + isSelected);

            backgroundFragment = ChooseBackgroundFragment.newInstance(backgroundRes, isSelected, position, new OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int newPosition) {

                    // a click on the current page chooses it, otherwise scroll to the clicked page
                    if (newPosition == viewPager.getCurrentItem()) {
                        // Tapping the page already shown chooses it; tapping a neighbour only
                        // scrolls to it.
                        sendResult(false);
                    } else {
                        viewPager.setCurrentItem(newPosition);
                    }
                }
            });


            return backgroundFragment;
        }

        @Override
        public int getCount() {
            // Four backgrounds, the camera page and the placeholder.
            return 6;
        }

        /**
         * Cache fragments inside the ViewPager
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded on every instantiation, however the fragment was produced. The weak
            // reference means the cache never keeps a fragment alive.
            fragmentCache.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        /**
         * Removes the fragment from the cache
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys it, so lookups stop returning it at once.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Call to return a fragment that has been cached
         */
        public Fragment getCachedFragment(int position) {
            // Returns null for a page never instantiated, already destroyed, or collected.
            WeakReference<Fragment> reference = fragmentCache.get(position);
            if (reference != null) {
                return reference.get();
            }
            return null;
        }
    }
}
