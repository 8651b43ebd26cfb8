/*
 * Shows the residents as a list, fetched through ResidentListPresenter unless a copy was saved in
 * the instance state. Once a list is bound, swiping a row removes it through the adapter, and
 * onResidentDeleted offers a dialog that can put it back. Tapping a row opens the details screen
 * with a shared-element transition. updateResidentListItem, called from the base activity's
 * broadcast receiver, refreshes one row in place. Loading progress and errors appear in a
 * LoadingErrorView whose retry button runs the load again.
 */
package com.lordemex.residents.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageView;

import com.phonegap.lordemex.R;
import com.lordemex.ResidentDetailsActivity;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.OnResidentInteractListener;
import com.lordemex.residents.Resident;
import com.lordemex.ui.LoadingErrorView;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class ResidentListActivity extends MvpActivity<ResidentListPresenter>
        implements ResidentListView, OnResidentInteractListener, LoadingErrorView.OnRetryClickListener {

    public static final String TAG = "ResidentListActivity";
    /**
     * Bundle key for the resident list kept across recreation such as rotation.
     */
    private static final String RESIDENTS_CACHE = "residents_cache";

    private RecyclerView mResidentsList;
    private FloatingActionButton mResidentAddFab;
    private ResidentListAdapter mListAdapter;
    /**
     * Null until residents arrive from the presenter or from saved state; it is the data both the
     * adapter and updateResidentListItem work on.
     */
    private List<Resident> mResidents;
    private LoadingErrorView mLoadingErrView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident_list);
        initView();
    }

    private void initView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_residents_title);
        }

        mResidentsList = (RecyclerView) findViewById(R.id.residents_list);
        mResidentAddFab = (FloatingActionButton) findViewById(R.id.resident_add_fab);
        mLoadingErrView = (LoadingErrorView) findViewById(R.id.residents_loading);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Kept hidden until setupList has bound a list, so it only appears once data exists.
        mResidentAddFab.hide();
        mLoadingErrView.setOnRetryClickListener(this);

        // A saved list is bound directly and no new load is started; otherwise the presenter
        // answers through onResidentsLoaded or onErrorLoadingResidents.
        if (savedInstanceState != null && savedInstanceState.containsKey(RESIDENTS_CACHE)) {
            mResidents = savedInstanceState.getParcelableArrayList(RESIDENTS_CACHE);
            setupList();
        } else {
            mPresenter.loadResidents();
        }

        mResidentAddFab.setOnClickListener(view -> {
            TastyToast.makeText(this, "Clicked on FAB", TastyToast.LENGTH_SHORT, TastyToast.INFO);
        });
    }

    @NonNull
    @Override
    public ResidentListPresenter createPresenter() {
        return new ResidentListPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only after a list has arrived; the cast requires the list handed over by the
        // presenter to be an ArrayList.
        if (mResidents != null) {
            outState.putParcelableArrayList(RESIDENTS_CACHE, (ArrayList<Resident>) mResidents);
        }
    }

    @Override
    public void onResidentsLoaded(List<Resident> residentList) {
        mResidents = residentList;
        setupList();
    }

    @Override
    public void onErrorLoadingResidents(String errorMessage) {
        mLoadingErrView.showError(errorMessage);
    }

    private void setupList() {
        final DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                getResources().getDrawable(R.drawable.list_item_divider));
        mListAdapter = new ResidentListAdapter(mResidents, this);
        mResidentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mResidentsList.addItemDecoration(dividerItemDecoration);
        mResidentsList.setAdapter(mListAdapter);

        // The swipe only takes the row out of the adapter; confirming or undoing is left to
        // onResidentDeleted.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mListAdapter.removeAt(viewHolder.getAdapterPosition());
            }
        });

        itemTouchHelper.attachToRecyclerView(mResidentsList);
        mResidentAddFab.show();
    }

    @Override
    public void onResidentClick(Resident residentDetails, int position, ImageView imageView) {
        final Intent intent = new Intent(this, ResidentDetailsActivity.class);
        intent.putExtra("resident_details", residentDetails);
        // The image's transition name goes both into the extras and into the animation options, so
        // the details screen can give its own image that name and the animation can pair the two
        // views.
        intent.putExtra("resident_transition_name",
                ViewCompat.getTransitionName(imageView));
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView,
                ViewCompat.getTransitionName(imageView)).toBundle());
    }

    @Override
    public void onResidentDeleted(int position, Resident resident) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.resident_undo_dialog_message, resident.getFirstName(), resident.getLastName()));
        // Confirming leaves the row removed.
        builder.setPositiveButton(R.string.resident_list_dialog_positive, (di, which) -> {
            di.dismiss();
        });
        builder.setNegativeButton(R.string.resident_list_dialog_negative, (di, which) -> {
            // Undo is selected, restore the deleted item
            mListAdapter.addAt(position, resident);
        });
        // Leaving the dialog without choosing, for example with the back key, restores the row at
        // its old position, the same as undo.
        builder.setOnCancelListener(di -> mListAdapter.addAt(position, resident));
        builder.show();
    }

    @Override
    public void startLoading() {
        mLoadingErrView.isLoading(true, getString(R.string.resident_loading));
    }

    @Override
    public void stopLoading() {
        mLoadingErrView.isLoading(false);
    }

    @Override
    public void onRetry() {
        mPresenter.loadResidents();
    }

    /**
     * Finds the row by resident id, replaces it with the new object and redraws only that row; the
     * first match wins, and an id with no match changes nothing.
     */
    public void updateResidentListItem(Resident resident) {
        for (int i = 0; i < mResidents.size(); i++) {
            if (mResidents.get(i).getResidentId() == resident.getResidentId()) {
                mResidents.set(i, resident);
                mResidentsList.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }
}
