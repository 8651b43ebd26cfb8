/*
 * Hosts the resident list screen: it creates a ResidentListPresenter, shows its progress and
 * errors in a LoadingErrorView, and builds a ResidentListAdapter over the loaded list. The
 * presenter calls back through the ResidentListView methods. The adapter calls back through
 * OnResidentInteractListener to open details, open the edit screen for a new resident, or confirm
 * a delete with an undo dialog. The list object is shared with the adapter, so adapter edits reach
 * the saved-state cache and updateResidentListItem. While resumed, it also handles local push
 * broadcasts that log the user out or flag the dashboard for an update.
 */
package com.lordemex.residents.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.AppUtils;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.OnResidentInteractListener;
import com.lordemex.residents.Resident;
import com.lordemex.residents.details.ResidentDetailsActivity;
import com.lordemex.residents.edit.ResidentEditActivity;
import com.lordemex.ui.LoadingErrorView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class ResidentsListActivity extends MvpActivity<ResidentListPresenter> implements
        OnResidentInteractListener, ResidentListView, LoadingErrorView.RetryListener {

    /**
     * Bundle key under which the loaded list is saved across configuration changes.
     */
    private static final String RESIDENTS_CACHE = "residents_cache";
    private static final long RESIDENT_REFRESH_TIME = 30000;

    private RecyclerView mResidentsList;

    private FloatingActionButton mResidentAddFab;
    private LoadingErrorView mLoadingErrView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * After setupList, this is the same list object the adapter edits, so inserts and removals
     * there change it too.
     */
    private List<Resident> mResidents;

    private ResidentListAdapter mResidentListAdapter;

    private LordemexRestClient mLordemexRestClient;
    private TriggiRestClient mTriggiRestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLordemexRestClient = LordemexRestClient.getClient(this);
        mTriggiRestClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_resident_list);
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mResidentAddFab.show();
        setupListeners();

        // A saved list is shown without a request; otherwise a foreground load starts. onResume
        // also calls loadResidents(false) each time the screen comes to the front.
        if (savedInstanceState != null && savedInstanceState.containsKey(RESIDENTS_CACHE)) {
            mResidents = savedInstanceState.getParcelableArrayList(RESIDENTS_CACHE);
            setupList();
        } else {
            mPresenter.loadResidents(false);
        }
    }

    private void initView() {
        setSupportActionBar(findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(R.string.settings_residents_title);
        }

        mResidentsList = findViewById(R.id.residents_list);
        mResidentAddFab = findViewById(R.id.resident_add_fab);
        mLoadingErrView = findViewById(R.id.residents_loading);
        mRefreshLayout = findViewById(R.id.residents_swipe_refresh_layout);

        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorOrange),
                getResources().getColor(R.color.colorSkyDark),
                getResources().getColor(R.color.colorBrownDark),
                getResources().getColor(R.color.colorYellow));
        // A swipe must travel this many pixels before a refresh starts.
        mRefreshLayout.setDistanceToTriggerSync(200);
    }

    private void setupListeners() {
        mLoadingErrView.setOnRetryClickListener(this);

        mResidentAddFab.setOnClickListener(view -> {
            TastyToast.makeText(ResidentsListActivity.this, "Clicked on FAB", TastyToast.LENGTH_SHORT, TastyToast.INFO);
        });

        // Swipe refresh runs a foreground load, so startLoading stops the swipe spinner and the
        // LoadingErrorView shows the progress instead.
        mRefreshLayout.setOnRefreshListener(() -> mPresenter.loadResidents(false));
    }

    @Override
    public ResidentListPresenter createPresenter() {
        return new ResidentListPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving is skipped before the first load, and the cast needs mResidents to be an
        // ArrayList.
        if (mResidents != null) outState.putParcelableArrayList(RESIDENTS_CACHE, (ArrayList<? extends Parcelable>) mResidents);
    }

    @Override
    public void onResidentsLoaded(List<Resident> residents) {
        mResidents = residents;
        setupList();
    }

    @Override
    public void onErrorLoadingResidents(String errorMessage) {
        mLoadingErrView.showServerError(errorMessage);
    }

    @Override
    public void onNetworkError() {
        mLoadingErrView.showCustomError(getString(R.string.error_no_internet_title),
                getString(R.string.error_no_internet_message),
                R.drawable.ic_baseline_wifi_off);
    }

    private void setupList() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.list_item_divider_interrupted);
        itemDecoration.setDrawable(dividerDrawable);

        // Each load builds a fresh adapter over the current list, which drops the previous
        // adapter.
        mResidentListAdapter = new ResidentListAdapter(mResidents, this, this);
        mResidentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // One divider: this runs after every load.
        if (mResidentsList.getItemDecorationCount() == 0) mResidentsList.addItemDecoration(itemDecoration);
        mResidentsList.setAdapter(mResidentListAdapter);
    }

    @Override
    public void onResidentClick(Resident resident, int position, ImageView sharedImageView) {
        Intent detailsIntent = new Intent(this, ResidentDetailsActivity.class);
        // The position comes from getAdapterPosition at click time. The transition name lets the
        // details screen tag its own view for the shared-element animation.
        detailsIntent.putExtra("resident_position_in_list", position);
        detailsIntent.putExtra("resident_details", resident);
        detailsIntent.putExtra("resident_transition_name", ViewCompat.getTransitionName(sharedImageView));

        // The icon's transition name, which the adapter set to the resident ID, pairs this icon
        // with the matching view on the details screen.
        startActivity(detailsIntent, ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, sharedImageView, ViewCompat.getTransitionName(sharedImageView)).toBundle());
    }

    @Override
    public void onResidentAddRequest() {
        Intent addIntent = new Intent(getApplicationContext(), ResidentEditActivity.class);
        startActivity(addIntent);
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    @Override
    public void onResidentDeleted(int position, Resident resident) {
        // The adapter calls this before removing the row, so position and resident describe the
        // row being deleted. The positive button keeps the delete, and the negative button puts
        // the resident back at the same position through addAt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.resident_undo_dialog_message, resident.getFirstName(), resident.getLastName()));
        builder.setPositiveButton(R.string.resident_list_dialog_positive, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.resident_list_dialog_negative,
                (dialog, which) -> {
                    mResidentListAdapter.addAt(position, resident);
                });
        // Leaving the dialog with back or a tap outside undoes the delete too.
        builder.setOnCancelListener(dialog -> {
            mResidentListAdapter.addAt(position, resident);
        });

        builder.show();
    }

    @Override
    public void startLoading() {
        // Also clears the swipe spinner, so a pull-to-refresh shows only the LoadingErrorView
        // progress.
        mLoadingErrView.showLoading(true, getString(R.string.resident_loading));
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void stopLoading() {
        mLoadingErrView.setLoading(false);
    }

    @Override
    public void onRetry() {
        mPresenter.loadResidents(false);
    }

    /**
     * Replaces the first resident whose ID matches and redraws only that row; the list index
     * equals the adapter position because residents fill positions from 0. Nothing happens when no
     * ID matches.
     */
    public void updateResidentListItem(Resident updatedResident) {
        for (int i = 0; i < mResidents.size(); i++) {
            Resident resident = mResidents.get(i);
            if (resident.getResidentId() == updatedResident.getResidentId()) {
                mResidents.set(i, updatedResident);
                mResidentListAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removal events log the user out of both REST clients through AppUtils. Alarm, event
            // and firmware events only flag the dashboard for an update.
            String eventName = intent.getStringExtra("event_type");

            if (eventName.equals("userRemoved")
                    || eventName.equals("userRemovedUpdate") || eventName.equals("userRemovedDelete")) {
                handleLogout(true);
            }
            if (eventName.equals("alarm")
                    || eventName.equals("event")
                    || eventName.equals("alarm_change_event")
                    || eventName.equals("alarm_status_change_by_scheduler")
                    || eventName.equals("firmwareUpdateStep")
                    || eventName.equals("firmwareUpgrade")) {
                mLordemexRestClient.setDashboardRequireUpdate(ResidentsListActivity.this, true);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.loadResidents(false);
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushMessageReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records when the screen was last left. onDestroy later overwrites it with 0.
        mPresenter.setLastTimeShown(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.setLastTimeShown(0L);
    }

    @Override
    public void onResidentsLoadedInBackground(List<Resident> residents) {
        // Nothing happens before setupList has built an adapter, because the background list is
        // not stored anywhere else.
        if (mResidentListAdapter != null) {
            mResidentListAdapter.setResidentsList(residents);
            mResidentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public void handleLogout(boolean showLogout) {
        AppUtils.logOutEverywhere(mLordemexRestClient, this, mTriggiRestClient, showLogout);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, which pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushMessageReceiver);
        super.onPause();
    }
}
