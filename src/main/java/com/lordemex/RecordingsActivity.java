/*
 * Shows recorded footage per camera in a ViewPager with tabs, using the camera list already held
 * by LordemexRestClient instead of fetching it here. With no cameras it shows an error text
 * instead. Freemium accounts also get an upgrade prompt and a button that starts an ACTION_VIEW
 * intent for the upgrade URL. With cameras it builds a RecordingsPagerAdapter over the list and
 * shows tabs only when there are two or more. For a single camera it puts that camera's name in
 * the title instead.
 */
package com.lordemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.adapters.RecordingsPagerAdapter;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dto.camera.BasicCameraInformation;
import com.phonegap.lordemex.R;

import java.util.List;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RecordingsActivity extends MultiFragmentActivity {

    private static final String TAG = "RecordingsActivity";

    /**
     * Provides a recordings fragment for each camera.
     */
    private RecordingsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private LordemexRestClient mLordemexClient;
    private TextView mErrorMessage;
    private Button mErrorActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar_with_tabs);
        initView();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.recordings_title));
        }

        mLordemexClient = LordemexRestClient.getClient(this);

        // A null cameras object and an empty list both count as having no cameras; in that case
        // the pager adapter is never set.
        if (mLordemexClient.getCameras() == null || mLordemexClient.getCameras().getCameras().isEmpty()) {
            // show error - cannot show next screen without a camera
            Timber.d("onCreate: no cameras found ");
            mErrorMessage.setVisibility(View.VISIBLE);
            // Freemium accounts get the upgrade text and button. Other accounts see only the plain
            // no-cameras message, and the button keeps the visibility the layout gives it.
            if (QueryPreferences.isFreemium(this)) {
                mErrorActionButton.setVisibility(View.VISIBLE);

                String upgradeMessage = getString(R.string.freemium_message, getString(R.string.app_name));
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // The text is the warning title, a blank line, and then the upgrade message with
                // the app name filled in.
                sb.append(getString(R.string.warning)).append("\n\n").append(upgradeMessage);
                CalligraphyTypefaceSpan boldTypeFace = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(),
                        "fonts/metaweb-bold.ttf"));
                // The bold span covers only the warning title. If that string has 7 characters,
                // the span runs over indexes 0 to 7, and the two newlines and the message keep the
                // default font.
                sb.setSpan(boldTypeFace, 0, getString(R.string.warning).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mErrorMessage.setText(sb, TextView.BufferType.SPANNABLE);
            } else {
                mErrorMessage.setText(getString(R.string.no_cameras_found));
            }
        } else {
            mErrorMessage.setVisibility(View.GONE);
            mErrorActionButton.setVisibility(View.GONE);
            List<BasicCameraInformation> cameras = mLordemexClient.getCameras().getCameras();
            // Example: three cameras show three tabs. One camera hides the tab row and names that
            // camera in the title. The last branch covers a size of zero.
            if (cameras.size() > 1) {
                mTabLayout.setVisibility(View.VISIBLE);
            } else if (cameras.size() == 1) {
                mTabLayout.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getString(R.string.recordings_from_title, cameras.get(0).getName()));
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
            mSectionsPagerAdapter = new RecordingsPagerAdapter(getSupportFragmentManager(), cameras);

            // Set up the ViewPager with the sections adapter.
            mViewPager.setAdapter(mSectionsPagerAdapter);

            // Called after setAdapter so the tabs are built from the adapter's pages, one per
            // camera.
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // The listener is attached in every case, but this code makes the button visible only for
        // freemium accounts with no cameras.
        mErrorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent freemiumUpgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
                startActivity(freemiumUpgradeIntent);
            }
        });
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.my_tabs);
        mViewPager = (ViewPager) findViewById(R.id.my_container);
        mErrorMessage = (TextView) findViewById(R.id.status_error_message);
        mErrorActionButton = (Button) findViewById(R.id.error_action_button);
    }
}
