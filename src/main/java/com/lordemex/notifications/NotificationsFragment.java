/*
 * Shows a paged, filterable list of alarm-log notifications and a details popup for a tapped
 * entry. getNotifications loads the first page from the REST client and replaces the list, and
 * updateUI passes that list to NotificationsAdapter. A scroll listener then appends further pages
 * of START_AMOUNT items as the user nears the end, keeping the next server offset in mLastIndex
 * and using mRequestSent so only one page request is in flight. The filter popup stores the chosen
 * object type in mFilterObjectType, clears the new-notification count and reloads from offset
 * zero. Tapping a row calls getNotificationDetails, which fetches that event's details and fills a
 * popup with event rows and one recording row per camera.
 */
package com.lordemex.notifications;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.camera.VideoRecordingHelper;
import com.lordemex.dto.alarm.NoticeDetails;
import com.lordemex.dto.alarm.VideoDetails;
import com.lordemex.dto.alarmLog.AlarmDetails;
import com.lordemex.dto.alarmLog.AlarmLogInformation;
import com.lordemex.dto.alarmLog.AlarmLogsInformation;
import com.lordemex.ui.CustomScrollView;
import com.lordemex.ui.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Show a list of notifications in scrollable list.
 */
public class NotificationsFragment extends LordemexFragment {

    private final static String TAG = "NotificationsFragment";
    /**
     * Start amount of items sent from server
     */
    public static final int START_AMOUNT = 15;

    /**
     * Object-type codes sent as the list filter. The three alarm codes match cases in
     * getImageResourceByType and getBgColorByType, and zero is sent when the user picks the "all"
     * option.
     */
    private static final int TYPE_NO_FILTER = 0;
    private static final int TYPE_ALARM_ON = 2003;
    private static final int TYPE_ALARM_OFF = 2004;
    private static final int TYPE_PARTIALLY_ON = 2011;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private NotificationsAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mErrorText;
    /**
     * The fragment and adapter share this list by reference. Pagination appends to it in place,
     * which the adapter sees at once. getNotifications replaces it with a new list, so updateUI
     * must then pass the new list to the adapter.
     */
    private List<AlarmLogInformation> mNotificationsItems = new ArrayList<>();
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    /**
     * Keeps the scroll listener from sending a second page request while one is outstanding. It is
     * set just before the request and cleared in both its success and error callbacks.
     */
    private boolean mRequestSent = false;
    /**
     * How many rows before the end the first visible row may reach before the next page is
     * requested.
     */
    private int mVisibleThreshold = 5;
    /**
     * Snapshots refreshed on each onScrolled call and used only for the load-more threshold test.
     */
    int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;
    /**
     * Server offset of the next page to fetch. A first-page load sets it to START_AMOUNT, and each
     * appended page adds START_AMOUNT.
     */
    int mLastIndex = 0;
    private LordemexRestClient mLordemexRestClient;
    /**
     * Details keyed by the notification id's string form. The adapter looks up each row's entry
     * here in onBindViewHolder.
     */
    private HashMap<String, AlarmDetails> mAlarmDetailsList = new HashMap<>();
    /**
     * Anchor view passed to the host so the filter popup opens from it.
     */
    private View mPopupStartView;
    private Button mFreemiumActivate;
    /**
     * Id of the filter radio button chosen last, used by setChecked to restore the choice when the
     * popup is rebuilt. At zero no generated view id matches, so nothing is pre-checked on first
     * open.
     */
    private int mLastCheckedButton = 0;
    /**
     * Object type sent with every notifications request, both first-page loads and appended pages,
     * so paging keeps the active filter.
     */
    private int mFilterObjectType = TYPE_NO_FILTER;

    /**
     * Instantiate this fragment
     * @return Instantiated NotificationsFragment
     */
    public static NotificationsFragment newInstance() {
        Bundle args = new Bundle();
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        initView(view);
        return view;
    }

