/*
 * Full-screen screen that shows one resident: a blurred cover photo, a round profile picture, a
 * collapsing title and five detail rows. The resident comes from saved state or the launching
 * intent and drives every view. Scrolling the app bar fades and shrinks the picture, tints the
 * cover white and reveals an edit menu item. Deletion goes through a confirm dialog to the
 * presenter, whose callbacks close the screen or show a toast. While resumed, a local broadcast
 * receiver watches push events, logging out on user removal and flagging the dashboard for refresh
 * on alarm or firmware events.
 */
package com.lordemex.residents.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.Resident;
import com.lordemex.residents.edit.ResidentEditActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.phonegap.lordemex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class ResidentDetailsActivity extends MvpActivity<ResidentDetailsPresenter>
		implements ResidentDetialsView {

	public static final String TAG = ResidentDetailsActivity.class.getSimpleName();

	public static final String EXTRA_RESIDENT_POSITION_IN_LIST = "resident_position_in_list";
	public static final String EXTRA_RESIDENT_DETAILS = "resident_details";
	public static final String EXTRA_RESIDENT_TRANSITION_NAME = "resident_transition_name";
	public static final String RESIDENT_DETAILS_CACHE = "resident_cache";

	/**
	 * Tracks the state last animated by showProfilePicture, so repeated calls with the same value
	 * do not restart an animation.
	 */
	private boolean isPictureVisible = true;

	private CircleImageView mProfilePicture;
	private ImageView mCoverPhoto;
	private ImageView mEditBadge;
	private RecyclerView mDetailList;
	private AppBarLayout mAppBar;
	private Button mDeleteBtn;
	private ViewGroup mPictureContainer;
	private List<ResidentDetails> mDetails;
	private Resident mResident;
	private int positionInList;
	private MenuItem mEditMenuItem;
	private CollapsingToolbarLayout mCollapsingToolbarLayout;

	private LordemexRestClient mLordemexRestClient;
	private TriggiRestClient mTriggiRestClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLordemexRestClient = LordemexRestClient.getClient(this);
		mTriggiRestClient = TriggiRestClient.getClient(this);

		// From Lollipop on, the same slide transition with a 200 ms decelerate is used for
		// entering and leaving; the navigation bar background is excluded so it does not slide
		// with the content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().requestFeature(12);
			Slide slide = new Slide(5);
			slide.setInterpolator(new android.view.animation.DecelerateInterpolator());
			slide.setDuration(200);
			slide.excludeTarget(android.R.id.navigationBarBackground, true);
			getWindow().setEnterTransition(slide);
			getWindow().setExitTransition(slide);
		}

		setContentView(R.layout.activity_resident_details);

		// The layout draws behind the status bar with dark status bar icons; init offsets the
		// toolbar to match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// setSystemUiVisibility replaces the whole flag set, so the Pie branch repeats the earlier
		// flags and adds dark navigation bar icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}


		// init must run before getExtras, because getExtras sets the transition name on
		// mProfilePicture, and before the delete button check, which uses mDeleteBtn.
		init();

		// A resident saved in onSaveInstanceState takes priority over the intent extras, so a
		// recreated screen shows the copy it held.
		if (savedInstanceState != null && savedInstanceState.containsKey(RESIDENT_DETAILS_CACHE)) {
			mResident = savedInstanceState.getParcelable(RESIDENT_DETAILS_CACHE);
		} else {
			getExtras();
		}

		// The delete button is hidden when the shown resident's user name equals the stored last
		// user.
		if (mResident != null) {
			if (mResident.getUserName().equals(QueryPreferences.getLastUser(this)))
				mDeleteBtn.setVisibility(View.GONE);
		}

		// loadDetailItems must precede setupDetailsList because it builds mDetails, which becomes
		// the adapter's data; with no resident mDetails stays null and the list is empty.
		loadDetailItems();
		setupToolbarTitle();
		setupImages();
		setupDetailsList();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// verticalOffset runs from 0 when the bar is fully expanded to -maxScroll when it is
		// collapsed. For example, maxScroll 400 and offset -100 give percentage -0.25: the cover
		// gets a white tint of alpha (int)(0.25*255)=63 and the picture is drawn at scale and
		// alpha 0.75.
		mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
			int maxScroll = appBarLayout.getTotalScrollRange();
			float percentage = (float) verticalOffset / maxScroll;

			setToolbarBackground(-percentage);
			scaleProfilePicture(mPictureContainer, (float) verticalOffset / -maxScroll);

			// The edit menu item appears only once the bar is more than half collapsed; with
			// maxScroll 400 that means an offset below -200, when the picture itself has mostly
			// faded.
			if (verticalOffset < -(maxScroll / 2)) {
				showEditMenuButton(true);
			} else {
				showEditMenuButton(false);
			}
		});

		// After 500 ms the edit badge grows to full size with a slight overshoot, and the
		// shared-element name set by getExtras is cleared.
		new Handler().postDelayed(() -> {
			mEditBadge.animate().scaleX(1).scaleY(1)
					.setDuration(250)
					.setInterpolator(new OvershootInterpolator(1.5f))
					.start();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mProfilePicture.setTransitionName(null);
			}
		}, 500);
	}

	@Override
	public ResidentDetailsPresenter createPresenter() {
		return new ResidentDetailsPresenter(this);
	}

	/**
	 * percent 0 leaves the container at full size and opacity; percent 1 shrinks it to nothing and
	 * hides it.
	 */
	private void scaleProfilePicture(ViewGroup view, float percent) {
		view.setScaleX(1 - percent);
		view.setScaleY(1 - percent);
		view.setAlpha(1 - percent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		mEditMenuItem = menu.findItem(R.id.menu_item_edit);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mResident != null) {
			outState.putParcelable(RESIDENT_DETAILS_CACHE, mResident);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_edit:
				openResidentEditActivity();
				logFirebaseEvent("tapEditResidentInfo");
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public String getActivityName() {
		return getClass().getSimpleName();
	}

	/**
	 * Called by the presenter after a successful delete; leaving the screen returns to whatever
	 * screen opened it.
	 */
	@Override
	public void onResidentDeleted() {
		onBackPressed();
	}

	@Override
	public void onErrorDeleteResident(String reason) {
		// The server reason "cannotDeleteHomeOwnerUser" is mapped to a localized message; any
		// other reason, which can be a bare response code such as "401", is shown as it is.
		switch (reason) {
			case "cannotDeleteHomeOwnerUser":
				com.sdsmdg.tastytoast.TastyToast.makeText(this, getString(R.string.delete_account_holder_error), 0, 3);
				break;
			default:
				com.sdsmdg.tastytoast.TastyToast.makeText(this, reason, 0, 3);
		}
	}

	private void init() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		mProfilePicture = findViewById(R.id.resident_details_profile_picture);
		mCoverPhoto = findViewById(R.id.resident_details_cover);
		mDetailList = findViewById(R.id.resident_details_list);
		mDeleteBtn = findViewById(R.id.resident_details_delete_btn);
		mAppBar = findViewById(R.id.app_bar);
		mPictureContainer = findViewById(R.id.resident_details_img_container);
		mEditBadge = findViewById(R.id.resident_details_edit_badge);
		mCollapsingToolbarLayout = findViewById(R.id.toolbar_layout);

		// The window is laid out full screen, so the toolbar is pushed down by the status bar
		// height to keep it out from under the status bar; the cast requires the toolbar to sit in
		// the collapsing layout.
		CollapsingToolbarLayout.LayoutParams params =
				(CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
		params.topMargin = AppUtils.getStatusBarHeight(this);
		toolbar.setLayoutParams(params);

		mPictureContainer.setOnClickListener(v -> {
			logFirebaseEvent("tapEditResidentInfo");
			openResidentEditActivity();
		});

		mDeleteBtn.setOnClickListener(v -> {
			logFirebaseEvent("tapDeleteResident");
			showRemoveResidentDialog();
		});

	}

	private void showRemoveResidentDialog() {
		// Without a resident there is no name to show and nothing to delete, so no dialog opens.
		if (mResident == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme)
				.setTitle(getString(R.string.resident_undo_dialog_title))
				.setMessage(getString(R.string.resident_undo_dialog_message,
						mResident.getFirstName(),
						mResident.getLastName()));
		// Only the positive button leads to a delete request; the result comes back through
		// onResidentDeleted or onErrorDeleteResident.
		builder.setPositiveButton(R.string.resident_list_dialog_positive, (dialog, which) -> {
			dialog.dismiss();
			removeResident();
		}).setNegativeButton(R.string.resident_list_dialog_negative, (dialog, which) -> dialog.dismiss()).show();
	}

	private void removeResident() {
		if (mResident != null) {
			mPresenter.deleteResident(mResident);
		}
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		// Missing extras leave the resident null, the list position 0 and the transition name
		// null.
		mResident = extras != null ? (Resident) extras.getParcelable(EXTRA_RESIDENT_DETAILS) : null;
		positionInList = extras != null ? extras.getInt(EXTRA_RESIDENT_POSITION_IN_LIST) : 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String transitionName =
					extras != null ? extras.getString(EXTRA_RESIDENT_TRANSITION_NAME) : null;
			mProfilePicture.setTransitionName(transitionName);
		}
	}

	private void setupDetailsList() {
		// The first call sets up the layout manager, divider and adapter; later calls, from
		// updateResident, only swap the data.
		if (mDetailList.getAdapter() == null) {
			DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
			itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
			mDetailList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
			mDetailList.addItemDecoration(itemDecoration);
			mDetailList.setAdapter(new DetailsAdapter(mDetails));
		} else {
			((DetailsAdapter) mDetailList.getAdapter()).updateDetails(mDetails);
		}
	}

	private void setupToolbarTitle() {
		if (mCollapsingToolbarLayout != null && mResident != null)
			mCollapsingToolbarLayout
					.setTitle(String.format("%s %s", mResident.getFirstName(), mResident.getLastName()));
	}

	private void setupImages() {
		loadCoverPhoto();
		loadProfilePhoto();
	}

	private void loadCoverPhoto() {
		// A stored background id above zero is loaded as a drawable resource through its Integer
		// value; otherwise the custom background from PictureUtils is used. Both paths blur the
		// image and bypass disk and memory caches, so a changed picture is always reloaded.
		if (QueryPreferences.getStoredBackgroundId(this) > 0) {
			com.bumptech.glide.Glide.with(this).load(Integer.valueOf(QueryPreferences.getStoredBackgroundId(this)))
					.apply(new RequestOptions()
							.placeholder(R.drawable.blue_background)
							.error(R.drawable.bg_dashboard_1)
							.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
							.fallback(R.drawable.bg_dashboard_1)
							.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
					)
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
					.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
					.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
					.into(mCoverPhoto);
		} else {
			com.bumptech.glide.Glide.with(this).load(PictureUtils.getCustomBgPicture(this))
					.apply(new RequestOptions()
							.placeholder(R.drawable.blue_background)
							.error(R.drawable.bg_dashboard_1)
							.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
							.fallback(R.drawable.bg_dashboard_1)
							.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
					)
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
					.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
					.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
					.into(mCoverPhoto);
		}
	}

	private void loadProfilePhoto() {
		// Round placeholder with the resident's initials
		com.amulyakhare.textdrawable.TextDrawable imgPlaceholder = com.amulyakhare.textdrawable.TextDrawable.builder()
				.beginConfig()
				.fontSize(AppUtils.dpToPx(this, 48))
				.width(AppUtils.dpToPx(this, 120))
				.height(AppUtils.dpToPx(this, 120))
				.endConfig()
				.buildRound(mResident != null ? String.format("%s%s", initialOf(mResident.getFirstName()),
						initialOf(mResident.getLastName())).toUpperCase() : "",
						androidx.core.content.ContextCompat.getColor(this, R.color.colorSkyDark));
		// A null image URL, including when there is no resident, shows the initials placeholder
		// through fallback; a 30 percent size thumbnail is loaded first.
		com.bumptech.glide.Glide.with(this).load(mResident != null ? mResident.getImgUrl() : null)
				.thumbnail(0.3f)
				.apply(new RequestOptions()
						.placeholder(imgPlaceholder)
						.error(imgPlaceholder)
						.fallback(imgPlaceholder))
				.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
				.into(mProfilePicture);
	}

	/**
	 * Null or empty names give an empty initial, so first name "anna" and a null last name give
	 * placeholder text "A".
	 */
	private static String initialOf(String name) {
		return (name == null || name.isEmpty()) ? "" : name.substring(0, 1);
	}

	/**
	 * The five rows are built in a fixed order; the value is the row title and the label is its
	 * subtitle. A title code of 1 selects the Mr prefix and any other code selects Mrs.
	 */
	private void loadDetailItems() {
		if (mResident != null) {
			ResidentDetails name = new ResidentDetails(R.drawable.ic_resident_name,
					String.format("%s %s %s",
							mResident.getTitle() == 1 ? getString(R.string.title_mr) : getString(R.string.title_mrs),
							mResident.getFirstName(),
							mResident.getLastName()),
					getString(R.string.resident_details_name));

			ResidentDetails credentials = new ResidentDetails(R.drawable.ic_resident_credentials, mResident.getUserName(),
					getString(R.string.resident_details_credentials));

			ResidentDetails phone = new ResidentDetails(R.drawable.ic_resident_phone, mResident.getMobileNumber(),
					getString(R.string.resident_details_phone));

			ResidentDetails email = new ResidentDetails(R.drawable.ic_resident_mail, mResident.getEmailAddress(),
					getString(R.string.resident_details_email));

			// The label given here is the string DetailsAdapter compares against to mask the PIN
			// value, so this row's label and that check must stay the same.
			ResidentDetails pin = new ResidentDetails(R.drawable.ic_resident_pin, mResident.getPinCode(),
					getString(R.string.resident_details_pin));

			mDetails = new ArrayList<>(Arrays.asList(name, credentials, phone, email, pin));
		}
	}

	private void showProfilePicture(boolean isVisible) {
		// Only a change of state starts an animation: hiding shrinks the container in 250 ms,
		// showing grows it back in 350 ms with an overshoot.
		if (!isVisible && isPictureVisible) {
			isPictureVisible = false;
			mPictureContainer.animate()
					.scaleX(0).scaleY(0)
					.setDuration(250)
					.setInterpolator(new DecelerateInterpolator())
					.start();
		} else if (isVisible && !isPictureVisible) {
			isPictureVisible = true;
			mPictureContainer.animate()
					.scaleX(1).scaleY(1)
					.setDuration(350)
					.setInterpolator(new OvershootInterpolator())
					.start();
		}
	}

	private void showEditMenuButton(boolean isVisible) {
		// The menu item exists only after onCreateOptionsMenu, so offset changes that arrive
		// earlier are ignored.
		if (mEditMenuItem != null) mEditMenuItem.setVisible(isVisible);
	}

	private void setToolbarBackground(float percentage) {
		mCoverPhoto.setColorFilter(Color.argb((int) (percentage * 255), 255, 255, 255));
	}

	private void openResidentEditActivity() {
		Intent intent = new Intent(getApplicationContext(), ResidentEditActivity.class);
		// The edit screen is started with this class's extra keys, carrying the current resident
		// and its list position.
		intent.putExtra(EXTRA_RESIDENT_DETAILS, mResident);
		intent.putExtra(EXTRA_RESIDENT_POSITION_IN_LIST, positionInList);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
	}

	/**
	 * Rebuilds everything from a new resident; the order matters because setupDetailsList needs
	 * the list built by loadDetailItems. A null resident keeps the previous rows and title.
	 */
	public void updateResident(Resident resident) {
		mResident = resident;
		loadDetailItems();
		setupToolbarTitle();
		setupDetailsList();
		setupImages();
	}

	public void handleLogout(boolean isNeedLogout) {
		AppUtils.logOutEverywhere(mLordemexRestClient, this, mTriggiRestClient, isNeedLogout);
	}

	@Override
	protected void onPause() {
		// Registration is paired with onResume, so push events are handled only while this screen
		// is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushMessageReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mPushMessageReceiver, new IntentFilter("com.lordemex.events.push"));
	}

	private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String event = intent.getStringExtra("event_type");

			// Any of the three user-removal events logs the user out through both REST clients.
			if (event.equals("userRemoved") || event.equals("userRemovedUpdate") || event.equals("userRemovedDelete")) {
				handleLogout(true);
			}

			// Alarm, scheduler and firmware events only mark the dashboard as needing a refresh;
			// this screen itself does not change. An event that matches neither list is ignored.
			if (event.equals("alarm") || event.equals("event") || event.equals("alarm_change_event") || event.equals("alarm_status_change_by_scheduler") || event.equals("firmwareUpdateStep") || event.equals("firmwareUpgrade")) {
				LordemexRestClient.setDashboardRequireUpdate(ResidentDetailsActivity.this, true);
			}
		}
	};
}
