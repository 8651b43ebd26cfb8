/*
 * Hosts the reorderable contact list and implements the view, row-action and order-listener
 * callbacks itself. Contacts come from the presenter or from saved instance state. setupAdapter
 * builds the adapter, ItemTouchHelper and layout animation once, and afterwards only replaces the
 * data. Dragging a handle or tapping the edit item enters edit mode, and the save item sends the
 * current order to the presenter, which drives the saving spinner and the result. While resumed, a
 * local broadcast receiver handles push events.
 */
package com.lordemex.contacts.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.ContactPerson;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.contacts.details.ContactDetailsActivity;
import com.lordemex.contacts.edit.ContactEditActivity;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LoadingErrorView;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends MvpActivity
        implements ContactListView, ContactListActions, ContactOrderListener {

    private RecyclerView contactsRecycler;
    /**
     * The list currently shown. After a drag it is the adapter's own list, set through
     * onOrderChanged. It is what gets saved and put into the instance state.
     */
    private List<ContactPerson> contacts;
    private ContactListAdapter adapter;
    private LoadingErrorView loadingView;
    private ViewGroup freemiumContainer;
    private TextView freemiumText;
    private AnalyticsButton freemiumActivateButton;
    private ProgressBar toolbarProgress;

    private ItemTouchHelper itemTouchHelper;
    /**
     * editMode and saving together decide which menu item onCreateOptionsMenu shows.
     */
    private boolean editMode;
    private boolean saving;

    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");

            // User-removed events call refreshContacts, which logs out through
            // AppUtils.logOutEverywhere with restartSDK true.
            if(eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate")
                    || eventType.equals("userRemovedDelete")) {
               refreshContacts(true);
            }

            // Alarm and firmware events do not touch the list; they only mark the dashboard as
            // needing an update.
            if(eventType.equals("alarm") || eventType.equals("event")
                    || eventType.equals("alarm_change_event")
                    || eventType.equals("alarm_status_change_by_scheduler")
                    || eventType.equals("firmwareUpdateStep")
                    || eventType.equals("firmwareUpgrade"))
                restClient.setDashboardRequireUpdate(ContactsListActivity.this, true);

        }

    };

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContacts();

        // Registered here and unregistered in onPause, so events are received only between resume
        // and pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_contact_list);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindListeners();

        // A restored cache skips the network load here; otherwise contacts are requested from the
        // presenter, and onResume requests a load too.
        if(savedInstanceState != null && savedInstanceState.containsKey("contacts_cache")) {
            contacts = savedInstanceState.getParcelableArrayList("contacts_cache");
            setupAdapter();
        } else
            loadContacts();
    }

    public void loadContacts() {
        ((ContactListPresenter) mPresenter).loadContacts();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_contacts_title);
        }

        contactsRecycler = findViewById(R.id.contacts_list);
        loadingView = findViewById(R.id.loading_view);
        freemiumContainer = findViewById(R.id.freemium_container);
        freemiumText = findViewById(R.id.freemium_tv);
        freemiumActivateButton = findViewById(R.id.freemium_activate);
        toolbarProgress = findViewById(R.id.toolbar_progress_bar);
    }

    private void bindListeners() {
        loadingView.setOnRetryClickListener(this::retryLoadContacts);
        freemiumActivateButton.setOnClickListener(this::onUpgradeClicked);
    }

    private void retryLoadContacts() {
        ((ContactListPresenter) mPresenter).loadContacts();
    }

    private void onUpgradeClicked(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url))));
    }

    public ContactListPresenter newPresenter() {
        return new ContactListPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped before the first load. The cast requires the held list to be an ArrayList.
        if (contacts != null)
            outState.putParcelableArrayList("contacts_cache", (ArrayList<ContactPerson>) contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);

        MenuItem menuEdit = menu.findItem(R.id.menu_item_reorder_contacts);
        MenuItem menuSave = menu.findItem(R.id.menu_item_save_contacts);


        // Handle empty cases if adapter null or < 2 do not display any menu items
        if(adapter == null || contacts == null || contacts.size() < 2) {
            menuEdit.setVisible(false);
            menuSave.setVisible(false);
            return true;
        }

        // Handle edit/save menu item visibile
        if (editMode) {
            menuEdit.setVisible(false);
            menuSave.setVisible(true);
        } else {
            menuEdit.setVisible(true);
            menuSave.setVisible(false);
        }

        // During saving the save button need to be displayed as progress
        if(saving) {
            menuEdit.setVisible(false);
            menuSave.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home)
            super.onBackPressed();
        else if(id == R.id.menu_item_reorder_contacts) {
            logFirebaseEvent("tapEditConatctList");
            setEditMode(true, true);
        } else if(id == R.id.menu_item_save_contacts) {
            logFirebaseEvent("tapSaveConatctList");
            // Leaves edit mode first, then sends the list in its current order; showSaving then
            // hides both menu items until the result arrives.
            setEditMode(false, true);
            ((ContactListPresenter) mPresenter).saveContacts(contacts);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back while editing only leaves edit mode, without saving the new order; a second back
        // closes the screen.
        if(editMode) {
            setEditMode(false, true);
            return;
        }

        super.onBackPressed();
    }

    private void setupAdapter() {
        // The first call builds the adapter around the contacts list, plus the layout manager,
        // layout animation and touch helper. Later calls keep all of these and only replace the
        // rows.
        if(adapter == null) {
            adapter = new ContactListAdapter(contacts, this, this);

            contactsRecycler.setLayoutManager(new LinearLayoutManager(this,
                    RecyclerView.VERTICAL, false));
            contactsRecycler.setAdapter(adapter);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_up);
            contactsRecycler.setLayoutAnimation(controller);

            ContactItemTouchCallback callback = new ContactItemTouchCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(contactsRecycler);
        } else {
            adapter.replaceContacts(contacts);
        }

        // The menu depends on the contact count, so it is rebuilt whenever the data changes.
        invalidateOptionsMenu();
    }

    private void setEditMode(boolean editable, boolean animate) {
        timber.log.Timber.d("setEditable : " + editable);
        editMode = editable;
        // dragEnabled is set true on every mode change, so the next rebind slides the handles in;
        // onDragEnded turns it off again.
        adapter.setDragEnabled(true);
        adapter.setEditMode(editable, animate);
        invalidateOptionsMenu();
    }

    @Override
    public void showContacts(List<ContactPerson> contacts) {
        this.contacts = contacts;
        setupAdapter();
    }

    @Override
    public void showError(String error) {
        loadingView.showServerError(error);
    }

    @Override
    public void showEmptyState() {
        loadingView.showMessage(getString(R.string.contacts_list_empty));
    }

    @Override
    public void showReorderSuccess(List<ContactPerson> contacts) {
        TastyToast.makeText(this, getString(R.string.contacts_reorder_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
    }

    @Override
    public void showReorderError(int code) {
        // Restores the last order the presenter stored from a successful load or save, which
        // undoes the unsaved order on screen.
        contacts = ((ContactListPresenter) mPresenter).getContacts();
        adapter.replaceContacts(contacts);
        adapter.notifyDataSetChanged();
        TastyToast.makeText(this, getString(R.string.contacts_reorder_error, code), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public void startLoading() {
        // A new load hides any freemium panel left from an earlier attempt.
        freemiumContainer.setVisibility(View.GONE);
        loadingView.showLoading(true, getString(R.string.loading_contacts));
    }

    @Override
    public void stopLoading() {
        loadingView.setLoading(false);
    }

    @Override
    public void showNoInternet() {
        loadingView.showCustomError(getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_message), R.drawable.ic_baseline_wifi_off);
    }

    @Override
    public void showFreemiumMessage() {
        freemiumText.setText(getString(R.string.freemium_message, getString(com.pedro.vlc.R.string.app_name)));
        freemiumContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSaving() {
        toolbarProgress.setVisibility(View.VISIBLE);
        saving = true;
        invalidateOptionsMenu();
    }

    @Override
    public void hideSaving() {
        toolbarProgress.setVisibility(View.GONE);
        saving = false;
        // Ending a save, whether it succeeded or failed, leaves edit mode.
        setEditMode(false, true);
    }

    @Override
    public void openContactDetails(ContactPerson contact) {
        Intent contactDetails = new Intent(this, ContactDetailsActivity.class);
        contactDetails.putExtra("contact_details", contact);
        startActivity(contactDetails);
    }

    @Override
    public void onDragStarted() {
        timber.log.Timber.d("onContactSelectedForDrag");
        logFirebaseEvent("moveContactOrder");
        // animate false skips notifyDataSetChanged, so rows, including the one being dragged, are
        // not rebound at drag start.
        if(!editMode)
            setEditMode(true, false);
    }

    @Override
    public void onDragEnded() {
        // Turning drag off before the full refresh rebinds each row in edit mode without replaying
        // the handle slide-in, and refreshes the number prefixes.
        adapter.setDragEnabled(false);
        adapter.notifyDataSetChanged();

        // Renumbers positions from 1 in the current order; three contacts get 1, 2 and 3 from top
        // to bottom.
        int currentPosition = 0;
        for (ContactPerson contact : contacts) {
            currentPosition++;
            contact.setPosition(currentPosition);
        }
    }

    @Override
    public void openAddContact() {
        startActivity(new Intent(getApplicationContext(), ContactEditActivity.class));
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onOrderChanged(List<ContactPerson> list) {
        // Receives the adapter's list, so after the first move the activity and adapter hold the
        // same instance.
        this.contacts = list;
    }

    /**
     * Replaces only the first contact with the same person id and redraws that row; with no match
     * nothing changes.
     */
    public void updateContact(ContactPerson person) {
        for(int i = 0; i < contacts.size(); i++) {
            if(contacts.get(i).getPersonId().equals(person.getPersonId())) {
                contacts.set(i, person);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void refreshContacts(boolean restartSDK) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, restartSDK);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }
}