    /**
     * Only looks up views. The layout manager and listeners are set later in onViewCreated, which
     * depends on these fields being non-null by then.
     */
    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.notifications_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.notifications_progress);
        mErrorText = (TextView) view.findViewById(R.id.notifications_error_message);
        mPopupStartView = view.findViewById(R.id.notifications_popup_start_animation);
        mFreemiumActivate = (Button) view.findViewById(R.id.freemium_activate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared client is used for both list and details requests. It also holds the
        // new-notification count that updateUI reads and applyFilter resets.
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());
        // Without this call onCreateOptionsMenu would not be called and the filter action would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu: ");
        inflater.inflate(R.menu.menu_notifications, menu);
        MenuItem filterItem = menu.findItem(R.id.menu_item_filter_notifications);
        filterItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("onOptionsItemSelected: ");
        switch (item.getItemId()) {
            // The filter action opens the popup and consumes the event. All other items go to the
            // superclass.
            case R.id.menu_item_filter_notifications:
                Timber.d("onOptionsItemSelected: show popup");
                showFilterPopup();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same manager instance is queried in onScrolled for the item count and the first
        // visible position.
        mLayoutManager = new NpaLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counts are read again on every scroll event. Example: 15 items plus the loading
                // row give a total of 16. With 8 rows on screen and position 3 first visible, 16 −
                // 8 = 8 ≤ 3 + 5, so the next page is requested.
                mVisibleItemCount = mRecyclerView.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (!mRequestSent && (mTotalItemCount - mVisibleItemCount)
                        <= (mFirstVisibleItem + mVisibleThreshold)) {
                    // Set before the asynchronous call so scroll events that arrive during the
                    // request cannot start another one for the same offset.
                    mRequestSent = true;
                    // Near the end of the list: load the next page
                    mLordemexRestClient.getNotificationsSecure(getActivity(), mLastIndex, START_AMOUNT, mFilterObjectType, new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            Timber.d("onSuccess: mLordemexRestClient.getNotificationsSecure ");
                            // A reply can arrive after the fragment is detached, when the activity
                            // and resources are gone. Each callback in this class therefore
                            // returns early in that case.
                            if (!isAdded()) {
                                Timber.d("onSuccess: The fragment was detached.");
                                return;
                            }
                            mLoading = true;
                            // Appends to the same list the adapter holds, so notifyDataSetChanged
                            // is enough to show the new rows.
                            AlarmLogsInformation alarmLogsInformation = LordemexFetcher.getNotifications(response.toString());
                            mNotificationsItems.addAll(alarmLogsInformation.getAlarmLogInformations());
                            mAdapter.notifyDataSetChanged();
                            // The offset grows by the requested page size, not by the number of
                            // items returned. Example: 15 becomes 30, and the next request asks
                            // for items from 30.
                            mLastIndex += START_AMOUNT;
                            // Cleared last, so another page can only be requested after this one
                            // is in the list and the offset has moved.
                            mRequestSent = false;
                        }

                        @Override
                        public void onError(int statusCode) {
                            Timber.d("onError: mLordemexRestClient.getNotificationsSecure ");
                            if (!isAdded()) {
                                Timber.d("onError: The fragment was detached.");
                                return;
                            }
                            mLoading = false;
                            // mLastIndex is not advanced here, so the next qualifying scroll asks
                            // for the same offset again.
                            mRequestSent = false;
                        }
                    });
                    mLoading = true;
                }
            }
        });

        // The upgrade button is made visible after a 403 for freemium accounts. It opens the
        // upgrade URL from resources in whichever app handles ACTION_VIEW.
        mFreemiumActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
                startActivity(intent);
            }
        });

        // Loads the first page once the list, layout manager and listeners are in place.
        getNotifications();
    }

    /**
     * Gives the adapter the current list, details map and new-item count, creating the adapter on
     * first use. setAdapter is called each time so RecyclerView drops its old views and binds
     * every row from the new data. The null check skips the update when no list is present.
     */
    private void updateUI() {
        if (mNotificationsItems == null)
            return;

        // Rows at positions below this count get the "new" marker.
        int newNotificationsQuantity = mLordemexRestClient.getNewNotificationsQuantity();

        if (mAdapter == null) {
            mAdapter = new NotificationsAdapter(mNotificationsItems, mAlarmDetailsList, newNotificationsQuantity);
        } else {
            mAdapter.setItems(mNotificationsItems, mAlarmDetailsList, newNotificationsQuantity);
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the first page from offset zero and replaces the list. It runs at startup and after
     * each filter change. The list stays hidden behind the progress bar and loading text until the
     * reply arrives. The success path brings it back, while the error path leaves it hidden and
     * shows the message.
     */
    private void getNotifications() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorText.setText(R.string.get_notifications_loading);
        mErrorText.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);

        mLordemexRestClient.getNotificationsSecure(getActivity(), 0, START_AMOUNT, mFilterObjectType, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                AlarmLogsInformation alarmLogsInformation = LordemexFetcher.getNotifications(response.toString());
                // Replaces the list instead of appending, so earlier pages and items from the
                // previous filter are dropped. updateUI must follow so the adapter points at the
                // new list.
                mNotificationsItems = alarmLogsInformation.getAlarmLogInformations();

                // Update UI
                updateUI();
                mProgressBar.setVisibility(View.GONE);
                mErrorText.setVisibility(View.GONE);
                // The list was reloaded from index 0, so the next page starts after the first one
                mLastIndex = START_AMOUNT;
            }

            @Override
            public void onError(int statusCode) {
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                // On failure the list stays invisible, and the error text takes its place.
                mProgressBar.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);
                // A 403 for a freemium account shows the upgrade button and a message in two
                // parts: a bold warning heading, a blank line, then the freemium text with the app
                // name filled in.
                if (statusCode == 403 && QueryPreferences.isFreemium(getActivity())) {
                    mFreemiumActivate.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    spannable.append(getString(R.string.warning))
                            .append("\n\n")
                            .append(getString(R.string.freemium_message, getString(R.string.app_name)));
                    Typeface boldTypeface = TypefaceUtils.load(getActivity().getAssets(), "fonts/metaweb-bold.ttf");
                    // The bold span covers only the heading, from index 0 up to its length. For
                    // example, a 7-character heading makes characters 0 to 6 bold, and the blank
                    // line and body keep the normal font.
                    spannable.setSpan(new CalligraphyTypefaceSpan(boldTypeface), 0, getString(R.string.warning).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mErrorText.setText(spannable, TextView.BufferType.SPANNABLE);
                } else {
                    // Any other failure shows the generic error text with the numeric status code.
                    mErrorText.setText(getString(R.string.get_notifications_error, statusCode));
                }
            }
        });
    }

    /**
     * Inflates a new filter view each time, restores the last choice, and asks the host to show it
     * anchored at mPopupStartView. Picking a button records it, applies the matching type and
     * closes the popup.
     */
    private void showFilterPopup() {
        View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_filter, null, false);
        RadioGroup radioGroup = (RadioGroup) filterView.findViewById(R.id.filter_radio_group);
        // Runs before the listener is attached, so restoring the checked button does not fire
        // onCheckedChanged and trigger a reload.
        setChecked(radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unlisted ids fall through with no case and leave the filter and the last choice
                // unchanged.
                switch (checkedId) {
                    case R.id.filter_alarm_on:
                        mLastCheckedButton = checkedId;
                        applyFilter(TYPE_ALARM_ON);
                        break;
                    case R.id.filter_alarm_off:
                        mLastCheckedButton = checkedId;
                        applyFilter(TYPE_ALARM_OFF);
                        break;
                    case R.id.filter_alarm_partially_on:
                        mLastCheckedButton = checkedId;
                        applyFilter(TYPE_PARTIALLY_ON);
                        break;
                    case R.id.filter_all:
                        mLastCheckedButton = checkedId;
                        applyFilter(TYPE_NO_FILTER);
                        break;
                }
            }
        });

        getCallbacks().onPopupRequest(filterView, mPopupStartView, false);
    }

    /**
     * Scans the group's direct children and checks the one whose id equals mLastCheckedButton. If
     * none matches, as on first open, nothing is checked. A matching child is cast to RadioButton,
     * so only radio buttons may carry the filter ids.
     */
    private void setChecked(RadioGroup radioGroup) {
        int childCount = radioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = radioGroup.getChildAt(i);
            if (childAt.getId() == mLastCheckedButton) {
                ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Stores the type used by every later list request and resets the shared new-item count. It
     * then reloads from offset zero and closes the popup. The reload resets mLastIndex only when
     * it succeeds.
     */
    private void applyFilter(int objectType) {
        if (objectType == TYPE_NO_FILTER) {
            mFilterObjectType = TYPE_NO_FILTER;
        } else {
            mFilterObjectType = objectType;
        }
        // Set to zero before the reload so that updateUI reads a count of zero and marks no rows
        // of the filtered list as new.
        mLordemexRestClient.setNewNotificationsQuantity(0);
        getNotifications();
        getCallbacks().onClosePopup();
    }

    /**
     * Builds the details popup for one event. The header is filled at once with the name, date,
     * location and the icon and colours for the event's type. The details are then fetched, and
     * the popup is requested once the reply is handled, except when the reply cannot be parsed.
     * Event rows come from the notice list, and recording rows come from the video list, one row
     * per camera.
     */
    private void getNotificationDetails(final AlarmLogInformation information, final View ancoreView) {
        View detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_event_details, null, false);
        final TextView nameTextView = (TextView) detailsView.findViewById(R.id.notification_details_name);
        final TextView dateTextView = (TextView) detailsView.findViewById(R.id.notification_details_date);
        final TextView locationTextView = (TextView) detailsView.findViewById(R.id.notification_details_person);
        final TextView infoTextView = (TextView) detailsView.findViewById(R.id.notification_details_info_text);
        final ImageView iconImageView = (ImageView) detailsView.findViewById(R.id.notification_details_icon);
        final ImageView getNotificationDetailsImageView = (ImageView) detailsView.findViewById(R.id.notification_details_empty_icon);
        final ViewGroup headerView = (ViewGroup) detailsView.findViewById(R.id.notification_details_header_container);
        final ViewGroup callsBlock = (ViewGroup) detailsView.findViewById(R.id.notification_details_calls_block);
        final ViewGroup recordingsBlock = (ViewGroup) detailsView.findViewById(R.id.notification_details_recordings_block);
        final ViewGroup loadingBlock = (ViewGroup) detailsView.findViewById(R.id.notification_details_loading_block);
        final ViewGroup eventsContainer = (ViewGroup) detailsView.findViewById(R.id.notification_details_events_container);
        final ViewGroup recordingsContainer = (ViewGroup) detailsView.findViewById(R.id.notification_details_recordings_container);
        final ProgressBar progressBar = (ProgressBar) detailsView.findViewById(R.id.notification_details_loading);
        final View popupContent = detailsView;
        final CustomScrollView scrollView = (CustomScrollView) popupContent.findViewById(R.id.notification_details_scroll);
        scrollView.setEnableScrolling(false);
        progressBar.setVisibility(View.VISIBLE);
        infoTextView.setText(R.string.notification_details_loading);
        nameTextView.setText(information.getName());
        dateTextView.setText(information.getDate());
        locationTextView.setText(information.getLocation());
        // Icon, header background and text colour all come from the object type. Example: a
        // type-3031 event gets the plug-off icon, a white header and sky-dark text, so the header
        // text stays readable.
        iconImageView.setImageDrawable(getResources().getDrawable(getImageResourceByType(information.getObjectType())));
        headerView.setBackgroundColor(getResources().getColor(getBgColorByType(information.getObjectType())));
        nameTextView.setTextColor(getResources().getColor(getFontColorByType(information.getObjectType())));
        dateTextView.setTextColor(getResources().getColor(getFontColorByType(information.getObjectType())));
        locationTextView.setTextColor(getResources().getColor(getFontColorByType(information.getObjectType())));

        // Both content blocks start hidden. Each is shown only if the reply has entries for it.
        recordingsBlock.setVisibility(View.GONE);
        callsBlock.setVisibility(View.GONE);
        // The event id is sent as its string form, so getId must be non-null here.
        mLordemexRestClient.getNotificationDetailsSecure(getActivity(), information.getId().toString(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                Timber.d("getNotificationDetails onSuccess: ");
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                AlarmDetails alarmDetails = LordemexFetcher.getNotificationDetails(response.toString());

                // If the reply cannot be parsed, the error text shows code 0 and the method
                // returns without requesting the popup.
                if (alarmDetails == null) {
                    Timber.d("onSuccess: Error of fetching alarmDetails == null");
                    infoTextView.setVisibility(View.VISIBLE);
                    infoTextView.setText(getString(R.string.notification_details_error, 0));
                    return;
                }

                progressBar.setVisibility(View.GONE);
                infoTextView.setVisibility(View.GONE);
                // Content blocks are built if at least one of the two lists has entries. Otherwise
                // the "empty" text and icon are shown in the popup instead.
                if ((alarmDetails.getNoticeDetailsList() != null && !alarmDetails.getNoticeDetailsList().isEmpty()) ||
                        (alarmDetails.getVideoDetailsList() != null && !alarmDetails.getVideoDetailsList().isEmpty())) {

                    // Collapses the loading placeholder to zero height before the content blocks
                    // are filled in.
                    slideUpView(loadingBlock);

                    if (alarmDetails.getNoticeDetailsList() == null || alarmDetails.getNoticeDetailsList().isEmpty()) {
                        callsBlock.setVisibility(View.GONE);
                    } else {
                        for (final NoticeDetails noticeDetails : alarmDetails.getNoticeDetailsList()) {
                            View notificationItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_notification_details_event, null, false);
                            TextView nameTextView = (TextView) notificationItem.findViewById(R.id.notification_details_events_name);
                            TextView detailsTextView = (TextView) notificationItem.findViewById(R.id.notification_details_events_date);

                            nameTextView.setText(noticeDetails.getName());
                            String date;
                            try {
                                // If friendly formatting throws, the raw date string from the
                                // reply is shown.
                                date = Utils.getFriendlyTimeFormat(getActivity(), noticeDetails.getDate());
                            } catch (Exception e) {
                                date = noticeDetails.getDate();
                            }
                            detailsTextView.setText(date);
                            eventsContainer.addView(notificationItem);
                        }

                        callsBlock.setVisibility(View.VISIBLE);
                    }

                    if (alarmDetails.getVideoDetailsList() == null || alarmDetails.getVideoDetailsList().isEmpty()) {
                        recordingsBlock.setVisibility(View.GONE);
                        Timber.d("onSuccess: alarmDetails.getVideoDetailsList() == null");
                    } else {
                        Timber.d("onSuccess: alarmDetails.getVideoDetailsList() not null");
                        // Camera ids already given a row, so each camera appears once even if the
                        // reply has several videos for it. Example: camera ids 7, 7, 9 give two
                        // rows, and the row for 7 uses the first video's name and auth key.
                        List<Long> duplicateMap = new ArrayList<>();
                        for (final VideoDetails videoDetails : alarmDetails.getVideoDetailsList()) {
                            if (!duplicateMap.contains(videoDetails.getCameraId())) {
                                duplicateMap.add(videoDetails.getCameraId());
                                View videoItem = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_notification_details_recording, null, false);
                                TextView cameraTextView = (TextView) videoItem.findViewById(R.id.notification_details_recording_cam);
                                cameraTextView.setText(videoDetails.getCameraCommonName());
                                videoItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each click creates a new helper and downloads that
                                        // camera's recording with the name and auth key captured
                                        // for this row.
                                        VideoRecordingHelper videoRecordingHelper = new VideoRecordingHelper(getActivity());
                                        videoRecordingHelper.downloadVideo(getActivity(), videoDetails.getCameraCommonName(), videoDetails.getAuthkey(), Long.toString(videoDetails.getCameraId()), false);
                                    }
                                });

                                recordingsContainer.addView(videoItem);
                            }
                        }

                        recordingsBlock.setVisibility(View.VISIBLE);
                    }

                    // Requested only after both blocks are filled, so the popup opens with its
                    // final content.
                    getCallbacks().onPopupRequest(popupContent, ancoreView, true);
                } else {
                    infoTextView.setVisibility(View.VISIBLE);
                    getNotificationDetailsImageView.setVisibility(View.VISIBLE);
                    infoTextView.setText(R.string.notification_details_empty);
                    getCallbacks().onPopupRequest(popupContent, ancoreView, true);
                }
            }

            @Override
            public void onError(int statusCode) {
                Timber.d("getNotificationDetails onError: ");
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                infoTextView.setVisibility(View.VISIBLE);
                // A 404 is shown as "no details" with the empty icon. Other codes show the error
                // text with the code. The popup is requested in both cases.
                if (statusCode == 404) {
                    infoTextView.setText(R.string.notification_details_empty);
                    getNotificationDetailsImageView.setVisibility(View.VISIBLE);
                } else {
                    infoTextView.setText(getString(R.string.notification_details_error, statusCode));
                }
                getCallbacks().onPopupRequest(popupContent, ancoreView, true);
            }
        });
    }

    /**
     * Shows one row per notification plus a loading row at the end. It holds references to the
     * fragment's list and map, so appended items appear after notifyDataSetChanged, while a
     * replaced list has to be passed in through setItems.
     */
    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationsHolder> {

        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_ACTIVITY = 1;

        private List<AlarmLogInformation> mNotificationsItems;
        private HashMap<String, AlarmDetails> mNotificationDetailsMap;
        private int mNewNotificationsCount;

        public NotificationsAdapter(final List<AlarmLogInformation> notificationsItems, final HashMap<String, AlarmDetails> notificationDetailsMap, int newNotificationsQuantity) {
            mNotificationsItems = notificationsItems;
            mNotificationDetailsMap = notificationDetailsMap;
            mNewNotificationsCount = newNotificationsQuantity;
        }

        @Override
        public NotificationsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_notifications, parent, false);
            return new NotificationsHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationsHolder holder, final int position) {
            // The loading row receives a blank AlarmLogInformation so bindItem gets a non-null
            // event. The details lookup is skipped for that row because its position is past the
            // end of the list.
            AlarmLogInformation alarmLogInformation = new AlarmLogInformation();
            AlarmDetails alarmDetails = null;
            boolean isNew = false;
            if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
                alarmLogInformation = mNotificationsItems.get(position);
                // Details are keyed by the id's string form, the same key type as the fragment's
                // map.
                alarmDetails = mNotificationDetailsMap.get(alarmLogInformation.getId().toString());
            }
            // The first mNewNotificationsCount positions are marked new; for example, a count of 3
            // marks positions 0 to 2. The check also runs for the loading row, but bindItem
            // returns before it uses the flag.
            if (position < getNewNotificationsCount()) {
                isNew = true;
            }

            holder.bindItem(alarmLogInformation, alarmDetails, isNew);
        }

        @Override
        public int getItemCount() {
            // The extra row is the loading indicator. With 15 items there are 16 rows and position
            // 15 is the loading row. An empty list still yields one row.
            return mNotificationsItems.size() + 1;
        }

        public void setItems(List<AlarmLogInformation> notificationsItems, HashMap<String, AlarmDetails> notificationDetailsMap, int newNotificationsQuantity) {
            mNotificationsItems = notificationsItems;
            mNotificationDetailsMap = notificationDetailsMap;
            mNewNotificationsCount = newNotificationsQuantity;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the list size is the loading row.
            return position >= mNotificationsItems.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
        }

        public int getNewNotificationsCount() {
            return mNewNotificationsCount;
        }

        public void setNewNotificationsCount(int newNotificationsCount) {
            mNewNotificationsCount = newNotificationsCount;
        }
    }

    /**
     * Binds one row and opens the details popup when it is tapped. RecyclerView can reuse a holder
     * for either view type, so bindItem resets visibility and the click listener on every bind.
     */
    private class NotificationsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private TextView mDate;
        private ImageView mIcon;
        private ImageView mNewMarker;
        private AlarmLogInformation mEvent;
        private AlarmDetails mDetails;
        private ViewGroup mLoadingBlock;
        private ViewGroup mRootView;
        private TextView mNotificationUser;

        public NotificationsHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.notification_title);
            mDate = (TextView) view.findViewById(R.id.notification_date);
            mIcon = (ImageView) view.findViewById(R.id.notification_icon);
            mNewMarker = (ImageView) view.findViewById(R.id.notification_new_marker);
            mLoadingBlock = (ViewGroup) view.findViewById(R.id.notification_loading_block);
            mRootView = (ViewGroup) view.findViewById(R.id.notification_root_view);
            mNotificationUser = (TextView) view.findViewById(R.id.notification_user);

            // The listener is also set again in bindItem for content rows, because binding a
            // loading row removes it.
            mRootView.setOnClickListener(NotificationsHolder.this);
        }

        public void bindItem(AlarmLogInformation event, AlarmDetails alarmDetails, boolean isNew) {
            mEvent = event;
            mDetails = alarmDetails;

            // The loading row hides all content and removes the click listener, so tapping it does
            // nothing. Content rows put the listener back because a recycled holder may have had
            // it removed.
            if (getItemViewType() == NotificationsAdapter.VIEW_TYPE_LOADING) {
                mTitle.setVisibility(View.GONE);
                mDate.setVisibility(View.GONE);
                mIcon.setVisibility(View.GONE);
                mLoadingBlock.setVisibility(View.VISIBLE);
                mNewMarker.setVisibility(View.GONE);
                mRootView.setOnClickListener(null);
                return;
            } else {
                mRootView.setOnClickListener(NotificationsHolder.this);
            }

            mTitle.setVisibility(View.VISIBLE);
            mDate.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            mLoadingBlock.setVisibility(View.GONE);

            // The location line is hidden when the location is null or empty.
            if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                mNotificationUser.setVisibility(View.VISIBLE);
                mNotificationUser.setText(event.getLocation());
            } else {
                mNotificationUser.setVisibility(View.GONE);
            }

            mTitle.setText(event.getName());

            String date;
            try {
                // If friendly formatting throws, the raw date string from the server is shown
                // instead.
                date = Utils.getFriendlyDateTimeFormat(getActivity(), event.getDate());
            } catch (Exception e) {
                date = event.getDate();
            }
            mDate.setText(date);
            mIcon.setImageResource(getImageResourceByType(event.getObjectType()));

            if (isNew) {
                mNewMarker.setVisibility(View.VISIBLE);
            } else {
                mNewMarker.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Covers a click on a holder that has never been bound.
            if (mEvent == null)
                return;

            // The row's icon is passed as the anchor the details popup opens from.
            getNotificationDetails(mEvent, mIcon);
        }
    }

    /**
     * Maps an object type to the icon used in the list row and the details header. Any unlisted
     * type gets the default icon.
     */
    private int getImageResourceByType(int type) {
        int resourceId;
        switch (type) {
            case 2003: // Alarm on
                resourceId = R.drawable.icon_notifications_alarm_on;
                break;
            case 2004: // Alarm off
                resourceId = R.drawable.icon_notifications_alarm_unlocked;
                break;
            case 2011: // Alarm is partially on
                resourceId = R.drawable.icon_notifications_alarm_partially_on;
                break;
            case 3037: // Movement detection
                resourceId = R.drawable.icon_notifications_movement;
                break;
            case 3030: // Power plug is on
                resourceId = R.drawable.icon_notifications_smartplug_on;
                break;
            case 3031: // Power plug is off
                resourceId = R.drawable.icon_notifications_smartplug_off;
                break;
            case 4001: // Thermostat is in ECO
                resourceId = R.drawable.icon_notifications_thermostat_eco;
                break;
            case 4002: // Thermostat is in Comfort
                resourceId = R.drawable.icon_notifications_thermostat_comfort;
                break;
            case 4003: // Thermostat is in Set point
                resourceId = R.drawable.icon_notifications_thermostat_set_point;
                break;
            default:
                resourceId = R.drawable.icon_notifications_default;
                break;
        }

        return resourceId;
    }

    /**
     * Background colour of the details header. Unlisted types, including 3030, fall back to
     * orange, the same colour as 4003.
     */
    private int getBgColorByType(int type) {
        int resourceId;
        switch (type) {
            case 2003: // Alarm on
                resourceId = R.color.colorBrownDark;
                break;
            case 2004: // Alarm off
                resourceId = R.color.colorSkyDark;
                break;
            case 3037: // Movement detection
                resourceId = R.color.colorYellow;
                break;
            case 4001: // Thermostat is in ECO
                resourceId = R.color.colorSkyDark;
                break;
            case 4002: // Thermostat is in Comfort
                resourceId = R.color.colorDustyOrange;
                break;
            case 4003: // Thermostat is in Set point
                resourceId = R.color.colorOrange;
                break;
            case 3031: // Power plug is off
                resourceId = R.color.colorWhite;
                break;
            case 2011: // Alarm is partially on
                resourceId = R.color.colorYellow;
                break;
            default:
                resourceId = R.color.colorOrange;
                break;
        }
        return resourceId;
    }

    /**
     * Only 3031 gets dark text, to contrast with its white header in getBgColorByType. Every other
     * type uses white text.
     */
    private int getFontColorByType(int type) {
        int resourceId;
        switch (type) {
            case 3031: // Power plug is off
                resourceId = R.color.colorSkyDark;
                break;
            default:
                resourceId = R.color.colorWhite;
                break;
        }
        return resourceId;
    }

    /**
     * Animates the view's layout height from its measured height down to 0 over 1000 ms with
     * deceleration, writing each value into its LayoutParams. For example, 120 px shrinks quickly
     * at first and slowly near the end. The view is made visible when the animation starts. The
     * start height comes from the last measure pass, so a view that has not been measured starts
     * at 0.
     */
    private void slideUpView(final View view) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });

        anim.setDuration(1000);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the height to 0 again when the animation ends, so the view finishes fully
                // collapsed whatever value the last update wrote.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = 0;
                view.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }
}
