/*
 * Shows one contact person's details under a collapsing header and lets the user open the edit
 * screen or delete the contact. The contact comes from the saved instance state when the screen is
 * recreated, and otherwise from the launching intent's "contact_details" extra. onCreate then
 * fills the title, the initials avatar and the phone and email blocks from it. Scrolling the app
 * bar tints the cover, shrinks the picture container and toggles the edit menu item. Deletion
 * passes through a confirm dialog to the presenter, which answers through closeScreen or
 * showError.
 */
package com.lordemex.contacts.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lordemex.AppUtils;
import com.lordemex.api.ContactPerson;
import com.lordemex.contacts.edit.ContactEditActivity;
import com.lordemex.residents.MvpActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import logging.core.AppLogger;
import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Contacts details screen
 */
public class ContactDetailsActivity extends MvpActivity<ContactDetailsPresenter>
        implements ContactDetailsView {

    public final static String logTag = ContactDetailsActivity.class.getSimpleName();

    private AppBarLayout appBar;
    private CircleImageView profilePicture;
    private ImageView coverImage;
    private ViewGroup imageContainer;
    private ImageView editBadge;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Assigned only when onCreateOptionsMenu runs, so setEditVisible ignores offset changes that
     * arrive before the menu exists.
     */
    private MenuItem editMenuItem;
    private Button deleteButton;
    /**
     * Contact currently shown. onSaveInstanceState stores it under "contanct_cache", so recreation
     * restores it instead of rereading the intent, and updateContact replaces it.
     */
    private ContactPerson contact;
    private TextView landText;
    private TextView mobileText;
    private TextView emailText;
    private ViewGroup landlineBlock;
    private ViewGroup mobileBlock;
    private ViewGroup emailBlock;
    private ViewGroup phoneNumbersContainer;


    @NonNull
    @Override
    public ContactDetailsPresenter createPresenter() {
        return createDetailsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_details);
        // From API 23 the content is laid out behind the status bar with dark status icons. From
        // API 28 the second call replaces these flags and adds a light navigation bar, so on 28
        // and later both branches run and the later one wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // Views must be looked up before updateTitle and refreshProfile use collapsingToolbar and
        // profilePicture.
        setupViews();

        // A saved contact takes priority over the intent extra, so a contact replaced through
        // updateContact is the one restored after recreation.
        boolean haveSavedContact = savedInstanceState != null && savedInstanceState.containsKey("contanct_cache");
        if (haveSavedContact) {
            contact = savedInstanceState.getParcelable("contanct_cache");
        } else {
            readContactFromIntent();
        }

        updateTitle();
        refreshProfile();
        // bindDetailViews must run first, because bindContactDetails writes into the text and
        // block views that it looks up.
        bindDetailViews();
        bindContactDetails();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Registered here, where onCreate has already assigned appBar.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);

        // animate edit button
        final Handler handler = new Handler();
        // The badge scale-up is posted to run 500 ms later on the main thread's looper.
        handler.postDelayed(this::animateEditBadge, 500);
    }

    /**
     * verticalOffset runs from 0 when the bar is fully expanded down to -max when it is collapsed,
     * so both ratios grow from 0 to 1. For example, max 400 and offset -100 give 0.25, which is a
     * cover tint alpha of 63 and a container scale of 0.75. Past -200 the edit item appears.
     */
    private void onAppBarOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset) {
        int max = appBarLayout.getTotalScrollRange();

        float alpha = -((float) verticalOffset / (float) max);
        setCoverTint(alpha);

        float alphaImgContainer = (float) verticalOffset / (float) -max;
        applyImageScale(imageContainer, alphaImgContainer);

        // The edit menu item shows only once more than half the scroll range is collapsed, when
        // the clickable picture container has mostly shrunk away.
        if (verticalOffset < -(max / 2)) {
            setEditVisible(true);
        } else {
            setEditVisible(false);
        }
    }

    /**
     * Scales the badge to full size over 250 ms with a slight overshoot. On API 21 and later it
     * then clears the picture's transition name, so the picture no longer takes part as a shared
     * element in later transitions.
     */
    private void animateEditBadge() {
        editBadge.animate().scaleX(1).scaleY(1).setDuration(250).setInterpolator(new OvershootInterpolator(1.5f)).start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            profilePicture.setTransitionName(null);
        }
    }

    /**
     * Creates the {@link ContactDetailsPresenter} used by this screen.
     */
    public ContactDetailsPresenter createDetailsPresenter() {
        return new ContactDetailsPresenter(this);
    }

    /**
     * alpha 0 keeps the container at full size and full opacity, and alpha 1 shrinks it to nothing
     * and makes it transparent. For example, 0.4 gives a scale and opacity of 0.6.
     */
    private void applyImageScale(ViewGroup container, float alpha) {
        float scale = 1 - alpha;
        container.setScaleX(scale);
        container.setScaleY(scale);
        container.setAlpha(scale);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // Kept so that scroll callbacks can show or hide the edit item.
        editMenuItem = menu.findItem(R.id.menu_item_edit);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null contact is saved; with nothing saved, onCreate falls back to the intent.
        if (contact != null) {
            outState.putParcelable("contanct_cache", contact);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_item_edit:
                openEditScreen();
                break;

            default:
                break;
        }

        // Returns true for every item, including unhandled ones.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        profilePicture = findViewById(R.id.contact_details_profile_picture);
        coverImage = findViewById(R.id.contact_details_cover);
        appBar = findViewById(R.id.app_bar);
        imageContainer = findViewById(R.id.contact_details_img_container);
        editBadge = findViewById(R.id.contact_details_edit_badge);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        deleteButton = findViewById(R.id.contact_details_delete_btn);

        // The toolbar gets a top margin equal to the status bar height, because onCreate lays the
        // content out under the status bar. The cast requires the toolbar's parent to be the
        // multiline CollapsingToolbarLayout.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        params.topMargin = AppUtils.getStatusBarHeight(this);
        toolbar.setLayoutParams(params);

        // Tapping the picture container opens the edit screen, the same as the menu item does.
        imageContainer.setOnClickListener(this::onEditClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void onEditClick(View v) {
        openEditScreen();
    }

    private void onDeleteClick(View v) {
        logFirebaseEvent("tapDeleteContactBtn");
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        // Without a contact there is no name to show and no id to delete, so nothing happens.
        if (contact == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.resident_undo_dialog_message, contact.getFirstName(), contact.getLastName()));
        builder.setPositiveButton(R.string.resident_list_dialog_positive, this::onDeleteConfirmed);
        builder.setNegativeButton(R.string.resident_list_dialog_negative, ContactDetailsActivity::onDeleteCancelled);
        builder.show();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is dismissed first; the presenter's result arrives later through closeScreen
        // or showError.
        deleteContact();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteContact() {
        if (contact != null) {
            mPresenter.deleteContact(contact);
        }
    }

    /**
     * Leaves contact null when the intent has no extras or no "contact_details" entry.
     */
    private void readContactFromIntent() {
        final Intent intent = getIntent();
        contact = null;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            contact = extras.getParcelable("contact_details");
        }
    }

    private void updateTitle() {
        if (collapsingToolbar != null && contact != null) {
            // The title is a salutation followed by the first and last name. Title code 1 picks
            // the Mr string, and any other code, such as 2 or 0, picks the Mrs string.
            collapsingToolbar.setTitle(String.format("%s %s %s",
                    contact.getTitle() == 1 ? getString(R.string.title_mr) : getString(R.string.title_mrs),
                    contact.getFirstName(),
                    contact.getLastName()));
        }
    }

    private void refreshProfile() {
        // Any exception while building the avatar is swallowed and leaves the picture as it was.
        // That includes a null name, or an empty one that makes charAt(0) fail.
        try {
            prepareProfile();
            loadInitialsAvatar();
        } catch (Exception ignored) {}
    }

    private void prepareProfile() { }

    private void loadInitialsAvatar() {
        // Builds a 120 dp square drawable with 48 dp text on the sky-dark color. The text is the
        // upper-cased first letters of the first and last name, so "ann" and "lee" give "AL".
        final com.amulyakhare.textdrawable.TextDrawable avatar = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()
                .fontSize(AppUtils.dpToPx(this, 48))
                .width(AppUtils.dpToPx(this, 120))
                .height(AppUtils.dpToPx(this, 120))
                .endConfig()
                .build(String.format("%s%s", contact.getFirstName().charAt(0), contact.getLastName().charAt(0)).toUpperCase(),
                        ContextCompat.getColor(this, R.color.colorSkyDark));
        profilePicture.setImageDrawable(avatar);
    }

    private void setEditVisible(boolean editVisible) {
        if (editMenuItem != null) {
            editMenuItem.setVisible(editVisible);
        }
    }

    private void setCoverTint(float alpha) {
        // alpha from 0 to 1 maps to 0 to 255 by truncation, so 0.5 gives 127. The white filter
        // whitens the cover more as the bar collapses.
        int alphaInt = (int) (alpha * 255f);
        coverImage.setColorFilter(Color.argb(
                alphaInt,
                255,
                255,
                255));
    }

    private void openEditScreen() {
        logFirebaseEvent("tapEditContactInfo");
        final Intent intent = new Intent(getApplicationContext(), ContactEditActivity.class);
        // Passes the current contact under the same "contact_details" key that the edit screen
        // reads. A null contact makes the edit screen run in add mode.
        intent.putExtra("contact_details", contact);
        startActivity(intent);
        // Slide-from-top animations; the edit screen plays the bottom pair when it finishes.
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    private void bindDetailViews() {
        landText = findViewById(R.id.contact_details_land);
        mobileText = findViewById(R.id.contact_details_mobile);
        emailText = findViewById(R.id.contact_details_email);
        landlineBlock = findViewById(R.id.contact_details_landline_block);
        phoneNumbersContainer = findViewById(R.id.contact_details_phone_numbers_container);
        mobileBlock = findViewById(R.id.contact_details_mobile_block);
        emailBlock = findViewById(R.id.dashboard_email_block);
    }

    /**
     * Requires bindDetailViews to have run and contact to be set.
     */
    private void bindContactDetails() {
        landText.setText(contact.getPhoneNumber());
        mobileText.setText(contact.getMobilePhoneNumber());
        emailText.setText(contact.getEmailAddress());

        setBlockVisibility(contact.getPhoneNumber(), landlineBlock);
        setBlockVisibility(contact.getMobilePhoneNumber(), mobileBlock);
        setBlockVisibility(contact.getEmailAddress(), emailBlock);

        // The section holding both phone blocks is hidden only when both numbers are null or
        // empty, so an email-only contact shows no phone section.
        if ((contact.getPhoneNumber() != null && !contact.getPhoneNumber().isEmpty()) ||
            (contact.getMobilePhoneNumber() != null && !contact.getMobilePhoneNumber().isEmpty())) {
            phoneNumbersContainer.setVisibility(View.VISIBLE);
        } else {
            phoneNumbersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the block container when <code>data</code> is not empty, hides it otherwise.
     *
     * @param data            - data used to determine the visibility of the container
     * @param blockContainer - actual view container
     */
    private void setBlockVisibility(final String data, final ViewGroup blockContainer) {
        AppLogger.debug("showHideBlock: ");
        if (data == null || data.isEmpty()) {
            blockContainer.setVisibility(View.GONE);
        } else {
            AppLogger.debug("showHideBlock: data = " + data + " is not empty");
            blockContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the shown contact and rebinds the title, the detail blocks and the avatar in place.
     */
    public void updateContact(ContactPerson contact) {
        this.contact = contact;
        updateTitle();
        bindContactDetails();
        refreshProfile();
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    /**
     * The presenter calls this after a successful delete; going through onBackPressed ends the
     * screen.
     */
    @Override
    public void closeScreen() {
        onBackPressed();
    }

    @Override
    public void showError(String errorMessage) {
        // Shows the presenter's text as it is: either a numeric error code as a string or the
        // server response's reason.
        TastyToast.makeText(this, errorMessage, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }
}
