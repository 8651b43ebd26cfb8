/*
 * Shows the user's contact list in a RecyclerView, lets them reorder it by dragging, and sends the
 * new order to the server. Contacts are loaded through LordemexRestClient and cached on that
 * client. They are mirrored in mContacts and in mOldContacts, a snapshot of the last order the
 * server accepted. ContactsDragDropCallback handles reordering by swapping items in mContacts and
 * renumbering them, while adapter flags decide whether drag handles show and animate. The options
 * menu switches between Reorder and Save, and a failed save or the back button puts the snapshot
 * back.
 */
package com.lordemex.contacts;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordemex.ContactDetailsActivity;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dto.contact.ContactPerson;
import com.lordemex.dto.contact.ContactPersons;
import com.lordemex.helper.ItemTouchHelperViewHolder;
import com.lordemex.helper.OnStartDragListener;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ContactsFragment extends LordemexFragment implements OnStartDragListener {

    private static final String TAG = "ContactsFragment";

    /**
     * Keys under which onSaveInstanceState writes the loading flag, the drag mode, the back-button
     * flag and the confirmed-order snapshot.
     */
    private static final String STATE_LOADING = "com.lordemex.my.LOADING_STATE";
    private static final String STATE_DRAGABLE = "com.lordemex.my.DRAGABLE_STATE";
    private static final String STATE_INTERCEPT_BACK_BUTTON = "com.lordemex.my.BACK_BUTTON_STATE";
    private static final String STATE_OLD_CONTACTS = "com.lordemex.my.OLD_CONTACTS_STATE";

    /**
     * Set only when onCreate gets no saved state. Row binding plays the slide-up intro while it is
     * true and clears it at the first row that would fall below the screen height.
     */
    boolean mPendingIntroAnimation;

    /**
     * Drag mode the adapter starts in when updateUI first creates it; after that the adapter keeps
     * its own flag.
     */
    boolean mDragable;

    /**
     * The list on screen, which onMove reorders in place. updateUI replaces it with the client's
     * cached list, and restoreOldContacts replaces it with a copy of the snapshot.
     */
    private List<ContactPerson> mContacts = new ArrayList<>();
    private ContactsAdapter mAdapter;
    private LordemexRestClient mLordemexRestClient;
    private RecyclerView mRecyclerView;

    private ItemTouchHelper mItemTouchHelper;
    private Callbacks mLocalCallbacks;
    /**
     * True while a save request is pending. While it holds, onStartDrag ignores drags and the menu
     * hides both reorder items.
     */
    private boolean mLoading;
    private ProgressBar mProgressBar;
    private TextView mErrorText;
    /**
     * Order last accepted by the server or first loaded; a non-null value also makes getContacts
     * skip the network.
     */
    private ContactPersons mOldContacts;
    private Button mFreemiumActivate;


    /**
     * Starts dragging the given row unless a save is in flight. The first drag outside drag mode
     * also switches the adapter into drag mode and refreshes the menu so Save replaces Reorder. It
     * also turns on back-button interception, so backing out can undo the move.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        Timber.d("onStartDrag: ");
        if (isLoading()) {
            return;
        }
        mItemTouchHelper.startDrag(viewHolder);
        if (!mAdapter.isDragable()) {
            mAdapter.setDragable(true);
            getActivity().supportInvalidateOptionsMenu();
            setInterceptBackButton(true);
        }
    }

    /**
     * The host activity must implement Callbacks, or the cast throws ClassCastException. The
     * reference is cleared in onDetach, so the save listener checks isAdded before calling it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Timber.d("onAttach: ");
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach: ");
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static ContactsFragment newInstance() {
        Bundle args = new Bundle();
        ContactsFragment fragment = new ContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the list, spinner, message text and upgrade button. onViewCreated and getContacts
     * use these fields, so onCreateView must run this first.
     */
    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.contacts_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.contacts_progress);
        mErrorText = (TextView) view.findViewById(R.id.contacts_error_message);
        mFreemiumActivate = (Button) view.findViewById(R.id.freemium_activate);
    }

    /**
     * Enables the options menu and takes the shared REST client, which also caches the contact
     * list that updateUI reads. The intro animation is armed only on a fresh start, not when the
     * fragment is recreated from saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());
        if(savedInstanceState==null){
            mPendingIntroAnimation=true;
        }else {
            Timber.d("onCreate: savedInstanceState in not empty");
        }
    }

    /**
     * Writes drag mode only once an adapter exists. putSerializable requires ContactPersons to be
     * Serializable, and a null snapshot is stored as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADING, mLoading);
        if (mAdapter != null) {
            outState.putBoolean(STATE_DRAGABLE, mAdapter.isDragable());
        }
        outState.putBoolean(STATE_INTERCEPT_BACK_BUTTON, isInterceptBackButton());
        outState.putSerializable(STATE_OLD_CONTACTS, mOldContacts);


    }

    /**
     * Sets a vertical layout manager and attaches the drag helper before loading, so the adapter
     * that updateUI sets later already has drag support. The upgrade button opens the URL from
     * resources in whatever app handles ACTION_VIEW.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        ContactsDragDropCallback callback = new ContactsDragDropCallback();
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);



        mFreemiumActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.freemium_upgrade_url)));
                startActivity(intent);
            }
        });

        getContacts();
    }

    /**
     * Shows contacts either from the snapshot or from the server. With a snapshot, the cached
     * client list appears at once and the menu is refreshed. Without one, the list stays hidden
     * behind a spinner and loading text until the request ends.
     */
    private void getContacts() {

        if(mOldContacts!=null){
            Timber.d("getContacts: mOldContacts != null");
            updateUI();
            getActivity().supportInvalidateOptionsMenu();
            mErrorText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        Timber.d("getContacts: Loading");

        mProgressBar.setVisibility(View.VISIBLE);
        mErrorText.setText(R.string.loading_contacts);
        mErrorText.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        // Both callbacks return early once the fragment is no longer added, since getString and
        // getActivity need an attached fragment.
        mLordemexRestClient.getContactsSecure(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                Timber.d("onSuccess: CONTACTS list response = " + response.toString());
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }

                mProgressBar.setVisibility(View.INVISIBLE);
                ContactPersons contacts = LordemexFetcher.getContacts(response.toString());

                // Only a non-empty parsed list replaces the client cache and the snapshot. A null
                // or empty result keeps the list hidden and shows either the freemium notice, for
                // freemium accounts, or the empty-list text.
                if (contacts != null && !contacts.getContactPersons().isEmpty()) {
                    mErrorText.setVisibility(View.GONE);
                    mOldContacts = LordemexFetcher.getContacts(response.toString());
                    mLordemexRestClient.setContacts(contacts);
                    updateUI();
                    Timber.d("onSuccess: contacts has been set");

                } else {
                    Timber.d("onSuccess: contacts are null or empty");
                    mErrorText.setVisibility(View.VISIBLE);

                    if (QueryPreferences.isFreemium(getActivity())) {
                        showFreemiumMessage();
                        return;
                    }

                    mErrorText.setText(R.string.contacts_list_empty);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                mErrorText.setVisibility(View.VISIBLE);
                // The error text includes the HTTP status code, and updateUI still shows any list
                // the client already had cached.
                mErrorText.setText(getString(R.string.error_contacts, statusCode));
                updateUI();
            }
        });
    }

    /**
     * Shows the upgrade button and a message made of the warning heading, a blank line, and the
     * freemium text naming the app. Only the heading is set in the bold asset font: if the warning
     * string has 7 characters, the span covers 0 to 7, exclusive at both ends.
     */
    private void showFreemiumMessage() {
        mProgressBar.setVisibility(View.GONE);
        mFreemiumActivate.setVisibility(View.VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.warning))
                .append("\n\n")
                .append(getString(R.string.freemium_message, getString(R.string.app_name)));

        ssb.setSpan(
                new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/metaweb-bold.ttf")),
                0,
                getString(R.string.warning).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        mErrorText.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Copies the client's cached list into mContacts and shows it; does nothing when the client
     * has no contacts. The adapter is created once, with the fragment's drag mode, and later calls
     * only swap its items. The menu is refreshed because onCreateOptionsMenu adds nothing until an
     * adapter exists.
     */
    private void updateUI() {
        Timber.d("updateUI: updateUI");
        if (mLordemexRestClient.getContacts() == null) {
            Timber.d("updateUI: Contacts are null");
            return;
        }
        mContacts = mLordemexRestClient.getContacts().getContactPersons();
        Timber.d("updateUI: isDragable() = " + isDragable());
        if (mAdapter == null) {
            mAdapter = new ContactsAdapter(mContacts, this, isDragable());
        } else {
            mAdapter.setItems(mContacts);
        }
        mRecyclerView.setAdapter(mAdapter);
        if (mAdapter != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes an unsaved reorder by copying the snapshot's list into a new ArrayList, caching it on
     * the client and making it the displayed list, so later drags leave the snapshot's order
     * alone. The contact objects are still shared, so renumbering them also changes the position
     * values seen through the snapshot.
     */
    private void restoreOldContacts() {
        if (mOldContacts == null) {
            return;
        }
        ContactPersons restored = new ContactPersons();
        restored.setContactPersons(new ArrayList<ContactPerson>(mOldContacts.getContactPersons()));
        mLordemexRestClient.setContacts(restored);
        mContacts = restored.getContactPersons();
        recalculatePositions();
    }

    /**
     * Numbers contacts from 1 in list order; for example, after a drag leaves [C, A, B], they get
     * positions 1, 2 and 3 in that order.
     */
    private void recalculatePositions() {
        Timber.d("recalculatePositions: ");
        int counter = 1;
        for (ContactPerson contactPerson : mContacts) {
            contactPerson.setPosition(counter);
            counter++;
        }
    }

    /**
     * Adds no items before the adapter exists, that is, before contacts have been shown. In drag
     * mode Save replaces Reorder. Reorder is hidden when there are fewer than two contacts, and
     * both items are hidden while a save is pending.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mAdapter == null) {
            return;
        }
        inflater.inflate(R.menu.menu_contacts, menu);
        Timber.d("onCreateOptionsMenu: ");
        MenuItem reorderItem = menu.findItem(R.id.menu_item_reorder_contacts);
        MenuItem saveItem = menu.findItem(R.id.menu_item_save_contacts);
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.isDragable()) {
            reorderItem.setVisible(false);
            saveItem.setVisible(true);
        } else {
            reorderItem.setVisible(true);
            saveItem.setVisible(false);

        }

        if (mContacts == null || mContacts.size() < 2) {
            reorderItem.setVisible(false);
        }

        if (isLoading()) {
            reorderItem.setVisible(false);
            saveItem.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reorder enters drag mode with change requests off, so the rebind slides every drag
        // handle in. Save sends the order and leaves drag mode at once, before the server answers;
        // sendNewPositions handles the result.
        switch (item.getItemId()) {
            case R.id.menu_item_reorder_contacts:
                mAdapter.setDragable(true);
                mAdapter.setChangePositionsRequest(false);
                mAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                setInterceptBackButton(true);
                return true;
            case R.id.menu_item_save_contacts:
                sendNewPositions();
                mAdapter.setDragable(false);
                mAdapter.setChangePositionsRequest(false);
                mAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                setInterceptBackButton(false);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks loading and sends the current order; the request wraps mContacts itself, not a copy.
     * Long-press dragging stays off until either callback turns it back on, and onStartDrag
     * refuses handle drags while loading, so the list holds still during the request.
     */
    private void sendNewPositions() {
        setLoading(true);
        getLocalCallbacks().onLoadingStart();

        final ContactPersons contacts = new ContactPersons();
        contacts.setContactPersons(mContacts);
        mAdapter.setLongPressDragable(false);

        mLordemexRestClient.setContactDetails(getActivity(), contacts, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                Timber.d("onSuccess: sendNewPositions successful");

                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }

                // On success, the client cache takes the sent list and the snapshot becomes a copy
                // of the saved order, so a later back press or failed save returns to this order.
                setLoading(false);
                getLocalCallbacks().onLoadingStop();
                mLordemexRestClient.setContacts(contacts);
                mOldContacts = new ContactPersons();
                mOldContacts.setContactPersons(new ArrayList<ContactPerson>(mContacts));

                getActivity().supportInvalidateOptionsMenu();
                mAdapter.setItems(mContacts);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLongPressDragable(true);

                TastyToast.makeText(getActivity(), getString(R.string.contacts_reorder_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

            }

            @Override
            public void onError(int statusCode) {
                Timber.d("onError: sendNewPositions error = " + statusCode);
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }

                setLoading(false);
                getLocalCallbacks().onLoadingStop();
                getActivity().supportInvalidateOptionsMenu();
                // On error, the list goes back to the last saved order, dropping the reorder on
                // screen.
                restoreOldContacts();
                mAdapter.setItems(mContacts);
                mAdapter.setChangePositionsRequest(false);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLongPressDragable(true);
                TastyToast.makeText(getActivity(), getString(R.string.contacts_reorder_error, statusCode), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
        });
    }

    /**
     * Back in drag mode discards the unsaved order: drag mode ends, the snapshot is restored and
     * the rows are rebound with handles hidden. The intercept flag is cleared in every case.
     */
    @Override
    public void onBackButtonClicked() {
        if (mAdapter.isDragable()) {
            Timber.d("onBackButtonClicked: ");
            mAdapter.setDragable(false);
            restoreOldContacts();
            mAdapter.setItems(mContacts);
            mAdapter.setChangePositionsRequest(false);
            mAdapter.notifyDataSetChanged();

            getActivity().supportInvalidateOptionsMenu();
        }
        setInterceptBackButton(false);

    }

    /**
     * One contact row, which shows the initials, the 1-based place in the list and the name. It
     * runs the intro and drag-handle animations and opens the details screen on tap. It also
     * reacts to ItemTouchHelper selection by shrinking and fading while dragged.
     */
    private class LanguagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {

        /**
         * Scale and alpha the row takes while it is selected for dragging.
         */
        public static final float DRAG_SHADOW_ALPHA = 0.5f;
        public static final float DRAG_SHADOW_SCALE = 0.95f;

        private final OnStartDragListener mDragStartListener;
        /**
         * Duration and per-row stagger of the intro slide-up, in milliseconds.
         */
        private static final int ANIMATION_SPEED = 300;
        private static final int ANIMATION_DELAY = 100;
        /**
         * Duration and per-row stagger of the drag-handle slide-in, in milliseconds.
         */
        public static final int ITEM_SLIDE_SPEED = 300;
        public static final int ITEM_SLIDE_DELAY = 100;
        private TextView mName;
        private TextView mAvatarText;
        private ImageView mDragHandler;

        private ViewGroup mContactRootView;
        /**
         * Kept per holder, so a recycled holder plays the intro at most once.
         */
        private boolean mIntroAnimation = false;

        ContactPerson mContact;

        public LanguagesHolder(View itemView, OnStartDragListener mDragStartListener) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.contacts_name);
            mAvatarText = (TextView) itemView.findViewById(R.id.contacts_avatar_icon);
            mDragHandler = (ImageView) itemView.findViewById(R.id.contacts_drag_handler);
            mContactRootView = (ViewGroup) itemView.findViewById(R.id.contact_root_view);
            itemView.setOnClickListener(this);
            this.mDragStartListener = mDragStartListener;
            mIntroAnimation = false;

        }

        /**
         * The number shown comes from the adapter position, not the contact's stored position, so
         * the row at index 2 reads as 3. A rebind after a move therefore renumbers the rows on
         * screen.
         */
        public void changePositionNumber() {
            String title = Utils.getTitleById(mContact.getTitle(), getActivity());
            String contactName = getString(R.string.contacts_position_indicator,
                    getAdapterPosition() + 1)
                    + " " + title
                    + " "
                    + getString(R.string.contacts_name_surname,
                    mContact.getFirstName(),
                    mContact.getLastName());
            mName.setText(contactName);
        }

        /**
         * Binds a contact and sets up its drag handle, which shows only in drag mode and slides in
         * only when animation is true. A touch going down on the handle starts a drag through the
         * listener; returning false leaves the event to other handlers.
         */
        public void bindItem(ContactPerson contactPerson, boolean dragable, boolean animation) {
            Timber.d("bindItem() called with: item = [" + contactPerson + "], draggable = [" + dragable + "], animation = [" + animation + "]");
            String firstLetters = getFirstChar(contactPerson.getFirstName());
            firstLetters = firstLetters + getFirstChar(contactPerson.getLastName());

            mAvatarText.setText(firstLetters);
            this.mContact = contactPerson;

            changePositionNumber();

            if (dragable) {
                mDragHandler.setVisibility(View.VISIBLE);
                if (animation) {
                    setDragHandlerAnimation(mDragHandler);
                }
            } else {
                mDragHandler.setVisibility(View.INVISIBLE);
            }
            mDragHandler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(LanguagesHolder.this);
                    }
                    return false;
                }
            });

            // Used to decide whether this row lies within the first screen.
            int screenHeight = PictureUtils.getDisplayHeight(getActivity());
            int itemHeight = getResources().getDimensionPixelOffset(R.dimen.recordings_item_height);

            // Intro animation only for items that fit on the first screen
            if (((getAdapterPosition() + 1) * itemHeight <= screenHeight) && mPendingIntroAnimation) {
                setStartAnimation(mContactRootView);
            } else {
                // The first row past the screen ends the intro for all later binds. With 200 px
                // rows on a 1920 px screen, rows 0 to 8 animate because 9*200 = 1800 fits. Row 9
                // gives 10*200 = 2000, which exceeds 1920.
                mPendingIntroAnimation=false;
            }

        }

        /**
         * Returns the initial of a name, or an empty string for null or empty. For example, "Ana"
         * and "Lee" give the avatar text "AL", and a missing last name gives just "A".
         */
        @NonNull
        private String getFirstChar(String name) {
            String firstLetters;
            if (name != null && !name.isEmpty()) {
                firstLetters = String.valueOf(name.charAt(0));
            } else {
                firstLetters = "";
            }
            return firstLetters;
        }

        /**
         * Slides the handle in from the right by its own width while fading it in, with an
         * overshoot. The delay grows by row: position 0 starts at once and position 3 after 300
         * ms, so the handles cascade down the list.
         */
        private void setDragHandlerAnimation(View handler) {
            final int position = getAdapterPosition();

            handler.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.drag_handler_item_width));
            handler.setAlpha(0f);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(handler,
                    PropertyValuesHolder.ofFloat("translationX", 0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
            animator.setDuration(ITEM_SLIDE_SPEED);
            animator.setStartDelay(position * ITEM_SLIDE_DELAY);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();

        }

        /**
         * Slides the row up from one row height below while fading it in. The delay is (position +
         * 1) * 100 ms, so position 0 waits 100 ms and position 4 waits 500 ms.
         */
        private void setStartAnimation(View view) {
            if (mIntroAnimation) {
                return;
            }
            mIntroAnimation = true;
            final int position = getAdapterPosition();

            view.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.recordings_item_height));
            view.setAlpha(0f);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("translationY", 0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
            animator.setDuration(ANIMATION_SPEED);
            animator.setStartDelay((position + 1) * ANIMATION_DELAY);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        public void clearAnimation() {
            mDragHandler.clearAnimation();
        }

        /**
         * Opens the details screen for the contact bound to this row.
         */
        @Override
        public void onClick(View v) {
            Timber.d("onClick: ");
            Intent intent = ContactDetailsActivity.newIntent(getActivity(), mContact);
            startActivity(intent);
            Timber.d("onClick: Activity Started");
        }

        /**
         * Called when ItemTouchHelper selects the row. Besides the shrink-and-fade, it calls
         * onStartDrag, which is how a long press also switches the list into drag mode.
         */
        @Override
        public void onItemSelected() {
            Timber.d("onItemSelected: ");
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, DRAG_SHADOW_SCALE),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, DRAG_SHADOW_SCALE),
                    PropertyValuesHolder.ofFloat(View.ALPHA, DRAG_SHADOW_ALPHA));
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            mDragStartListener.onStartDrag(this);
        }

        /**
         * When the drag ends, the row returns to full size and opacity. The change request is set
         * before the full rebind so every row refreshes its number without replaying the handle
         * slide-in.
         */
        @Override
        public void onItemClear() {
            Timber.d("onItemClear: ");
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            mDragStartListener.onStopDrag();
            mAdapter.setChangePositionsRequest(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the contact list with three flags: drag mode (handles visible), whether a long
     * press may start a drag, and whether the next rebind follows a move, which turns off handle
     * animation.
     */
    private class ContactsAdapter extends RecyclerView.Adapter<LanguagesHolder> {


        private List<ContactPerson> mContacts;
        private final OnStartDragListener mDragStartListener;
        private boolean mLongPressDragable;
        private boolean mDragable;
        private boolean changePositionsRequest;


        /**
         * Long-press dragging starts enabled but is turned off with fewer than two contacts, since
         * there is nothing to reorder.
         */
        public ContactsAdapter(List<ContactPerson> contacts, OnStartDragListener dragListener, boolean dragable) {
            mContacts = contacts;
            mDragStartListener = dragListener;
            mLongPressDragable = true;
            mDragable = dragable;
            if (mContacts == null || mContacts.size() < 2) {
                setLongPressDragable(false);
            }
            setChangePositionsRequest(false);
        }

        @Override
        public LanguagesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_contacts, parent, false);
            return new LanguagesHolder(view, mDragStartListener);
        }

        /**
         * Handle animation is requested only when the rebind does not follow a finished move.
         */
        @Override
        public void onBindViewHolder(LanguagesHolder holder, int position) {
            ContactPerson contact = mContacts.get(position);
            if (isChangePositionsRequest()) {
                holder.bindItem(contact, isDragable(), false);
            } else {
                holder.bindItem(contact, isDragable(), true);
            }
        }

        @Override
        public void onViewDetachedFromWindow(LanguagesHolder holder) {
            holder.clearAnimation();
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }

        /**
         * Replaces the list reference only; callers send the change notification themselves.
         */
        public void setItems(List<ContactPerson> contacts) {
            mContacts = contacts;
        }


        public boolean isDragable() {
            return mDragable;
        }

        public void setDragable(boolean dragable) {
            mDragable = dragable;
        }

        public boolean isLongPressDragable() {
            return mLongPressDragable;
        }

        public void setLongPressDragable(boolean longPressDragable) {
            mLongPressDragable = longPressDragable;
        }

        public boolean isChangePositionsRequest() {
            return changePositionsRequest;
        }

        public void setChangePositionsRequest(boolean changePositionsRequest) {
            this.changePositionsRequest = changePositionsRequest;
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isDragable() {
        return mDragable;
    }

    public void setDragable(boolean dragable) {
        mDragable = dragable;
    }

    /**
     * Drag-and-drop rules for the list, passing selection and release on to the row holder.
     */
    public class ContactsDragDropCallback extends ItemTouchHelper.Callback {

        /**
         * A grid layout may drag in all four directions, and any other layout drags only up and
         * down. Swipe directions are declared for the second case, but isItemViewSwipeEnabled
         * returns false, so swipe gestures do not start and onSwiped does nothing.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        /**
         * Follows the adapter flag, so a long press cannot start a drag with fewer than two
         * contacts or after sendNewPositions has turned it off.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return mAdapter.isLongPressDragable();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        /**
         * Moves the dragged contact by swapping neighbours one step at a time, which shifts the
         * rows in between by one. Moving from 1 to 3 in [A, B, C, D] swaps (1,2) then (2,3),
         * giving [A, C, D, B]. Positions are then renumbered from 1, and the adapter is told of a
         * single move.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            final int fromPosition = source.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();

            Timber.d("onMove: fromPosition = " + fromPosition);
            Timber.d("onMove: toPosition = " + toPosition);

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mContacts, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mContacts, i, i - 1);
                }
            }

            recalculatePositions();
            if (mAdapter != null) {
                mAdapter.setItems(mContacts);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Any non-idle state, here a drag, notifies the holder before the base class handles the
         * selection.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * Runs after a drop or cancel: the holder restores its look and requests the rebind that
         * refreshes the numbers.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }


    }


    /**
     * Redisplays the client's cached list each time the fragment resumes, so the rows match that
     * cache on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume: ");
        updateUI();
    }

    /**
     * Implemented by the host activity to be told when the save request starts and when it ends.
     */
    public interface Callbacks {
        void onLoadingStart();

        void onLoadingStop();
    }
}
