/*
 * Shows one resident's profile: a collapsing toolbar titled with the name, a blurred cover image,
 * a round profile picture with an initials placeholder, and a list of detail rows. The resident
 * comes from the saved instance state when present, otherwise from the launching intent's extras.
 * onCreate then builds the detail rows, title, images and list in that order. onPostCreate ties
 * the app bar scroll offset to a white fade over the cover and swaps the picture for an edit menu
 * item. updateResident reruns the same setup steps for a new resident.
 */
package com.lordemex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.Resident;
import com.lordemex.residents.details.DetailsAdapter;
import com.lordemex.residents.details.LordemexBaseActivity;
import com.lordemex.residents.details.ResidentDetails;
import com.lordemex.residents.edit.ResidentEditActivity;
import com.phonegap.lordemex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class ResidentDetailsActivity extends LordemexBaseActivity {
    public static final String TAG = "ResidentDetailsActivity";

    /**
     * Bundle key under which onSaveInstanceState stores mResident; onCreate reads it before
     * falling back to the intent extras.
     */
    public static final String RESIDENT_DETAILS_CACHE = "resident_cache";

    /**
     * Extra key read from the incoming intent and reused when handing the resident to
     * ResidentEditActivity.
     */
    public static final String EXTRA_RESIDENT_DETAILS = "resident_details";

    /**
     * Extra key for the shared element transition name applied to the profile picture on Lollipop
     * and later.
     */
    public static final String EXTRA_RESIDENT_TRANSITION_NAME = "resident_transition_name";

    /**
     * Null when neither saved state nor extras hold a resident; most readers below check for null
     * before using it.
     */
    private Resident mResident;

    /**
     * Replaced with a fresh list by loadDetailItems and left unchanged when mResident is null.
     */
    private List<ResidentDetails> mDetails;

    private AppBarLayout mAppBar;

    private CircleImageView mProfilePicture;

    private ImageView mEditBadge;
    private ImageView mCoverPhoto;

    private RecyclerView mDetailList;

    /**
     * Set only once the options menu is inflated, so it can still be null when the scroll listener
     * first fires.
     */
    private MenuItem mEditMenuItem;

    private ViewGroup mPictureContainer;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    /**
     * Remembers the picture's current scale state so the offset listener, which fires on every
     * scroll step, starts an animation only when the state actually changes.
     */
    private boolean isPictureVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content transitions need API 21; requestFeature must run before setContentView adds
        // content, so this block stays above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide transition = new Slide(Gravity.END);
            transition.setInterpolator(new DecelerateInterpolator());
            transition.setDuration(200);
            // Excluding the navigation bar background keeps the system bar from sliding along with
            // the content.
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setExitTransition(transition);
        }


        setContentView(R.layout.activity_resident_details);
        // init must follow setContentView because it looks up views, and getExtras relies on
        // mProfilePicture having been found here.
        init();

        if (savedInstanceState != null && savedInstanceState.containsKey(RESIDENT_DETAILS_CACHE)) {
            mResident = savedInstanceState.getParcelable(RESIDENT_DETAILS_CACHE);
        } else {
            getExtras();
        }

        // loadDetailItems has to fill mDetails before setupDetailsList hands it to the adapter.
        loadDetailItems();
        setupToolbarTitle();
        setupImages();
        setupDetailsList();

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);

        mAppBar.addOnOffsetChangedListener((appBarLayout, offset) -> {
            int scrollRange = appBarLayout.getTotalScrollRange();
            // offset runs from 0 when expanded to -scrollRange when collapsed, so alpha runs 0 to
            // 1; with scrollRange 300 and offset -150, alpha is 0.5.
            float alpha = -((float) offset / scrollRange);
            setToolbarBackground(alpha);
            // The switch point is a third of the range: with scrollRange 300 the threshold is
            // -100, so offset -150 hides the picture and shows the edit menu item.
            if (offset < - (scrollRange / 3)) {
                showProfilePicture(false);
                showEditMenuButton(true);
            } else {
                showProfilePicture(true);
                showEditMenuButton(false);
            }
        });

        // After 600 ms the edit badge scales to full size, and the profile picture's transition
        // name is cleared.
        new Handler().postDelayed(() -> {
            mEditBadge.animate().scaleX(1).scaleY(1)
                    .setDuration(200).setInterpolator(new DecelerateInterpolator())
                    .start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mProfilePicture.setTransitionName(null);
            }
        }, 600);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // Kept so showEditMenuButton can toggle the item; returning true makes the menu visible.
        mEditMenuItem = menu.findItem(R.id.menu_item_edit);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Skipped when no resident was loaded, so onCreate then falls back to the extras.
        if (mResident != null) {
            bundle.putParcelable(RESIDENT_DETAILS_CACHE, mResident);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up behaves like back; every item, handled or not, reports true.
                onBackPressed();
                break;
            case R.id.menu_item_edit:
                openResidentEditActivity();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up arrow is enabled only when the support action bar was actually created from the
        // toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mProfilePicture = findViewById(R.id.resident_details_profile_picture);
        mCoverPhoto = findViewById(R.id.resident_details_cover);
        mDetailList = findViewById(R.id.resident_details_list);
        mAppBar = findViewById(R.id.app_bar);
        mPictureContainer = findViewById(R.id.resident_details_img_container);
        mEditBadge = findViewById(R.id.resident_details_edit_badge);

        // setting toolbar margin
        mCollapsingToolbarLayout =
                findViewById(R.id.toolbar_layout);

        // The cast requires the toolbar's parent to be the multiline CollapsingToolbarLayout; any
        // other parent throws ClassCastException.
        CollapsingToolbarLayout.LayoutParams params =
                (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();

        // Pushes the toolbar down by the status bar height.
        int marginTop = Utils.getStatusBarHeight(this);
        params.topMargin = marginTop;
        toolbar.setLayoutParams(params);

        // Tapping the picture opens the editor, the same action as the edit menu item.
        mPictureContainer.setOnClickListener(v -> openResidentEditActivity());
    }

    private void getExtras() {
        Bundle extras = this.getIntent().getExtras();

        // Null when the intent carries no extras.
        mResident = (extras != null) ?  extras.getParcelable(EXTRA_RESIDENT_DETAILS) : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName =
                    (extras != null) ? extras.getString(EXTRA_RESIDENT_TRANSITION_NAME)
                            : null;
            // A null name is set when extras are missing.
            mProfilePicture.setTransitionName(transitionName);
        }
    }


    private void setupDetailsList() {
        // The first call creates the adapter and a vertical linear layout manager; later calls
        // from updateResident reuse the adapter and pass it the new list.
        if (mDetailList.getAdapter() == null) {
            mDetailList.setAdapter(new DetailsAdapter(mDetails));
            mDetailList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        } else {
            ((DetailsAdapter) mDetailList.getAdapter()).updateDetails(mDetails);
        }
    }

    private void setupToolbarTitle() {
        if (mCollapsingToolbarLayout != null && mResident != null) {
            // Gives "First Last"; a null name part is printed as the text "null" by String.format.
            mCollapsingToolbarLayout.setTitle(String.format("%s %s", mResident.getFirstName(), mResident.getLastName()));
        }
    }

    private void setupImages() {
        loadCoverPhoto();
        loadProfilePhoto();
    }


    private void loadCoverPhoto() {
        // A stored resource id above 0 selects a built-in background; otherwise the custom picture
        // from PictureUtils is loaded. Both paths blur with radius 25 and sampling 3, show a 30%
        // size thumbnail first, and use bg_dashboard_1 on a null source or a failed load.
        if (QueryPreferences.getStoredBackgroundId(this) > 0) {
            Glide.with(this).load(QueryPreferences.getStoredBackgroundId(this))
                    .thumbnail(0.3f)
                    .apply(new RequestOptions().fallback(R.drawable.bg_dashboard_1)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                            .error(R.drawable.bg_dashboard_1)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))))
                    .transition(withCrossFade())
                    .apply(bitmapTransform(new BlurTransformation(25, 3)))
                    .into(mCoverPhoto);
        } else {
            Glide.with(this).load(PictureUtils.getCustomBgPicture(this))
                    .thumbnail(0.3f)
                    .apply(new RequestOptions().fallback(R.drawable.bg_dashboard_1)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                            .error(R.drawable.bg_dashboard_1)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))))
                    .transition(withCrossFade())
                    .apply(bitmapTransform(new BlurTransformation(25, 3)))
                    .into(mCoverPhoto);

        }
    }

    private void loadProfilePhoto() {

        // create placeholder drawable
        TextDrawable drawable = TextDrawable
                .builder()
                .beginConfig()
                .fontSize(Utils.dpInPx(this, 48))
                .height(Utils.dpInPx(this, 120))
                .width(Utils.dpInPx(this, 120))
                .endConfig()
                .buildRound(String
                        .format("%s%s", mResident != null ? initialOf(mResident.getFirstName()) : "",
                                mResident != null ? initialOf(mResident.getLastName()) : "").toUpperCase(),
                        ContextCompat.getColor(this, R.color.colorSkyDark));

        // A null URL shows the fallback, a failed load shows the error drawable, and the
        // placeholder appears while loading; all three are the initials circle.
        Glide.with(this).load(mResident != null ? mResident.getImgUrl() : null)
                .thumbnail(0.3f)
                .apply(new RequestOptions()
                        .placeholder(drawable)
                        .fallback(drawable)
                        .error(drawable))
                .transition(withCrossFade())
                .into(mProfilePicture);
    }

    /**
     * Null or empty names contribute no letter, so a missing last name leaves a single initial.
     */
    private static String initialOf(String name) {
        return (name == null || name.isEmpty()) ? "" : name.substring(0, 1);
    }

    private void loadDetailItems() {
        if (mResident != null) {
            // Title code 1 selects the Mr string and any other value selects Mrs, giving rows like
            // "Mr First Last".
            ResidentDetails nameDetails = new ResidentDetails(R.drawable.ic_resident_name,
                    String.format("%s %s %s", mResident.getTitle() == 1 ? getString(R.string.title_mr) :
                                    getString(R.string.title_mrs), mResident.getFirstName(), mResident.getLastName())
                    , getString(R.string.resident_details_name));

            ResidentDetails credentialsDetails = new ResidentDetails(R.drawable.ic_resident_credentials,
                    mResident.getUserName(), getString(R.string.resident_details_credentials));

            ResidentDetails phoneDetails = new ResidentDetails(R.drawable.ic_resident_phone,
                    mResident.getMobileNumber(), getString(R.string.resident_details_phone));

            ResidentDetails emailDetails = new ResidentDetails(R.drawable.ic_resident_mail,
                    mResident.getEmailAddress(), getString(R.string.resident_details_email));

            ResidentDetails pinDetails = new ResidentDetails(R.drawable.ic_resident_pin,
                    mResident.getPinCode(), getString(R.string.resident_details_pin));

            ResidentDetails keyFobDetails = new ResidentDetails(R.drawable.ic_resident_key_fob,
                    mResident.getKeyFobId(), getString(R.string.resident_details_key_fob));

            // This row's text is fixed and does not come from the resident.
            ResidentDetails locationDetails = new ResidentDetails(R.drawable.ic_resident_location,
                    "Use phone location", getString(R.string.resident_details_location));

            // The argument order is the display order; wrapping in ArrayList gives a resizable
            // list rather than the fixed-size Arrays.asList view.
            mDetails = new ArrayList<>(Arrays.asList(nameDetails,
                    credentialsDetails, phoneDetails, emailDetails, pinDetails, keyFobDetails, locationDetails));
        }

    }

    private void showProfilePicture(boolean show) {
        // hiding or showing profile picture on toolbar enter and leave
        if (!show && isPictureVisible) {
            isPictureVisible = false;
            mPictureContainer.animate().scaleX(0).scaleY(0)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

        } else if (show && !isPictureVisible) {
            isPictureVisible = true;
            mPictureContainer.animate().scaleX(1).scaleY(1)
                    .setDuration(350)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }

    private void showEditMenuButton(boolean show) {
        if (mEditMenuItem != null) {
            mEditMenuItem.setVisible(show);
        }
    }

    private void setToolbarBackground(float value) {
        // Paints white over the cover with opacity from alpha: 0 leaves it untouched, 1 gives
        // opaque white, and 0.5 gives 127 because the cast truncates 127.5.
        mCoverPhoto.setColorFilter(Color.argb((int)(255 * value), 255, 255, 255));
    }

    private void openResidentEditActivity() {
        Intent editIntent = new Intent(this.getApplicationContext(), ResidentEditActivity.class);
        // Passes the current resident under the same extra key this activity reads, then plays the
        // slide in and out from top animations.
        editIntent.putExtra(EXTRA_RESIDENT_DETAILS, mResident);
        startActivity(editIntent);
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    /**
     * Replaces the shown resident and reruns the onCreate setup steps, with images loaded last; a
     * null resident leaves mDetails as it was.
     */
    public void updateResident(Resident resident) {
        mResident = resident;
        loadDetailItems();
        setupToolbarTitle();
        setupDetailsList();
        setupImages();
    }

}
