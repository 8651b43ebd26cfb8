/*
 * Runs the home dashboard: after a session check it walks a chain of REST loads in which each
 * callback starts the next step. The order is current resident, alarm status, gateway, cameras,
 * smart plugs, thermostats and accessories, then notification count, account status, push
 * registration and home details. requestData records each step's key in pendingTasks and removes
 * it only after the step's callback has run, so the list empties only when a step starts no
 * follow-up. onTaskComplete then builds the device list, panel listeners and reveal animation.
 * Alarm colours and texts are redrawn from the rest client's stored status, changed through an
 * animated picker, and refreshed by push broadcasts while resumed.
 */
package com.lordemex.dashboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordemex.CameraSettingsActivity;
import com.lordemex.CallbackFragment;
import com.lordemex.api.AccountCameras;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.SmartPlugState;
import com.lordemex.api.SmartPlugsInformation;
import com.lordemex.api.ThermostatsInformation;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.devices.AccessoryDialog;
import com.lordemex.dto.account.AccountStatusDto;
import com.lordemex.dto.account.GeneralHomeDetailsDto;
import com.lordemex.dto.alarm.AlarmStatusInformation;
import com.lordemex.dto.general.GeneralResponse;
import com.lordemex.dto.push.OsType;
import com.lordemex.dto.push.PushClientDTO;
import com.lordemex.helper.DeviceEventListener;
import com.lordemex.helper.RecyclerActionListener;
import com.lordemex.helper.DragAndDropCallback;
import com.lordemex.SingleFragmentActivity;
import com.lordemex.SingleFragmentDrawerActivity;
import com.lordemex.alarm.AlarmControl.AlarmState;
import com.lordemex.AppUtils;
import com.lordemex.model.Accessories;
import com.lordemex.residents.Resident;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleActivity;
import com.lordemex.settings.camera.camera_upgrade.CameraUpgradeActivity;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.lordemex.ui2.DashboardAdapter;
import com.lordemex.videoplayer.live_stream_player.mjpeg.LordemexMJPEGPlayerActivity;
import com.lordemex.videoplayer.live_stream_player.rtsp.LordemexRTSPPlayerActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.lusfold.spinnerloading.SpinnerLoading;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import logging.core.AppLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class DashboardFragment extends CallbackFragment implements DeviceEventListener, RecyclerActionListener {
    /**
     * Fetched again in onViewCreated and onResume. It holds the dashboard state that the load
     * chain writes and the views read back: device list, alarm status, device order and
     * notification counts.
     */
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;
    private ImageView backgroundImage;
    private AutofitTextView alarmStatusText;
    private TextView alarmStatusSubtext;
    private ImageView alarmIcon;
    private ViewGroup alarmButtonContainer;
    private ImageView changeAlarmCurrent;
    private ImageView changeAlarmFirst;
    private ImageView changeAlarmSecond;
    private View changeAlarmOverlay;
    private ViewGroup changeAlarmContainer;
    private ViewGroup alarmLabelContainer;
    private View statusBarOverlay;
    private SpinnerLoading changeAlarmProgress;
    private View backgroundOverlay;
    private View backgroundOverlayBack;
    private ImageView pullMenuButton;
    /**
     * True from showChangeAlarmScreen until either hide animation ends. Together with the panel
     * state, it decides whether the back button is intercepted.
     */
    private boolean alarmScreenShown;

    private GatewayDeviceDto gateway;

    /**
     * Set by every parsed gateway load. While true, tapping the alarm icon opens the offline info
     * dialog instead of the picker.
     */
    private boolean gatewayOffline = false;

    private ViewGroup networkErrorContainer;

    /**
     * Resource id read from preferences by loadBackground. A value of zero or below means the
     * custom picture is used instead.
     */
    private int backgroundId;
    /**
     * Saved under stream_url in onSaveInstanceState and read back in onCreateView, where a
     * non-empty value in landscape opens the external player.
     */
    private String streamUrl;

    private SlidingUpPanelLayout slidingLayout;

    private RecyclerView dashboardRecyclerView;

    /**
     * Created once by the first updateDeviceList and reused, so later loads only swap its device
     * list. It receives this fragment as both listeners.
     */
    DashboardAdapter adapter;

    /**
     * Never shown. The drag helper is attached here to take it off the real list, because
     * attaching an ItemTouchHelper to another RecyclerView detaches it from the previous one.
     */
    private RecyclerView dummyRecyclerView;
    /**
     * Built together with the adapter in updateDeviceList and null before that. The scroll
     * listener checks for null; the panel listeners are only set up after updateDeviceList in
     * onTaskComplete.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Sum of the alarm icon, its button container and the status container tops, measured after
     * layout in setupClickListeners. The picker uses it to start the current button exactly over
     * the icon.
     */
    private int changeButtonTop;
    /**
     * Order matters: index 0 is the current state, and indexes 1 and 2 feed the two picker
     * buttons. makeCurrentAlarm only swaps entries, so the list always holds the same three
     * states.
     */
    private List<AlarmState> alarmStates = new ArrayList<>();
    private ViewGroup alarmStatusContainer;
    private SwipeRefreshLayout swipeContainer;
    private ScrollView scrollView;
    private TextView demoLabel;
    /**
     * Keys of requestData calls still waiting for their callback. addTask refuses duplicates, and
     * an empty list is what triggers the completion work in onTaskComplete.
     */
    private List<String> pendingTasks = new ArrayList<>();

    /**
     * Keyed by camera id. The string true means a recording started from here is still considered
     * running, which lasts 40 seconds; after that the entry becomes false. A missing entry also
     * counts as not recording.
     */
    private HashMap<String, String> recordingCameras = new HashMap<>();
    /**
     * Set only after the panel has stayed expanded and the list idle for one second, and cleared
     * on collapse. Success toasts after an alarm change appear only while it is true.
     */
    private boolean panelExpanded;
    /**
     * Device key (cam_ plus camera id) of the camera whose player was opened last.
     * onActivityResult refreshes that card and then sets this to an empty string.
     */
    private String pendingCameraId;
    /**
     * Latest requested temperature per thermostat id, as Float.toString text, or the sentinel 0
     * once sent or cancelled. Float.toString always includes a decimal point, so a real value such
     * as 0.0 never equals the sentinel.
     */
    private HashMap<String, String> delayedThermostatQueries = new HashMap<>();
    private DashboardCallbacks dashboardCallbacks;

    /**
     * @return the callbacks
     */
    public DashboardCallbacks getDashboardCallbacks() {
        return dashboardCallbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DashboardCallbacks, or this cast throws
        // ClassCastException. The field is cleared in onDetach, so getDashboardCallbacks returns null once
        // detached.
        dashboardCallbacks = (DashboardCallbacks)activity;

        AppLogger.debug("onAttach: ");
    }

    @Override
    public void onDetach() {
        // Drops the host reference. Paths that call getDashboardCallbacks without a null check,
        // such as updateDeviceList and updateAlarmStatusButton, depend on running only while
        // attached.
        super.onDetach();

        dashboardCallbacks = null;
        AppLogger.debug("onDetach: ");
    }

    public static DashboardFragment newInstance() {
        Bundle args = new Bundle();
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug("onCreate: ");
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(getActivity());

        // Starting order ON, PARTIALLY_ON, OFF. makeCurrentAlarm rearranges it once the real
        // status is drawn.
        alarmStates.add(AlarmState.ON);
        alarmStates.add(AlarmState.PARTIALLY_ON);
        alarmStates.add(AlarmState.OFF);

        QueryPreferences.setPushNotifications(getActivity(), null);
        triggiClient = TriggiRestClient.getClient(getActivity());
    }

    /**
     * Sends the push token, locale, OS type and device model. Home details are loaded next
     * whatever the outcome, since all three callbacks call loadHomeDetails; the detach check
     * happens inside that method's callbacks.
     */
    private void registerClient() {
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        String locale = generateLocale();

        PushClientDTO pushClientDTO = new PushClientDTO();
        pushClientDTO.setClientId(firebaseToken);
        pushClientDTO.setLocale(locale);
        pushClientDTO.setOsType(OsType.ANDROID);
        pushClientDTO.setDeviceModel(AppUtils.getDeviceModel());

        restClient.registerClient(getActivity(), pushClientDTO, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("registerClient onSuccess: ");
                loadHomeDetails();
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.debug("registerClient onPollingCountExceeded: errorCode = " + errorCode);
                loadHomeDetails();
            }

            @Override
            public void onError(int errorCode, String message) {
                AppLogger.debug("registerClient onPollingCountExceeded: errorCode = " + errorCode);
                loadHomeDetails();
            }
        });
    }

    /**
     * Last step of the load chain. On success it stores the parsed details in the rest client and
     * saves the home id as text in preferences. Errors and a detached fragment only log.
     */
    private void loadHomeDetails() {
        restClient.getHomeDetails(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: getHomeDetails The fragment was detached.");
                    return;
                }

                GeneralHomeDetailsDto generalHomeDetailsDto = LordemexFetcher.getHomeDetails(response);
                restClient.setHomeDetails(generalHomeDetailsDto);

                if (getActivity() != null) {
                    QueryPreferences.setStoredHomeId(getActivity().getApplicationContext(), String.valueOf(generalHomeDetailsDto.getHomeId()));
                }
            }

            @Override
            public void onError(int errorCode) {

                if (!isAdded()) {
                    AppLogger.debug("onPollingCountExceeded: getHomeDetails The fragment was detached.");

                    return;
                }

                AppLogger.debug("getHomeDetails onPollingCountExceeded: errorCode = " + errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {

                if (!isAdded()) {
                    AppLogger.debug("onPollingCountExceeded: getHomeDetails The fragment was detached.");

                    return;
                }

                AppLogger.debug("getHomeDetails onPollingCountExceeded: errorCode = " + errorCode);
            }
        });
    }

    /**
     * Stores the freemium flag when the response parses; incrementNotificationCount reads this
     * flag later. Registration follows on success and on both errors, but not once the fragment is
     * detached.
     */
    private void loadAccountStatus() {
        restClient.getAccountStatus(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: getAccountStatus The fragment was detached.");

                    return;
                }

                AccountStatusDto accountStatusDto = LordemexFetcher.getAccountStatus(response);
                if (accountStatusDto != null) {
                    boolean isFreemium = accountStatusDto.isFreemium();
                    QueryPreferences.setFreemium(getActivity(), isFreemium);

                    AppLogger.debug("onSuccess: getAccountStatus: isFreemium = " + isFreemium);
                }

                registerClient();
            }

            @Override
            public void onError(int errorCode) {

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: getAccountStatus The fragment was detached.");

                    return;
                }

                AppLogger.debug("onPollingCountExceeded: getAccountStatus: cannot get status.");

                registerClient();
            }

            @Override
            public void onError(int errorCode, String message) {

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: getAccountStatus The fragment was detached.");

                    return;
                }

                AppLogger.debug("onPollingCountExceeded: getAccountStatus: cannot get status.");

                registerClient();
            }
        });
    }

    /**
     * Maps the app language code to the server locale string. For example, fr gives fr_fr, nl
     * gives nl_nl and nl_woonveilig gives nl_nl_woonveilig; any code not listed falls back to
     * en_gb.
     */
    private String generateLocale() {
        String selectedLanguage = AppUtils.getAppLanguage(getActivity());
        AppLogger.debug("generateLocale: language = " + selectedLanguage);

        String locale;
        switch (selectedLanguage) {
            case "nl_woonveilig":
                locale = "nl_nl_woonveilig";
                break;
            case "nl":
                locale = "nl_nl";
                break;
            case "fr":
                locale = "fr_fr";
                break;
            case "de":
                locale = "de_de";
                break;
            default:
                locale = "en_gb";
        }

        return locale;
    }

    private int getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // A stream URL survives recreation through the saved bundle. When the recreated screen is
        // in landscape, the stream is handed to an external player before the layout is inflated.
        if (savedInstanceState != null) {
            streamUrl = savedInstanceState.getString("stream_url");
            if (streamUrl != null && streamUrl.length() > 0) {
                if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    AppLogger.debug("onCreateView: mCurrentStreamUrl = " + streamUrl);
                    showExternalPlayer(streamUrl);
                }
            }
        }

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        bindViews(view);

        return view;
    }

    /**
     * Only looks up views. Listeners and starting states are applied later by onViewCreated,
     * resetViews and setupClickListeners.
     */
    private void bindViews(View view) {
        dashboardRecyclerView = view.findViewById(R.id.dashboard_recycler_view);
        backgroundImage = view.findViewById(R.id.dashboard_bg_image);
        alarmStatusText = view.findViewById(R.id.dashboard_alarm_status_text);
        alarmStatusSubtext = view.findViewById(R.id.dashboard_alarm_status_subtext);
        slidingLayout = view.findViewById(R.id.dashboard_sliding_layout);
        pullMenuButton = view.findViewById(R.id.dashboard_pull_menu_button);
        alarmIcon = view.findViewById(R.id.dashboard_alarm_icon);
        alarmButtonContainer = view.findViewById(R.id.dashboard_alarm_button_container);
        alarmStatusContainer = view.findViewById(R.id.dashboard_alarm_status_container);
        changeAlarmCurrent = view.findViewById(R.id.dashboard_change_alarm_current);
        changeAlarmFirst = view.findViewById(R.id.dashboard_change_alarm_first);
        changeAlarmSecond = view.findViewById(R.id.dashboard_change_alarm_second);
        changeAlarmOverlay = view.findViewById(R.id.dashboard_change_alarm_overlay);
        changeAlarmContainer = view.findViewById(R.id.dashboard_change_alarm_container);
        alarmLabelContainer = view.findViewById(R.id.dashboard_alarm_label_container);
        statusBarOverlay = view.findViewById(R.id.dashboard_statusbar_overlay);
        changeAlarmProgress = view.findViewById(R.id.dashboard_change_alarm_progress);
        backgroundOverlay = view.findViewById(R.id.dashboard_background_overlay);
        backgroundOverlayBack = view.findViewById(R.id.dashboard_background_overlay_back);

        swipeContainer = view.findViewById(R.id.dashboard_swipe_container);
        scrollView = view.findViewById(R.id.dashboard_scroll_view);
        demoLabel = view.findViewById(R.id.dashboard_demo_label);
        networkErrorContainer = view.findViewById(R.id.dashboard_network_err_container);
    }

    /**
     * Lets the system choose any app that can view the URL. When none is installed, the
     * ActivityNotFoundException is caught and an error toast is shown instead of crashing.
     */
    private void showExternalPlayer(String streamUrl) {
        AppLogger.debug("showExternalPlayer: playerUrl = " + streamUrl);
        Uri webPage = Uri.parse(streamUrl);

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, webPage));
        } catch (ActivityNotFoundException e) {
            TastyToast.makeText(getActivity(),
                    getString(R.string.error_camera_no_external_player),
                    0,
                    3);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initial setup
        restClient = LordemexRestClient.getClient(getActivity());

        // Pads the list by 8 dp plus the status bar height at the top, and 8 dp plus the
        // navigation bar height at the bottom, so the first and last cards clear the system bars.
        int topPadding = AppUtils.dpToPx(getContext(), 8) + AppUtils.getStatusBarHeight(getContext());
        int bottomPadding = AppUtils.dpToPx(getContext(), 8) + AppUtils.getNavigationBarHeight(getContext());
        dashboardRecyclerView.setPadding(0, topPadding, 0, bottomPadding);

        dashboardRecyclerView.setHasFixedSize(true);
        // An extra layout space of 300 pixels makes the layout manager lay out items beyond the
        // visible area, so nearby cards already exist before they scroll in.
        dashboardRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });

        dummyRecyclerView = new RecyclerView(getActivity());

        loadBackground();

        float dy = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_dy);
        float blur = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_blur);
        alarmStatusText.setShadowLayer(blur, 0, dy, getResources().getColor(R.color.colorTextShadow));

        AppLogger.debug("onViewCreated: mDashboardRecyclerView.isNestedScrollingEnabled() = ");

        dashboardRecyclerView.requestDisallowInterceptTouchEvent(false);

        // When the user starts dragging the list, the helper moves back to the real list and
        // reordering is enabled. The panel slide listener undoes both while the panel moves.
        dashboardRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                synchronized (this) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (itemTouchHelper != null) {
                            itemTouchHelper.attachToRecyclerView(dashboardRecyclerView);
                        }
                        setAdapterDragEnabled(true);
                    }
                }
            }
        });

        // Puts the picker, spinner, label and icon into their hidden starting state before the
        // first load. loadDashboard(false) takes the path that builds the loading dialog.
        resetViews();
        loadDashboard(false);

        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.colorOrange),
                getResources().getColor(R.color.colorSkyDark),
                getResources().getColor(R.color.colorBrownDark),
                getResources().getColor(R.color.colorYellow)
        );

        // The user must pull 200 pixels before a refresh starts. refreshDashboard reloads with
        // refresh set, which skips the loading dialog and starts directly at the resident.
        swipeContainer.setDistanceToTriggerSync(200);

        swipeContainer.setOnRefreshListener(() -> refreshDashboard());

        // Duration 0 hides the pull button at once: it moves up 50 px and its alpha becomes 0. The
        // list starts shifted down by the pulled menu height so animateMenuReveal can slide it to
        // 0.
        animateOut(pullMenuButton, 0);
        dashboardRecyclerView.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.dashboard_pulled_menu_height));

        if (LordemexRestClient.isDemoAccount(getActivity())) {
            demoLabel.setVisibility(View.VISIBLE);
        } else {
            demoLabel.setVisibility(View.GONE);
        }
    }

    private void refreshDashboard() {
        loadDashboard(true);
        logFirebaseEvent("pullRefreshDashboard");
    }

    /**
     * Slides the list from the pulled menu height up to 0 over 500 ms, after a 500 ms delay. The
     * pull button is hidden at the start and brought back at the end. Because it returns when the
     * translation is already 0, only the first completed load plays it.
     */
    public void animateMenuReveal() {
        if (dashboardRecyclerView.getTranslationY() == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getResources().getDimensionPixelOffset(R.dimen.dashboard_pulled_menu_height), 0);
        animator.setDuration(500);
        animator.setStartDelay(500);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                dashboardRecyclerView.setTranslationY(animatedValue);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hidePullMenu();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animatePullMenuBack();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * Runs the refresh only when the static check on TriggiRestClient passes. Every outcome is
     * ignored, since all three callbacks are empty.
     */
    public void refreshTriggiDevices() {
        if (TriggiRestClient.isAlreadyLikedToPhilips(getActivity())) {
            triggiClient.refreshPhilipsDevices(getActivity(), new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onError(int errorCode, String message) {

                }

            });
        }
    }

    /**
     * A null or empty device list locks the sliding panel and hides the pull button; the adapter
     * then gets an empty list, so it never holds null. A non-empty list shows the button here and
     * in the host.
     */
    private void updateDeviceList() {
        List<SmartDevice> devices = restClient.getDashBoardDevices();

        if (devices == null || devices.isEmpty()) {
            slidingLayout.setTouchEnabled(false);
            pullMenuButton.setVisibility(View.GONE);
            devices = new ArrayList<>();
        } else {
            slidingLayout.setTouchEnabled(true);
            pullMenuButton.setVisibility(View.VISIBLE);
            getDashboardCallbacks().setPullMenuVisibility(View.VISIBLE);
        }

        // The adapter and drag helper are built together, only once. The helper starts on the
        // dummy list, so cards cannot be dragged until the panel is expanded or a list drag
        // begins.
        if (adapter == null) {
            adapter = new DashboardAdapter(getActivity(), devices, this, this);
            DragAndDropCallback callback = new DragAndDropCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(dummyRecyclerView);
        } else {
            adapter.setDevices(devices);
            dashboardRecyclerView.getAdapter().notifyDataSetChanged();
        }

        dashboardRecyclerView.setHasFixedSize(true);
        dashboardRecyclerView.setAdapter(adapter);
    }

    /**
     * Used for the gateway offline notice. The more-info button opens the URL held in the string
     * resource btnUrlId.
     */
    private void showDeviceInfoDialog(int icon, int title, String content, int btnUrlId) {
        new AccessoryDialog.Builder(getActivity())
                .setIconRes(icon)
                .setTitleRes(title)
                .setMessage(content)
                .setYesButton(R.string.more_info, (view) -> openUrl(btnUrlId, view))
                .build()
                .show();
    }

    /**
     * url is a string resource id, resolved with getString, not the link text itself. NEW_TASK
     * lets the viewing app start in its own task.
     */
    private void openUrl(int url, View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url)));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Runs after every parsed alarm status, replacing the same listeners each time. Picking a
     * choice button starts the change; tapping the current button or the dim overlay closes the
     * picker without a change.
     */
    private void setupClickListeners() {
        alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gatewayOffline comes from the last parsed gateway. While it is true the alarm
                // cannot be changed from here, and the offline info dialog with its more-info link
                // is shown.
                if (!gatewayOffline) {
                    showChangeAlarmScreen();
                    logFirebaseEvent("tapChangeAlarmState");
                } else {
                    showDeviceInfoDialog(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_gateway_offline_title,
                            getString(R.string.popup_gateway_offline_content), R.string.gateway_offline_url);
                }
            }
        });
        changeAlarmCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChangeAlarmScreen();
            }
        });

        changeAlarmCurrent.setSelected(true);

        changeAlarmFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateAlarmChange(view);
            }
        });

        changeAlarmSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateAlarmChange(view);
            }
        });

        changeAlarmOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChangeAlarmScreen();
            }
        });

        // Posted so it runs after layout, when getTop returns real positions. Example: icon top
        // 40, button container top 120 and status container top 200 give changeButtonTop 360. The
        // current button also gets a top margin equal to the status container top.
        alarmStatusContainer.post(new Runnable() {
            @Override
            public void run() {
                changeButtonTop = alarmIcon.getTop() + alarmButtonContainer.getTop() + alarmStatusContainer.getTop();

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) changeAlarmCurrent.getLayoutParams();
                layoutParams.setMargins(0, alarmStatusContainer.getTop(), 0, 0);
                changeAlarmCurrent.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Zero scale on the spinner and alarm icon is where their grow animations start. The label
     * container starts fully transparent until updateAlarmStatusButton fades it in.
     */
    private void resetViews() {
        changeAlarmContainer.setVisibility(View.GONE);
        resetScale(changeAlarmProgress);
        alarmLabelContainer.setAlpha(0);
        resetScale(alarmIcon);
    }

    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener;

    /**
     * Called at every completed load, so the previous listener is removed first; without that,
     * each reload would add another listener and every slide would be handled several times. The
     * pull button click is simply replaced.
     */
    private void setupPanelListeners() {
        if (panelSlideListener != null) {
            slidingLayout.removePanelSlideListener(panelSlideListener);
        }
        panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any offset below 1 means the panel is not fully open, so reordering is turned
                // off and the helper is parked on the dummy list. The host receives the raw
                // offset.
                hidePullMenu();
                statusBarOverlay.setAlpha(slideOffset);
                getDashboardCallbacks().onSlide(slideOffset);

                if (!(slideOffset >= 1)) {
                    setAdapterDragEnabled(false);
                    itemTouchHelper.attachToRecyclerView(dummyRecyclerView);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    hidePullMenu();
                    // Waits one second, then checks again that the panel is still expanded and the
                    // list idle before allowing drags. If the panel collapsed in between or the
                    // list is still moving, drag stays off and panelExpanded is unchanged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED &&
                                    dashboardRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                itemTouchHelper.attachToRecyclerView(dashboardRecyclerView);
                                setAdapterDragEnabled(true);

                                logFirebaseEvent("swipeupDashboard");
                                panelExpanded = true;
                            }
                        }
                    }, 1000);

                } else {
                    if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {

                        animatePullMenuBack();
                        itemTouchHelper.attachToRecyclerView(dummyRecyclerView);

                        panelExpanded = false;

                        logFirebaseEvent("swipedownDashboard");
                    }
                }

                // Back interception and the host's view of the panel are refreshed on every state
                // change, including intermediate states that are neither expanded nor collapsed.
                updateAlarmStatusButtonState();

                if (getDashboardCallbacks() != null) {
                    getDashboardCallbacks().onPanelStateChanged(newState);
                }
            }
        };
        slidingLayout.addPanelSlideListener(panelSlideListener);

        pullMenuButton.setOnClickListener(this::openDrawer);
    }

    private void openDrawer(View view) {

        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        logFirebaseEvent("tapDashboardDrawer");
    }

    /**
     * Does nothing before the first completed load has created the adapter.
     */
    private void setAdapterDragEnabled(boolean b) {
        if (adapter != null) {
            adapter.setReorderEnabled(b);
        }
    }

    ProgressDialog loadingDialog;

    /**
     * Builds a cancelable dialog with title and message, then starts the load chain at the current
     * resident. onTaskComplete hides this dialog; onPause and onDestroy dismiss it.
     */
    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.loading_devices_progress));
        loadingDialog.setTitle(getString(R.string.loading_dialog_title));

        loadCurrentResident();
    }

    /**
     * The refresh path: starts the chain at the current resident without building a dialog.
     */
    private void refreshResident() {
        loadCurrentResident();
    }

    /**
     * Push alarm events arrive here. loadAlarmStatus continues into the gateway and device loads,
     * so one alarm event reloads the whole device chain.
     */
    private void onAlarmStatusChanged() {
        // Reload alarm status
        AppLogger.debug("updateAlarmStatus: ");
        loadAlarmStatus();
    }

    private void onResidentLoaded() {
        loadAlarmStatus();                  // then load alarm status
    }

    /**
     * New count = server total minus the total stored earlier, floored at 0. Example: server 12
     * and stored 9 give 3; server 5 and stored 9 give 0. Both numbers go to the rest client and
     * the new count to the host. A null response ends the chain here.
     */
    private void loadNotificationsQuantity() {
        restClient.getNotificationsQuantity(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (response == null) {
                    AppLogger.debug("onSuccess: the response is null");
                    return;
                }

                AppLogger.debug("onSuccess: getNewNotificationsQuantity list response = " + response.toString());

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: getNotificationQuantity The fragment was detached.");
                    return;
                }

                int notificationsQuantity = LordemexFetcher.getNotificationsQuantity(response.toString());
                int oldNotificationsQuantity = QueryPreferences.getNotificationsQuantity(getActivity());
                AppLogger.debug("onSuccess: oldNotificationsQuantity = " + oldNotificationsQuantity);

                int newQuantity = notificationsQuantity - oldNotificationsQuantity;
                newQuantity = newQuantity < 0 ? 0 : newQuantity;

                restClient.setNewNotificationsQuantity(newQuantity);
                restClient.setLastNotificationsQuantity(notificationsQuantity);

                getDashboardCallbacks().onAlarmStateChanged(newQuantity);

                AppLogger.debug("onSuccess: new quantity = " + newQuantity);

                loadAccountStatus();
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.debug("onPollingCountExceeded: getNewNotificationsQuantity code = " + errorCode);

                if (!isAdded()) {
                    AppLogger.debug("onPollingCountExceeded: The getNotificationQuantity fragment was detached.");
                    return;
                }

                loadAccountStatus();
            }

            @Override
            public void onError(int errorCode, String message) {
                AppLogger.debug("onPollingCountExceeded: getNewNotificationsQuantity code = " + errorCode);

                if (!isAdded()) {
                    AppLogger.debug("onPollingCountExceeded: The getNotificationQuantity fragment was detached.");
                    return;
                }

                loadAccountStatus();
            }
        });
    }

    /**
     * Called after each successful alarm or smart plug change. Freemium accounts are skipped;
     * otherwise both stored counts grow by one and the host redraws with the new count.
     */
    private void incrementNotificationCount() {
        boolean freemium = QueryPreferences.isFreemium(getActivity());
        if (freemium) {
            return;
        }

        restClient.setNewNotificationsQuantity(restClient.getNewNotificationsQuantity() + 1);
        restClient.setLastNotificationsQuantity(restClient.getLastNotificationsQuantity() + 1);

        getDashboardCallbacks().onAlarmStateChanged(restClient.getNewNotificationsQuantity());
    }

    public void loadBackground() {
        backgroundId = QueryPreferences.getStoredBackgroundId(getActivity());
        // A positive stored id is a drawable resource; anything else means the user's own picture.
        if (backgroundId > 0) {
            try {
                // A stored id that no longer resolves to a drawable throws, and the first bundled
                // background is used instead.
                backgroundImage.setImageDrawable(getActivity().getResources().getDrawable(backgroundId));
            } catch (Exception e) {
                backgroundImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_1));
            }
        } else {
            PictureUtils.setCustomBgPicture(getActivity(), backgroundImage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stream_url", streamUrl);
    }

    /**
     * Marks only the tapped button as selected; updateAlarmStatusButton later clears this and the
     * end listener reads it. All three buttons shrink in 200 ms while the overlay fades and the
     * label returns. The request is sent immediately, not after the animation. Example: tapping
     * the second button while the alarm is OFF sends ON.
     */
    private void animateAlarmChange(View buttonView) {

        changeAlarmCurrent.setSelected(false);
        changeAlarmFirst.setSelected(false);
        changeAlarmSecond.setSelected(false);
        buttonView.setSelected(true);

        alarmStatusText.setText(R.string.alarm_loading_text);
        alarmStatusSubtext.setText(R.string.requesting_note);

        ObjectAnimator bigDisappearImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmCurrent,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                );
        setDecelerateDuration(bigDisappearImageAnimatorX, 200);

        ObjectAnimator selectedImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmFirst,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                );
        setDecelerateDuration(selectedImageAnimatorX, 200);

        ObjectAnimator anotherImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmSecond,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                );
        setDecelerateDuration(anotherImageAnimatorX, 200);

        ObjectAnimator alarmStatusAnimator = ObjectAnimator
                .ofPropertyValuesHolder(alarmLabelContainer,
                        PropertyValuesHolder.ofFloat("translationY", 0f),
                        PropertyValuesHolder.ofFloat("alpha", 1f)
                );
        setDecelerateDuration(alarmStatusAnimator, 300);
        alarmStatusAnimator.setStartDelay(200);

        ObjectAnimator fadeOutOverlayAnimator = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmOverlay,
                        PropertyValuesHolder.ofFloat("alpha", 0f)
                );
        setDecelerateDuration(fadeOutOverlayAnimator, 100);
        fadeOutOverlayAnimator.setStartDelay(100);

        AnimatorSet firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.play(bigDisappearImageAnimatorX)
                .with(selectedImageAnimatorX)
                .with(anotherImageAnimatorX)
                .with(fadeOutOverlayAnimator)
                .with(alarmStatusAnimator);
        firstAnimatorSet.start();

        firstAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A quick answer can come before this end; updateAlarmStatusButton has then already
                // unselected the chosen button and shown the new state, which must not be hidden again.
                boolean stillWaiting = changeAlarmFirst.isSelected() || changeAlarmSecond.isSelected();
                if (stillWaiting) alarmIcon.setVisibility(View.INVISIBLE);
                changeAlarmContainer.setVisibility(View.GONE);
                alarmIcon.setSelected(true);
                if (stillWaiting) showAlarmLoading();
                alarmScreenShown = false;
                updateAlarmStatusButtonState();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AlarmState selectedStatus = alarmStateForView(buttonView.getId());
        AppLogger.debug("changeButtonAnimation: Selected status = " + selectedStatus);

        // The event name ends with the lowercased state, e.g. OFF gives
        // button_changeAlarmStatus_off.
        String eventTitle = String.format("%s_%s_%s", "button", "changeAlarmStatus", selectedStatus.toString().toLowerCase());
        logFirebaseEvent(eventTitle);

        changeAlarmState(selectedStatus);

        AppLogger.debug("changeButtonAnimation: view.getTop = " + buttonView.getTop());
    }

    /**
     * Wraps a step's listener so the key is added before sending and removed after the step's own
     * callback has run. Each callback starts the next step first, so the next key is already
     * pending when the current one is removed and the list does not empty mid-chain. A key
     * matching no case sends nothing and stays pending.
     */
    private void requestData(final String key, final LordemexHttpHandlerListener callback) {
        addTask(key);

        LordemexHttpHandlerListener handlerListener = new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: " + key);

                // A detached fragment drops the response without calling onTaskComplete, so its
                // key stays in pendingTasks.
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");
                    return;
                }

                callback.onSuccess(response);

                onTaskComplete(key);
            }

            @Override
            public void onError(int errorCode) {
                handleError(errorCode);
            }

            // A 401 opens login, but the step's own onError still runs and its key is still
            // completed. A chain that stops here therefore still triggers the completion work.
            private void handleError(int errorCode) {
                if (!isAdded()) {
                    AppLogger.debug("onPollingCountExceeded: The fragment was detached " + key + ". errorCode = " + errorCode);

                    return;
                }

                AppLogger.debug("onPollingCountExceeded: CAMERA list errorCode = " + errorCode);
                if (errorCode == 401) {
                    showLogin();
                }

                callback.onError(errorCode);

                onTaskComplete(key);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleError(errorCode);
            }
        };

        switch (key) {

            case "alarm_status": {

                restClient.getAlarmStatusSecure(getActivity(), handlerListener);
                break;
            }
            case "get_cameras": {

                restClient.getCameraListSecure(getActivity(), handlerListener);
                break;
            }
            case "get_smart_plugs": {

                restClient.getSmartPlugsSecure(getActivity(), handlerListener);
                break;
            }
            case "get_thermostats": {

                restClient.getThermostatsSecure(getActivity(), handlerListener);
                break;
            }
            case "get_accesories": {

                restClient.getAccesoires(getActivity(), handlerListener);
                break;
            }
            case "get_gateway": {
                restClient.getGateway(getActivity(), handlerListener);
                break;
            }
            case "current_resident": {
                restClient.getCurrentResident(getActivity(), handlerListener);
                break;
            }
        }
    }

    AlarmStatusInformation alarmStatus;
    private Resident currentResident;

    /**
     * On a parsed status it stores it, rewires the alarm click listeners, redraws the alarm area
     * and continues with the gateway. An unparseable body shows an error and starts no further
     * step, so the task list empties and onTaskComplete runs. Only the one-argument onError shows
     * an error message.
     */
    private void loadAlarmStatus() {
        requestData("alarm_status", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                alarmStatus = LordemexFetcher.getAlarmStatus(response.toString());

                if (alarmStatus != null) {
                    restClient.setAlarmStatus(alarmStatus);
                    setupClickListeners();
                    updateAlarmStatusButton();

                    loadGateway();                                              // Load Gateway

                } else {
                    AppLogger.debug("onSuccess: mAlarmStatus == null");
                    if (getCallbacks() != null) {
                        AppLogger.debug("onSuccess: getCallbacks() != null");
                        getCallbacks().showError(getString(R.string.alarm_error_unknown));
                    } else {
                        AppLogger.debug("onSuccess: getCallbacks() == null");
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getCallbacks() != null) {
                    getCallbacks().showError(getString(R.string.alarm_status_error, errorCode));
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Stores the resident id as text and the whole resident as Gson JSON in preferences, then
     * moves on to the alarm status. A null parse shows an error and ends the chain.
     */
    private void loadCurrentResident() {
        requestData("current_resident", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                currentResident = LordemexFetcher.getCurrentResident(response.toString());

                if (currentResident != null) {

                    QueryPreferences.setCurrentUserId(getActivity(), "" + currentResident.getResidentId());

                    Gson gson = new Gson();
                    String currentUser = gson.toJson(currentResident);
                    QueryPreferences.setCurrentUser(getActivity(), currentUser);

                    onResidentLoaded();

                } else {
                    AppLogger.debug("onSuccess: resident == null");
                    if (getCallbacks() != null) {
                        AppLogger.debug("onSuccess: getCallbacks() != null");
                        getCallbacks().showError(getString(R.string.alarm_error_unknown));
                    } else {
                        AppLogger.debug("onSuccess: getCallbacks() == null");
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (getCallbacks() != null) {
                    getCallbacks().showError(getString(R.string.alarm_status_error, errorCode));
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Saves the model and connection flag, lets the rest client check the gateway, and recolours
     * the screen red with offline texts when the gateway is not connected. The cast requires a
     * SingleFragmentDrawerActivity host. A null parse result stops the chain before the cameras.
     */
    private void loadGateway() {
        requestData("get_gateway", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                gateway = LordemexFetcher.getGateway(response);

                if (gateway != null) {

                    QueryPreferences.setGatewayModel(getActivity(), gateway.getGatewayModel());
                    QueryPreferences.setGatewayStatus(getActivity(), gateway.getConnected());

                    restClient.checkGateway(gateway, getActivity());

                    // On later redraws, updateAlarmStatusButton leaves these texts in place while
                    // a loaded gateway reports not connected, though it still sets the icon and
                    // colours.
                    if (!gateway.getConnected()) {
                        ((SingleFragmentDrawerActivity) getActivity()).newNotificationsBadge.setBackgroundResource(R.drawable.bg_white_new_notifications_badge_blue);
                        ((SingleFragmentDrawerActivity) getActivity()).newNotificationsBadge.setTextColor(getResources().getColor(R.color.colorWhite));

                        gatewayOffline = true;

                        alarmIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_gateway_offline));
                        changeAlarmOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_gateway_offline_overlay));
                        backgroundOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.red_background2));
                        slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.colorRedError));
                        slidingLayout.setBackgroundColor(getResources().getColor(R.color.colorRedError));

                        alarmStatusText.setText(R.string.popup_gateway_offline_title);
                        alarmStatusSubtext.setText(R.string.alarm_offline_note);

                    } else {
                        gatewayOffline = false;
                    }

                    loadCameras();

                }
            }

            @Override
            public void onError(int errorCode) {
                if (getCallbacks() != null) {
                    getCallbacks().showError(getString(R.string.devices_error));
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Linear scan for an equal key. A key already present is not added again, so one
     * onTaskComplete removes it even if two requests with that key are in flight.
     */
    private void addTask(String task) {

        AppLogger.debug("addTask: " + task);

        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i).equals(task)) {
                return;
            }
        }
        pendingTasks.add(task);
    }

    /**
     * Each state has its own request method. On success, all three store a locally built status
     * instead of fetching it again.
     */
    public void changeAlarmState(AlarmState newStatus) {
        AppLogger.debug("changeAlarmStatus: newStatus = " + newStatus);
        switch (newStatus) {

            case ON:
                setAlarmOn();
                break;
            case PARTIALLY_ON:
                setAlarmPartiallyOn();
                break;
            case OFF:
                setAlarmOff();
                break;
        }
    }

    /**
     * OFF is stored as not at home and not on. On success the notification count grows, the alarm
     * area redraws, a toast appears only when the panel is expanded, and the rating prompt counter
     * is checked.
     */
    private void setAlarmOff() {
        restClient.changeAlarmStatus(getActivity(), AlarmState.OFF, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");
                    return;
                }

                AlarmStatusInformation alarmStatusInformation = new AlarmStatusInformation();
                alarmStatusInformation.setAtHome(false);
                alarmStatusInformation.setOn(false);
                restClient.setAlarmStatus(alarmStatusInformation);

                incrementNotificationCount();
                updateAlarmStatusButton();

                if (isPanelExpanded()) {
                    TastyToast.makeText(getActivity(), getString(R.string.alarm_set_off_notification), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                }
                AppUtils.checkRatingPrompt(getActivity(), "ALARM_STATUS_RATING_ACTION_COUNT");
            }

            @Override
            public void onError(int errorCode) {
                handleAlarmError(errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleAlarmError(errorCode);
            }
        });
    }

    /**
     * Redrawing from the unchanged stored status clears the picker selection and hides the
     * spinner, which puts the previous state back on screen. A 401 also opens login.
     */
    private void handleAlarmError(int errorCode) {

        if (!isAdded()) {
            AppLogger.debug("onPollingCountExceeded: The fragment was detached.");

            return;
        }

        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showLogin();
        }

        updateAlarmStatusButton();
    }

    /**
     * PARTIALLY_ON is stored as at home and on. updateAlarmStatusButton checks at home first, so
     * this shows the partial colours even though on is also true.
     */
    private void setAlarmPartiallyOn() {
        restClient.changeAlarmStatus(getActivity(), AlarmState.PARTIALLY_ON, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: response = " + response.toString());

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");

                    return;
                }

                AlarmStatusInformation alarmStatusInformation = new AlarmStatusInformation();
                alarmStatusInformation.setAtHome(true);
                alarmStatusInformation.setOn(true);
                restClient.setAlarmStatus(alarmStatusInformation);

                incrementNotificationCount();
                updateAlarmStatusButton();

                if (isPanelExpanded()) {
                    TastyToast.makeText(getActivity(), getString(R.string.alarm_set_partially_notification), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                }
                AppUtils.checkRatingPrompt(getActivity(), "ALARM_STATUS_RATING_ACTION_COUNT");
            }

            @Override
            public void onError(int errorCode) {
                handleAlarmError(errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleAlarmError(errorCode);
            }
        });
    }

    /**
     * ON is stored as on but not at home, which falls to the second branch of
     * updateAlarmStatusButton.
     */
    private void setAlarmOn() {

        restClient.changeAlarmStatus(getActivity(), AlarmState.ON, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: response = " + response.toString());

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");

                    return;
                }
                AlarmStatusInformation alarmStatusInformation = new AlarmStatusInformation();
                alarmStatusInformation.setAtHome(false);
                alarmStatusInformation.setOn(true);
                restClient.setAlarmStatus(alarmStatusInformation);

                incrementNotificationCount();
                updateAlarmStatusButton();

                if (isPanelExpanded()) {
                    TastyToast.makeText(getActivity(), getString(R.string.alarm_set_notification), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                }
                AppUtils.checkRatingPrompt(getActivity(), "ALARM_STATUS_RATING_ACTION_COUNT");
            }

            @Override
            public void onError(int errorCode) {
                handleAlarmError(errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleAlarmError(errorCode);
            }
        });
    }

    /**
     * Maps a picker button to its state through alarmStates. Example: with the alarm ON the list
     * is ON, PARTIALLY_ON, OFF, so the first button means PARTIALLY_ON and the second means OFF.
     * Any other id is treated like the second button.
     */
    private AlarmState alarmStateForView(int id) {
        switch (id) {

            case R.id.dashboard_change_alarm_first:
                return alarmStates.get(1);
            case R.id.dashboard_change_alarm_second:
                return alarmStates.get(2);
            default:
                return alarmStates.get(2);
        }
    }

    /**
     * The current button copies the icon's background and starts delta pixels down, over the icon.
     * Example: changeButtonTop 360 and a container top of 200 give a delta of 160. The real icon
     * is hidden, the two choice icons come from list indexes 1 and 2, and the label slides out.
     */
    private void showChangeAlarmScreen() {
        logFirebaseEvent("showAlarmStatesBtns");

        int alarmStatusContainerTop = alarmStatusContainer.getTop();
        int delta = changeButtonTop - alarmStatusContainerTop;
        AppLogger.debug("showChangeAlarmScreen: mChangeAlarmButtonCurrent.getTop " + alarmStatusContainerTop + " " + changeButtonTop + " " + delta);

        changeAlarmCurrent.setBackground(alarmIcon.getBackground());
        changeAlarmCurrent.setTranslationY(delta);
        changeAlarmCurrent.setSelected(true);
        changeAlarmCurrent.setVisibility(View.VISIBLE);

        changeAlarmOverlay.setAlpha(0);
        changeAlarmContainer.setVisibility(View.VISIBLE);
        alarmIcon.setVisibility(View.INVISIBLE);

        resetScale(changeAlarmFirst);
        resetScale(changeAlarmSecond);
        resetScale(changeAlarmProgress);

        changeAlarmFirst.setImageDrawable(getResources().getDrawable(getAlarmIconRes(alarmStates.get(1))));
        changeAlarmSecond.setImageDrawable(getResources().getDrawable(getAlarmIconRes(alarmStates.get(2))));

        animateOut(alarmLabelContainer, 300);

        // -------------------------------------
        // slides image to the top. Start
        // reduce size
        ObjectAnimator labelAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmCurrent,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f)
                );
        setDecelerateDuration(labelAnimatorX, 50);

        // increase size
        ObjectAnimator animatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmCurrent,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f)
                );
        setDecelerateDuration(labelAnimatorX, 50);

        // slide to top
        ObjectAnimator labelAnimatorY = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmCurrent,
                        PropertyValuesHolder.ofFloat("translationY", 0f)
                );
        setDecelerateDuration(labelAnimatorY, 300);

        // show dimmed overlay
        ObjectAnimator overlayAnimatorY = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmOverlay,
                        PropertyValuesHolder.ofFloat("alpha", 1f)
                );
        setDecelerateDuration(overlayAnimatorY, 100);
        // slides image to the top. End
        // -------------------------------------

        ObjectAnimator animatorX3 = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmFirst,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                );
        setOvershootDuration(animatorX3, 300);

        ObjectAnimator animatorX4 = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmSecond,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                );
        setOvershootDuration(animatorX4, 300);

        animatorX4.setStartDelay(100);

        AnimatorSet animationSet1 = new AnimatorSet();
        animationSet1.play(animatorX3).with(animatorX4);

        // Order given by the builder: the quick shrink runs first; then the slide to the top, the
        // overlay fade-in and the grow back run together; then both choice buttons pop in with
        // overshoot, the second 100 ms later.
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(labelAnimatorY)
                .with(overlayAnimatorY)
                .after(labelAnimatorX)
                .with(animatorX)
                .before(animationSet1);
        animationSet.start();

        // Set at once, not at animation end, so a back press during the opening animation already
        // closes the picker.
        alarmScreenShown = true;
        updateAlarmStatusButtonState();
    }

    /**
     * Anything other than PARTIALLY_ON and OFF, which in this enum use means ON, gets the on
     * button.
     */
    private int getAlarmIconRes(AlarmState status) {
        switch (status) {

            case PARTIALLY_ON:
                return R.drawable.button_alarm_partially_on;
            case OFF:
                return R.drawable.button_alarm_off;
            default:
                return R.drawable.button_alarm_on;
        }
    }

    /**
     * Reverse of the opening: the current button moves from the top back down by delta after 200
     * ms, the overlay fades, the label returns and both choices shrink. At the end the container
     * is hidden, the real icon is shown again and back interception is recomputed.
     */
    private void hideChangeAlarmScreen() {
        int alarmStatusContainerTop = alarmStatusContainer.getTop();
        int delta = changeButtonTop - alarmStatusContainerTop;
        AppLogger.debug("showChangeAlarmScreen: mChangeAlarmButtonCurrent.getTop " + alarmStatusContainerTop + " " + changeButtonTop + " " + delta);

        changeAlarmCurrent.setTranslationY(0);

        changeAlarmOverlay.setAlpha(1);
        changeAlarmContainer.setVisibility(View.VISIBLE);

        ObjectAnimator labelAnimatorY = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmCurrent,
                        PropertyValuesHolder.ofFloat("translationY", delta)
                );

        setDecelerateDuration(labelAnimatorY, 300);
        labelAnimatorY.setStartDelay(200);

        ObjectAnimator fadeOutOverlayAnimator = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmOverlay,
                        PropertyValuesHolder.ofFloat("alpha", 0f)
                );
        setDecelerateDuration(fadeOutOverlayAnimator, 100);

        ObjectAnimator alarmStatusAnimator = ObjectAnimator
                .ofPropertyValuesHolder(alarmLabelContainer,
                        PropertyValuesHolder.ofFloat("translationY", 0f),
                        PropertyValuesHolder.ofFloat("alpha", 1f)
                );
        setDecelerateDuration(alarmStatusAnimator, 300);
        alarmStatusAnimator.setStartDelay(200);

        ObjectAnimator bigDisappearImageAnimatorX3 = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmFirst,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                );
        setDecelerateDuration(bigDisappearImageAnimatorX3, 200);

        bigDisappearImageAnimatorX3.setStartDelay(100);

        ObjectAnimator bigDisappearImageAnimatorX4 = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmSecond,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                );
        setDecelerateDuration(bigDisappearImageAnimatorX4, 200);

        AnimatorSet animationSet = new AnimatorSet();

        animationSet.play(bigDisappearImageAnimatorX4)
                .with(bigDisappearImageAnimatorX3);

        AnimatorSet animationSet2 = new AnimatorSet();
        animationSet2.play(fadeOutOverlayAnimator)
                .with(labelAnimatorY)
                .with(alarmStatusAnimator)
                .with(animationSet);

        animationSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                AppLogger.debug("onAnimationEnd: ");
                changeAlarmContainer.setVisibility(View.GONE);

                alarmIcon.setVisibility(View.VISIBLE);
                changeAlarmCurrent.setVisibility(View.INVISIBLE);
                alarmScreenShown = false;
                updateAlarmStatusButtonState();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animationSet2.start();
    }

    /**
     * Accessories are added only when the parsed list is non-empty. The gateway's connection flag
     * from loadGateway marks them offline; gateway is not null here because the chain only reaches
     * this step from a parsed gateway. setDeviceIssues is called whatever was parsed, and every
     * outcome continues to the notification count.
     */
    private void loadAccessories() {
        requestData("get_accesories", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                Accessories accessories = LordemexFetcher.getAccessory(response.toString());
                if (accessories != null && !accessories.getAccessories().isEmpty()) {

                    restClient.setAccessories(accessories);
                    restClient.addAccesoies(accessories, getActivity(), !gateway.getConnected());
                    AppLogger.debug("onSuccess: cameras has been set");
                } else {
                    AppLogger.debug("onSuccess: cameras are null");
                }

                restClient.setDeviceIssues(getActivity());

                loadNotificationsQuantity();
            }

            @Override
            public void onError(int errorCode) {
                loadNotificationsQuantity();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadNotificationsQuantity();
            }
        });
    }

    /**
     * An empty or unparsed camera list adds nothing. Smart plugs are loaded next on success and on
     * both errors.
     */
    private void loadCameras() {
        requestData("get_cameras", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                AccountCameras cameras = LordemexFetcher.getCameras(response);
                if (cameras != null && !CollectionUtils.isEmpty(cameras.getCameras())) {

                    restClient.setAccountCameras(cameras);
                    restClient.addCameras(cameras, getActivity());
                    AppLogger.debug("onSuccess: cameras has been set");
                } else {
                    AppLogger.debug("onSuccess: cameras are null");
                }

                loadSmartPlugs();
            }

            @Override
            public void onError(int errorCode) {
                loadSmartPlugs();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadSmartPlugs();
            }
        });
    }

    /**
     * Plugs are added with the offline flag taken from the gateway. Thermostats follow on every
     * outcome.
     */
    private void loadSmartPlugs() {
        requestData("get_smart_plugs", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                SmartPlugsInformation smartPlugsInformation = LordemexFetcher.getSmartPlugs(response.toString());

                if (smartPlugsInformation != null && !smartPlugsInformation.getSmartPlugs().isEmpty()) {
                    restClient.setSmartPlugs(smartPlugsInformation);
                    restClient.addSmartPlugs(smartPlugsInformation, getActivity(), !gateway.getConnected());
                    AppLogger.debug("onSuccess: SmartPlugs has been set");
                } else {
                    AppLogger.debug("onSuccess: SmartPlugs are null or empty");
                }

                loadThermostats();
            }

            @Override
            public void onError(int errorCode) {
                loadThermostats();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadThermostats();
            }
        });
    }

    /**
     * Same pattern as smart plugs: added only when non-empty and flagged offline from the gateway,
     * then accessories on every outcome.
     */
    private void loadThermostats() {
        requestData("get_thermostats", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                ThermostatsInformation thermostatsInformation = LordemexFetcher.getThermostats(response.toString());

                if (thermostatsInformation != null && !thermostatsInformation.getThermostats().isEmpty()) {
                    restClient.setThermostats(thermostatsInformation);
                    restClient.addThermoStats(thermostatsInformation, getActivity(), !gateway.getConnected());
                    AppLogger.debug("onSuccess: SmartPlugs has been set");
                } else {
                    AppLogger.debug("onSuccess: thermostats are null or empty");
                }

                loadAccessories();
            }

            @Override
            public void onError(int errorCode) {
                loadAccessories();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadAccessories();
            }
        });
    }

    /**
     * Runs on every completion but acts only when no key is left. It applies the saved order,
     * rebuilds the list, rewires the panel listener, plays the reveal, hides the dialog and stops
     * the pull-to-refresh spinner. loadOrder runs before updateDeviceList reads the devices.
     */
    public void onTaskComplete(String task) {
        AppLogger.debug("reportComplete: task = " + task + " mTasksStack = " + pendingTasks);
        removeTask(task);

        if (pendingTasks.isEmpty()) {
            AppLogger.debug("reportComplete: no tasks anymore");

            restClient.loadOrder(getActivity());

            updateDeviceList();

            setupPanelListeners();

            animateMenuReveal();

            if (loadingDialog != null) {
                AppLogger.debug("reportComplete: closing dialog");
                loadingDialog.hide();
            } else {
                AppLogger.debug("reportComplete: cannot closeDialog dialog");
            }

            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Removes only the first match. An unknown key is logged and otherwise ignored.
     */
    private void removeTask(String task) {
        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i).equals(task)) {
                pendingTasks.remove(i);
                return;
            }
        }

        AppLogger.debug("reportComplete: task was not found.");
    }



    /**
     * Closes whatever is open: the picker, then an expanded panel, which is collapsed with the
     * list scrolled back to its top. While the picker's hide animation runs, alarmScreenShown is
     * still true, so interception stays on until that animation's end listener recomputes it.
     */
    @Override
    public void onInterceptedBackPressed() {
        AppLogger.debug("onBackButtonClicked: isAlarmScreenShown() = " + isAlarmScreenShown());

        if (isAlarmScreenShown()) {
            hideChangeAlarmScreen();
        }

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            dashboardRecyclerView.scrollToPosition(0);
        }

        updateAlarmStatusButtonState();
    }

    /**
     * Called after every panel state change, picker change and back press, so interception follows
     * what is currently open.
     */
    private void updateAlarmStatusButtonState() {
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || isAlarmScreenShown()) {
            setBackButtonIntercepted(true);
        } else {
            setBackButtonIntercepted(false);
        }
    }

    private void setDecelerateDuration(ObjectAnimator animator, int duration) {
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
    }

    private void setOvershootDuration(ObjectAnimator animator, int duration) {
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(duration);
    }

    private void resetScale(View view) {
        view.setScaleX(0);
        view.setScaleY(0);
    }

    private void hidePullMenu() {
        animateOut(pullMenuButton, 200);
    }

    /**
     * Moves the view up 50 px and fades it to transparent. A duration of 0 makes the change
     * effectively instant; animateIn reverses both.
     */
    private void animateOut(View view, int duration) {
        ObjectAnimator hideWorldAnimator = ObjectAnimator
                .ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationY", -50),
                        PropertyValuesHolder.ofFloat("alpha", 0f)
                );
        hideWorldAnimator.setDuration(duration);
        hideWorldAnimator.setInterpolator(new DecelerateInterpolator());
        hideWorldAnimator.start();
    }

    private void animateIn(View view, int duration, int startDelay) {
        ObjectAnimator hideWorldAnimator = ObjectAnimator
                .ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationY", 0),
                        PropertyValuesHolder.ofFloat("alpha", 1f)
                );
        hideWorldAnimator.setDuration(duration);
        hideWorldAnimator.setStartDelay(startDelay);
        hideWorldAnimator.setInterpolator(new DecelerateInterpolator());
        hideWorldAnimator.start();
    }

    /**
     * Same as animateIn on the pull button, with a fixed 200 ms and no delay.
     */
    private void animatePullMenuBack() {
        ObjectAnimator hideWorldAnimator = ObjectAnimator
                .ofPropertyValuesHolder(pullMenuButton,
                        PropertyValuesHolder.ofFloat("translationY", 0),
                        PropertyValuesHolder.ofFloat("alpha", 1)
                );
        hideWorldAnimator.setDuration(200);
        hideWorldAnimator.setInterpolator(new DecelerateInterpolator());
        hideWorldAnimator.start();
    }

    /**
     * Redraws the whole alarm area from the rest client's stored status: icon, picker overlay,
     * background overlay, panel colours, host badge and picker order. At home wins over on, and a
     * non-empty alarm name then overrides the colours. Returns early when detached or when no
     * status has been stored yet.
     */
    public void updateAlarmStatusButton() {
        AppLogger.debug("updateAlarmStatusButton: called");

        if (getActivity() == null) {
            return;
        }

        AlarmStatusInformation alarmStatus = restClient.getAlarmStatus();

        if (alarmStatus == null) {
            return;
        }

        AppLogger.debug("updateAlarmStatusButton: alarmStatus = " + alarmStatus);

        alarmIcon.setSelected(true);

        // Cross-fade: the back overlay takes the old background fully visible, and the front one
        // is cleared to alpha 0 before getting its new background. Below, the front fades in over
        // 500 ms and the back fades out over 1000 ms.
        backgroundOverlayBack.setBackground(backgroundOverlay.getBackground());
        backgroundOverlayBack.setAlpha(1f);
        backgroundOverlay.setAlpha(0f);

        if (alarmStatus.isAtHome()) {
            alarmIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.button_alarm_partially_on));
            changeAlarmOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_alarm_partially_on_overlay));
            backgroundOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.yellow_background));
            slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.colorYellow));
            makeCurrentAlarm(AlarmState.PARTIALLY_ON);
            slidingLayout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            // Badge states passed to the host: 1 off, 2 on, 3 partially on, 4 triggered. The
            // triggered state overrides the other three.
            getDashboardCallbacks().setBadgeState(3);

        } else if (alarmStatus.isOn()) {
            alarmIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.button_alarm_on));
            changeAlarmOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_alarm_on_overlay));
            backgroundOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.brown_background));
            slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.colorBrownDark));
            makeCurrentAlarm(AlarmState.ON);
            slidingLayout.setBackgroundColor(getResources().getColor(R.color.colorBrownDark));
            getDashboardCallbacks().setBadgeState(2);
        } else {
            alarmIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.button_alarm_off));
            changeAlarmOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_alarm_off_overlay));
            backgroundOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.blue_background));
            slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.colorSkyDark));
            makeCurrentAlarm(AlarmState.OFF);
            slidingLayout.setBackgroundColor(getResources().getColor(R.color.colorSkyDark));
            getDashboardCallbacks().setBadgeState(1);
        }

        // A non-empty alarm name overrides the colours and badge chosen above, but not the icon or
        // the picker order.
        if (alarmStatus.getAlarmName() != null && !alarmStatus.getAlarmName().isEmpty()) {
            AppLogger.debug("updateAlarmStatusButton: alarm triggered");
            changeAlarmOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dashboard_alarm_triggered_overlay));
            backgroundOverlay.setBackground(getActivity().getResources().getDrawable(R.drawable.orange_background));
            slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.colorOrange));
            slidingLayout.setBackgroundColor(getResources().getColor(R.color.colorOrange));
            getDashboardCallbacks().setBadgeState(4);
        }

        ObjectAnimator bgAnim = ObjectAnimator
                .ofPropertyValuesHolder(backgroundOverlay,
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                );
        bgAnim.setDuration(500);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.start();

        ObjectAnimator bgAnim1 = ObjectAnimator
                .ofPropertyValuesHolder(backgroundOverlayBack,
                        PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                );
        bgAnim1.setDuration(1000);
        bgAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
        bgAnim1.start();

        AppLogger.debug("updateAlarmStatusButton: play change animation");
        // The icon is made visible at scale 0 and grows back with overshoot after 500 ms. Clearing
        // both choice buttons here is what the picker's end listener reads as no longer waiting.
        alarmIcon.setVisibility(View.VISIBLE);

        alarmIcon.setSelected(true);
        alarmIcon.setScaleX(0f);
        alarmIcon.setScaleY(0f);

        changeAlarmSecond.setSelected(false);
        changeAlarmFirst.setSelected(false);
        hideAlarmLoading();

        ObjectAnimator spaceImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(alarmIcon,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f)
                );
        setOvershootDuration(spaceImageAnimatorX, 500);
        spaceImageAnimatorX.setStartDelay(500);

        // A negative translation means the label is already out, for example after animateOut
        // moved it up 50 px, so the text is set at once. Otherwise the label first drops 50 px and
        // fades over 400 ms, and the text changes at the end. Either way the text is left alone
        // while a loaded gateway is not connected.
        if (alarmLabelContainer.getTranslationY() < 0) {

            if (gateway != null) {
                if (gateway.getConnected()) {
                    updateAlarmStatusText(alarmStatus);
                }
            } else {
                updateAlarmStatusText(alarmStatus);
            }

            animateOut(alarmLabelContainer, 0);
            animateIn(alarmLabelContainer, 500, 0);

        } else {

            ObjectAnimator alarmStatusAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(alarmLabelContainer,
                            PropertyValuesHolder.ofFloat("translationY", 50f),
                            PropertyValuesHolder.ofFloat("alpha", 0f)
                    );
            alarmStatusAnimator.setDuration(400);
            alarmStatusAnimator.setInterpolator(new DecelerateInterpolator());
            alarmStatusAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!isAdded()) {
                        AppLogger.debug("onAnimationEnd: The fragment was detached.");

                        return;
                    }

                    if (gateway != null) {
                        if (gateway.getConnected()) {
                            updateAlarmStatusText(alarmStatus);
                        }
                    } else {
                        updateAlarmStatusText(alarmStatus);
                    }

                    animateOut(alarmLabelContainer, 0);
                    animateIn(alarmLabelContainer, 500, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            alarmStatusAnimator.start();
        }

        AnimatorSet firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.play(spaceImageAnimatorX);
        firstAnimatorSet.start();

        AppLogger.debug("updateAlarmStatusButton: end of playing change animation");
    }

    /**
     * Same priority as the colours: at home, then on, then off. A non-empty alarm name finally
     * replaces both lines.
     */
    private void updateAlarmStatusText(AlarmStatusInformation alarmStatus) {
        if (alarmStatus.isAtHome()) {
            alarmStatusText.setText(R.string.alarm_status_partially);
            alarmStatusSubtext.setText(R.string.alarm_partially_activated_note);
        } else if (alarmStatus.isOn()) {
            alarmStatusText.setText(R.string.alarm_status_all_good);
            alarmStatusSubtext.setText(R.string.alarm_activated_note);
        } else {
            alarmStatusText.setText(R.string.alarm_status_off);
            alarmStatusSubtext.setText(R.string.alarm_deactivated_note);
        }

        if (alarmStatus.getAlarmName() != null && !alarmStatus.getAlarmName().isEmpty()) {
            alarmStatusText.setText(R.string.alarm_status_triggered);
            String alarmName = getAlarmNote(alarmStatus.getAlarmName());
            alarmStatusSubtext.setText(alarmName);
        }
    }

    /**
     * Unknown alarm names give a single space rather than an empty subtext.
     */
    private String getAlarmNote(String alarmName) {
        switch (alarmName) {

            case "panic":
                return getString(R.string.panic_alarm_note);
            case "smoke":
                return getString(R.string.smoke_alarm_note);
            case "water":
                return getString(R.string.water_alarm_note);
            case "co":
                return getString(R.string.co_alarm_note);
            case "away":
                return getString(R.string.burglar_alarm_note);
            default:
                return " ";
        }
    }

    /**
     * Grows the spinner from its current scale, which is zero after resetScale or
     * hideAlarmLoading, to full size with overshoot.
     */
    void showAlarmLoading() {
        changeAlarmProgress.setVisibility(View.VISIBLE);

        ObjectAnimator bigDisappearImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmProgress,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f)
                );
        setOvershootDuration(bigDisappearImageAnimatorX, 500);

        bigDisappearImageAnimatorX.start();
    }

    void hideAlarmLoading() {
        ObjectAnimator bigDisappearImageAnimatorX = ObjectAnimator
                .ofPropertyValuesHolder(changeAlarmProgress,
                        PropertyValuesHolder.ofFloat("scaleX", 0f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f)
                );
        setDecelerateDuration(bigDisappearImageAnimatorX, 200);

        bigDisappearImageAnimatorX.start();
        changeAlarmProgress.setVisibility(View.INVISIBLE);
    }

    // Moves the given state to the front of the list, the remaining ones fill the choice buttons
    private void makeCurrentAlarm(AlarmState alarmState) {
        // Example: with the list ON, PARTIALLY_ON, OFF and state OFF, indexes 0 and 2 are swapped,
        // giving OFF, PARTIALLY_ON, ON; the choices become PARTIALLY_ON and ON. A state already at
        // index 0 is swapped with itself.
        for (int i = 0; i < alarmStates.size(); i++) {
            if (alarmStates.get(i) == alarmState) {
                Collections.swap(alarmStates, 0, i);
                break;
            }
        }
        AppLogger.debug("makeCurrentAlarm = " + alarmStates);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The panel is locked for the drag so that moving a card vertically does not also move the
        // panel. onStopDrag unlocks it.
        itemTouchHelper.startDrag(viewHolder);
        slidingLayout.setTouchEnabled(false);
    }

    @Override
    public void onItemMoved() {
        // Saves the order after each move. The next completed load applies it through loadOrder.
        restClient.saveOrder(getActivity());
    }

    @Override
    public void onStopDrag() {
        logFirebaseEvent("dragDashboardDrawer");
        slidingLayout.setTouchEnabled(true);
    }

    @Override
    public void onStartScrolling() {
        // Parks the drag helper and locks the panel while a card reports scrolling. A failing
        // attach is only logged.
        try {
            if (dummyRecyclerView != null) {
                itemTouchHelper.attachToRecyclerView(dummyRecyclerView);
            }
        } catch (IllegalStateException e) {
            AppLogger.debug("onStartScrolling: error during scrolling");
        } catch (NullPointerException e) {
            AppLogger.debug("onStartScrolling: error during scrolling thermostat");
        }

        slidingLayout.setTouchEnabled(false);
    }

    @Override
    public void onStopScrolling() {
        // Gives the helper back to the real list and unlocks the panel. An IllegalStateException
        // from attaching is only logged.
        try {
            itemTouchHelper.attachToRecyclerView(dashboardRecyclerView);
        } catch (IllegalStateException e) {
            AppLogger.debug("onStartScrolling: error during scrolling");
        }

        slidingLayout.setTouchEnabled(true);
    }

    @Override
    public void onStreamRequested(Camera camera, String ipCamUrl) {
        logFirebaseEvent("tapStartCamStreamBtn");

        openCameraPlayer(camera, ipCamUrl);
    }

    /**
     * A camera already marked true gets no toast and no new timer. Otherwise it is marked, a toast
     * is shown, and after 40 seconds the card's loading state ends, the card refreshes and the
     * mark goes back to false.
     */
    @Override
    public void onStartRecording(final String cameraId) {
        logFirebaseEvent("tapRecordCamStream");
        restClient.startRecording(getActivity(), cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: RECORDING started");
                logFirebaseEvent("recordingEventStarted");

                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");
                    return;
                }

                if (recordingCameras.get(cameraId) != null && recordingCameras.get(cameraId).equals("true")) {
                    AppLogger.debug("onSuccess: already recording...");
                } else {
                    recordingCameras.put(cameraId, "true");
                    TastyToast.makeText(getActivity(), getString(R.string.recording_started), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.stopLoading("cam_"  + cameraId);
                            updateAdapterPosition("cam_"  + cameraId);
                            AppLogger.debug("run: recording stoped cameraId = " + cameraId);
                            recordingCameras.put(cameraId, "false");
                        }
                    }, 40000);
                }
            }

            @Override
            public void onError(int errorCode) {
                handleRecordingError(errorCode, cameraId);

            }

            @Override
            public void onError(int errorCode, String message) {
                handleRecordingError(errorCode, cameraId);

            }
        });
    }

    /**
     * The failure event is logged with the error code before the detach check, so it is recorded
     * even when the card can no longer be updated.
     */
    private void handleRecordingError(int errorCode, String cameraId) {
        AppLogger.debug("onPollingCountExceeded: START RECORDING ERROR!! errorCode = " + errorCode);
        logFirebaseEvent("recordingEventFailed", String.valueOf(errorCode));

        if (!isAdded()) {
            AppLogger.debug("onPollingCountExceeded: The fragment was detached.");

            return;
        }

        adapter.stopLoading("cam_" + cameraId);
        updateAdapterPosition("cam_" + cameraId);
        TastyToast.makeText(getActivity(), getString(R.string.recording_not_started), TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    @Override
    public void onCameraSettingsRequested(Camera camera) {
        trackCameraSettings(camera);
        startActivity(CameraSettingsActivity.createIntent(getActivity(), camera));
    }

    @Override
    public void onSmartPlugSettingsRequested(SmartPlug plug) {
        logFirebaseEvent("tapSPlugSettings");
        startActivity(SmartPlugScheduleActivity.createIntent(getActivity(), plug));
    }

    /**
     * Logs one of two events, depending on whether the model name equals CAM-08.
     */
    private void trackCameraSettings(Camera camera) {
        if (camera.getModelName().equals("CAM-08")) {
            logFirebaseEvent("tapInCameraSettings");
        } else {
            logFirebaseEvent("tapOutCameraSettings");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one openCameraPlayer uses, so returning from either player
        // refreshes that camera's card.
        if (requestCode == 1) {
            if (adapter != null) {

                updateAdapterPosition(pendingCameraId);
                pendingCameraId = "";
            }
        }
    }

    /**
     * UNKNOWN and any state not listed share the unknown message.
     */
    private String getSmartPlugMessage(SmartPlugState newState, String name) {
        switch (newState) {

            case ON:
                return getString(R.string.smartplug_message_on, name);
            case OFF:
                return getString(R.string.smartplug_message_off, name);
            case UNKNOWN:
                return getString(R.string.smartplug_message_unknown, name);
            default:
                return getString(R.string.smartplug_message_unknown, name);
        }
    }

    /**
     * The card's spinner stops as soon as a response arrives. With a successful body, the stored
     * state is updated and named in the toast; if the previous state was UNKNOWN, the stored state
     * is left as it is and a generic success message is shown. The list is then reset from the
     * rest client, and the count grows even when the body reports failure.
     */
    @Override
    public void onSmartPlugStateChanged(final String smartPlugId, final SmartPlugState previousState, final SmartPlugState newState, final String smartPlugName) {
        restClient.setSmartPlugState(getActivity(), smartPlugId, newState, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: SMARTPLUG " + response.toString());
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");
                    return;
                }

                adapter.stopLoading("sp_" + smartPlugId);

                GeneralResponse generaResponse = LordemexFetcher.getGeneralResponse(response.toString());
                if (generaResponse != null && generaResponse.isSuccess()) {

                    String message = getSmartPlugMessage(newState, smartPlugName);

                    if (!previousState.equals(SmartPlugState.UNKNOWN)) {
                        restClient.changeSmartPlugState("sp_" + smartPlugId, newState);
                        trackSmartPlugChange(newState.cpeState);

                    } else {
                        message = getString(R.string.device_command_success);
                    }
                    TastyToast.makeText(getActivity(), message, TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                }

                adapter.setDevices(restClient.getDashBoardDevices());

                updateAdapterPosition("sp_" + smartPlugId);
                incrementNotificationCount();
            }

            @Override
            public void onError(int errorCode) {
                onSmartPlugError(errorCode, smartPlugId);

            }

            @Override
            public void onError(int errorCode, String message) {
                onSmartPlugError(errorCode, smartPlugId);
            }
        });
    }

    private void trackSmartPlugChange(int state) {
        Bundle bundle = new Bundle();
        bundle.putString("state", String.valueOf(state));
        logFirebaseEvent("tapChangeSPlugState");
    }

    private void trackThermostatChange(String mode) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        logFirebaseEvent("tapChangeTRVState");
    }

    /**
     * Ends the card spinner, refreshes just that card and shows an error toast.
     */
    private void onSmartPlugError(int errorCode, String smartPlugId) {
        AppLogger.debug("onPollingCountExceeded: SMARTPLUG " + errorCode);

        if (!isAdded()) {
            AppLogger.debug("onPollingCountExceeded: The fragment was detached.");
            return;
        }

        adapter.stopLoading("sp_" + smartPlugId);
        updateAdapterPosition("sp_" + smartPlugId);
        TastyToast.makeText(getActivity(), getString(R.string.smartplug_switch_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    /**
     * Debounce: the value is recorded as the latest request, and a task checks 3 seconds later
     * whether it still is. Example: 20.5 then 21.0 within 3 s; the first task finds 21.0 and sends
     * nothing, while the second sends 21.0.
     */
    @Override
    public void onThermostatTemperatureSet(final String thermostatId, final float newValue, final String thermostatName) {
        delayedThermostatQueries.put(thermostatId, Float.toString(newValue));

        new ThermostatDelayedQueryTask().execute(thermostatId, Float.toString(newValue), thermostatName);
    }

    /**
     * Only waits in the background; the comparison and the request happen in onPostExecute on the
     * main thread.
     */
    private class ThermostatDelayedQueryTask extends AsyncTask<String, Void, Void> {

        String thermostatId;
        String newValue;
        String thermostatName;

        @Override
        protected void onPreExecute() {

        }

        /**
         * The parameters must come as id, value and name in that order, which is how onThermostatTemperatureSet
         * passes them.
         */
        @Override
        protected Void doInBackground(String... params) {

            thermostatId = params[0];
            newValue = params[1];
            thermostatName = params[2];

            SystemClock.sleep(3000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Writing the sentinel 0 after sending means a second task carrying the same value
            // finds no match and does not send again.
            if (delayedThermostatQueries.get(thermostatId) != null && delayedThermostatQueries.get(thermostatId).equals(newValue)) {
                adapter.startLoading("ts_" + thermostatId);
                adapter.notifyDataSetChanged();
                AppLogger.debug("run: found delayed query. Sending...");
                delayedThermostatQueries.put(thermostatId, "0");
                setThermostatTemperature(thermostatId, Float.parseFloat(newValue), thermostatName);
            } else {
                AppLogger.debug("run: delayed query was not found. thermostatId = " + thermostatName + " temperature = " + newValue);
            }
        }
    }

    /**
     * The value is sent as Float.toString text, e.g. 21.5f becomes 21.5, and the same text appears
     * in the toast. With a successful body the stored temperature changes; the list is reset from
     * the rest client either way.
     */
    private void setThermostatTemperature(final String thermostatId, final float newValue, final String thermostatName) {
        final String temperature = Float.toString(newValue);
        restClient.setThermostatTemperature(getActivity(), thermostatId, temperature, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: THERMOSTAT TEMPERATURE");
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");
                    return;
                }

                adapter.stopLoading("ts_" + thermostatId);

                GeneralResponse generaResponse = LordemexFetcher.getGeneralResponse(response.toString());
                if (generaResponse != null && generaResponse.isSuccess()) {

                    restClient.changeThermostatTemperature("ts_" + thermostatId, newValue);
                    TastyToast.makeText(getActivity(), getString(R.string.thermostat_new_temperature_set, thermostatName, temperature), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                }

                adapter.setDevices(restClient.getDashBoardDevices());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                onThermostatError(errorCode, thermostatId, thermostatName, "onPollingCountExceeded: THERMOSTAT TEMPERATURE ", R.string.thermostat_set_temperature_error);

            }

            @Override
            public void onError(int errorCode, String message) {
                onThermostatError(errorCode, thermostatId, thermostatName, "onPollingCountExceeded: THERMOSTAT TEMPERATURE ", R.string.thermostat_set_temperature_error);
            }
        });
    }

    /**
     * Unlike temperatures, modes are not debounced: every call sends at once. The event is logged
     * before the request.
     */
    @Override
    public void onThermostatModeSet(final String thermostatId, final String newMode, final String thermostatName) {
        trackThermostatChange(newMode);
        restClient.setThermostatMode(getActivity(), thermostatId, newMode, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AppLogger.debug("onSuccess: THERMOSTAT MODE");
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: The fragment was detached.");

                    return;
                }

                adapter.stopLoading("ts_" + thermostatId);

                GeneralResponse generaResponse = LordemexFetcher.getGeneralResponse(response.toString());
                if (generaResponse != null && generaResponse.isSuccess()) {
                    restClient.changeThermostatMode("ts_" + thermostatId, newMode);
                    TastyToast.makeText(getActivity(), getString(R.string.thermostat_mode_changed, thermostatName, newMode), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);

                }

                adapter.setDevices(restClient.getDashBoardDevices());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                onThermostatError(errorCode, thermostatId, thermostatName, "onPollingCountExceeded: THERMOSTAT MODE", R.string.thermostat_mode_error);
            }

            @Override
            public void onError(int errorCode, String message) {
                onThermostatError(errorCode, thermostatId, thermostatName, "onPollingCountExceeded: THERMOSTAT MODE", R.string.thermostat_mode_error);
            }
        });
    }

    /**
     * Writes the sentinel, so any temperature task still waiting finds no match and sends nothing.
     */
    @Override
    public void onThermostatSeeking(final String thermostatId) {
        AppLogger.debug("onThermostatSeeking: remove dalayed query thermostatId = " + thermostatId);
        delayedThermostatQueries.put(thermostatId, "0");
    }

    /**
     * The message resource is formatted with the thermostat name, and the whole list is refreshed
     * rather than one card.
     */
    private void onThermostatError(int errorCode, String thermostatId, String thermostatName, String logPrefix, int errorMessageId) {
        AppLogger.debug(logPrefix + errorCode);

        if (!isAdded()) {
            AppLogger.debug("onPollingCountExceeded: The fragment was detached.");

            return;
        }

        adapter.stopLoading("ts_" + thermostatId);
        adapter.notifyDataSetChanged();
        TastyToast.makeText(getActivity(), getString(errorMessageId, thermostatName), TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    @Override
    public void onCameraUpgradeRequested(Camera camera) {
        Intent intent = new Intent(getActivity(), CameraUpgradeActivity.class);
        intent.putExtra("camera_id_extra", camera.getId());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    /**
     * Upgrade state lives in preferences per camera id, so it outlasts this fragment. These three
     * methods only forward to QueryPreferences.
     */
    @Override
    public void setUpgradeFinished(boolean status, String id) {
        QueryPreferences.setCamUpdated(getActivity(), status, id);
    }

    @Override
    public String getUpgradeStep(String id) {
        return QueryPreferences.getCamUpgradStep(getActivity(), id);
    }

    @Override
    public boolean isUpgradeFinished(Camera camera) {
        return QueryPreferences.getCamUpdated(getActivity(), camera.getId());
    }

    /**
     * Records the card key first so onActivityResult can refresh it. CAM-01 and CAM-03 open the
     * MJPEG player; every other model opens the RTSP player, which also gets the model name. Both
     * use request code 1.
     */
    public void openCameraPlayer(Camera camera, String ipCamUrl) {
        pendingCameraId = "cam_" + camera.getId();

        Intent intent;
        switch (camera.getModelName()) {
            case "CAM-03":
            case "CAM-01":
                intent = new Intent(getContext(), LordemexMJPEGPlayerActivity.class);
                intent.putExtra("camera_id_extra", camera.getId());
                intent.putExtra("ip_cam_url_extra", ipCamUrl);
                intent.putExtra("camera_name_extra", camera.getName());

                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
                break;

            default:
                intent = new Intent(getContext(), LordemexRTSPPlayerActivity.class);
                intent.putExtra("camera_id_extra", camera.getId());
                intent.putExtra("ip_cam_url_extra", ipCamUrl);
                intent.putExtra("camera_name_extra", camera.getName());
                intent.putExtra("camera_model_extra", camera.getModelName());
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
                break;
        }
    }

    /**
     * Refreshes one card when the rest client returns a position of zero or more. A negative
     * position refreshes every card.
     */
    private void updateAdapterPosition(String pendingCameraId) {
        int itemPosition = restClient.getDevicePosition(pendingCameraId);
        if (itemPosition >= 0) {
            AppLogger.debug("updateAdapterPosition: itemPosition = " + itemPosition);
            adapter.notifyItemChanged(itemPosition);
        } else {
            AppLogger.debug("updateAdapterPosition: itemPosition not found. Update all items.");
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isPanelExpanded() {
        return panelExpanded;
    }

    public boolean isAlarmScreenShown() {
        return alarmScreenShown;
    }

    @Override
    public void onPause() {
        dismissLoadingDialog();

        // The push receiver is registered in onResume and removed here, so push events only reach
        // this screen while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushReceiver);
        super.onPause();
        AppLogger.debug("onPause: ");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();

        super.onDestroy();
    }

    /**
     * A pending update flag reloads at once. Otherwise, when a last-shown time was stored or a
     * refresh is forced, the time since then decides: more than 300000 ms (5 minutes), or forced,
     * reloads. The stored time is reset to 0 either way. Example: 6 minutes away gives 360000 and
     * a reload.
     */
    @Override
    public void onResume() {
        AppLogger.debug("onResume: ");
        restClient = LordemexRestClient.getClient(getActivity());

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushReceiver, new IntentFilter("com.lordemex.events.push"));

        if (restClient != null) {
            boolean forceRefresh = QueryPreferences.getForceRefresh(getActivity());

            if (LordemexRestClient.getDashboardRequireUpdate(getActivity())) {
                loadDashboard(true);
            } else if (LordemexRestClient.getLastTimeShown(getActivity()) > 0 || forceRefresh) {
                long timeInBackground = System.currentTimeMillis() - LordemexRestClient.getLastTimeShown(getActivity());
                LordemexRestClient.setLastTimeShown(getActivity(), 0);

                if (timeInBackground > 300000L || forceRefresh) {
                    QueryPreferences.setForceRefresh(getActivity(), false);
                    AppLogger.debug("onResume: REFRESH!!! timeInBackground = " + timeInBackground);

                    loadDashboard(true);
                } else {
                    AppLogger.debug("onResume: APP BROUGHT FROM SCREENSHOT BEFORE TIMEOUT. timeInBackground = " + timeInBackground);
                }
            }
        } else {
            AppLogger.debug("onResume: app was not in background.");
        }

        if (triggiClient == null) {
            triggiClient = TriggiRestClient.getClient(getActivity());
        }

        refreshTriggiDevices();

        super.onResume();
    }

    /**
     * Read-modify-write of the stored issue list: the body is removed if present, the list is
     * written back as JSON, and the drawer activity is asked to redraw its badge. The host must be
     * a SingleFragmentDrawerActivity.
     */
    private void removeIssue(String deviceIssue) {
        List<String> storedIssues = LordemexRestClient.getCurrentDeviceIssues(getActivity());

        if (storedIssues.contains(deviceIssue)) {
            storedIssues.remove(deviceIssue);
        }

        QueryPreferences.setCurrentIssuesCount(getActivity(), LordemexRestClient.getJsonStringFromList(storedIssues));

        ((SingleFragmentDrawerActivity) getActivity()).showDeviceIssuesBadge();
    }

    /**
     * Adds the body only if it is missing, so repeated events keep one entry. Same write-back and
     * badge redraw as removeIssue.
     */
    private void addIssue(String deviceIssue) {
        List<String> issues = LordemexRestClient.getCurrentDeviceIssues(getActivity());

        if (!issues.contains(deviceIssue)) {
            issues.add(deviceIssue);
        }

        QueryPreferences.setCurrentIssuesCount(getActivity(), LordemexRestClient.getJsonStringFromList(issues));

        ((SingleFragmentDrawerActivity) getActivity()).showDeviceIssuesBadge();
    }

    /**
     * Merges several issues in one write, skipping those already stored.
     */
    private void addIssues(List<String> deviceIssues) {
        List<String> storedIssues = LordemexRestClient.getCurrentDeviceIssues(getActivity());

        for (String issue : deviceIssues) {
            if (!storedIssues.contains(issue)) {
                storedIssues.add(issue);
            }
        }

        QueryPreferences.setCurrentIssuesCount(getActivity(), LordemexRestClient.getJsonStringFromList(storedIssues));

        ((SingleFragmentDrawerActivity) getActivity()).showDeviceIssuesBadge();
    }

    /**
     * Alarm-related event types reload the alarm status chain even without a body. Every other
     * type needs a body: restore events remove it from the issues, problem events add it, upgrade
     * events add a comma-separated list, and user-removed events log out. Gateway unreachable and
     * its restore also reload the whole dashboard.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String eventType = intent.getStringExtra("event_type");
            String eventBody = intent.getStringExtra("event_body");
            AppLogger.debug("mPushMessageReceiver onReceive: eventType = " + eventType);
            AppLogger.debug("mPushMessageReceiver onReceive: eventBody = " + eventBody);

            if (eventType == null) {
                return;
            }

            if (eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler")) {
                onPushAlarmEvent();
            }

            if (eventBody == null) {
                return;
            }

            if (eventType.equals("cpgunreachablerestore") ||
                    eventType.equals("panelbatterylowrestore") ||
                    eventType.equals("panelbatterymissrestore") ||
                    eventType.equals("sensormissingrestore") ||
                    eventType.equals("jamrestore") ||
                    eventType.equals("sensorbatterylowrestore") ||
                    eventType.equals("firmwareUpgrade") ||
                    eventType.equals("camunreachablerestore") ||
                    eventType.equals("firmwareUpgrade") ||
                    eventType.equals("firmwareUpdateStep")) {

                if (eventType.equals("cpgunreachablerestore")) {
                    loadDashboard(true); // reload status of the dashboard
                    logFirebaseEvent("SPGatewayRestore");
                }

                if (eventType.equals("panelbatterylowrestore") ||
                        eventType.equals("panelbatterymissrestore")) {
                    logFirebaseEvent("SPGatwayBatteryGood");
                }

                if (eventType.equals("camunreachablerestore")) {
                    logFirebaseEvent("SPCameraRestored");
                }

                if (eventType.equals("sensormissingrestore")) {
                    logFirebaseEvent("SPDevicesRestored");
                }

                if (eventType.equals("sensorbatterylowrestore")) {
                    logFirebaseEvent("SPDeviceBatteryGood");
                }

                if (eventType.equals("jamrestore")) {
                    logFirebaseEvent("SPDeviceJamGood");
                }

                removeIssue(eventBody);
            }

            if (eventType.equals("cpgunreachable") ||
                    eventType.equals("panelbatterylow") ||
                    eventType.equals("panelbatterymiss") ||
                    eventType.equals("sensormissing") ||
                    eventType.equals("jam") ||
                    eventType.equals("sensorbatterylow") ||
                    eventType.equals("camunreachable")) {

                if (eventType.equals("cpgunreachable")) {
                    loadDashboard(true); // reload status of the dashboard
                    logFirebaseEvent("SPGatewayOffline");
                }

                if (eventType.equals("panelbatterylow") ||
                        eventType.equals("panelbatterymiss")) {
                    logFirebaseEvent("SPGatwayBatteryLow");
                }

                if (eventType.equals("camunreachable")) {
                    logFirebaseEvent("SPCameraOffline");
                }

                if (eventType.equals("sensormissingrestore")) {
                    logFirebaseEvent("SPDevicesRestored");
                }

                if (eventType.equals("sensorbatterylow")) {
                    logFirebaseEvent("SPDeviceBatteryLow");
                }

                if (eventType.equals("jam")) {
                    logFirebaseEvent("SPDeviceJamLow");
                }

                addIssue(eventBody);
            }

            if (eventType.equals("gatewayUpgrade") ||
                    eventType.equals("cameraUpgrade")) {

                if (eventType.equals("cameraUpgrade")) {
                    logFirebaseEvent("SPCamNewFirmware");
                } else {
                    logFirebaseEvent("SPGatewayNewFirmware");
                }

                // Splits on commas and any surrounding whitespace, e.g. a , b,c gives a, b and c.
                List<String> issues = Arrays.asList(eventBody.split("\\s*,\\s*"));
                addIssues(issues);
            }

            if (eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete")) {
                ((SingleFragmentDrawerActivity) getActivity()).logOut(true);
            }
        }
    };

    private void onPushAlarmEvent() {
        onAlarmStatusChanged();
    }

    /**
     * Clears the rest client's devices, then checks the session. A valid session restores the
     * normal layout and starts the chain: refresh goes straight to the resident, while the first
     * load builds the loading dialog first. The captured refresh flag is passed on to the error
     * handler.
     */
    private void loadDashboard(boolean refresh) {
        restClient.cleanAllDevices();
        restClient.checkSession(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    AppLogger.debug("onSuccess: authenticateAndLoadDevices The fragment was detached.");
                    return;
                }

                AppLogger.debug("onSuccess: session is valid.");

                networkErrorContainer.setVisibility(View.GONE);
                alarmStatusContainer.setVisibility(View.VISIBLE);
                dashboardRecyclerView.setVisibility(View.VISIBLE);

                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }

                if (refresh) {
                    refreshResident();
                } else {
                    showLoadingDialog();
                }
            }

            @Override
            public void onError(int errorCode) {
                handleDashboardError(errorCode, refresh);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleDashboardError(errorCode, refresh);
            }

        });
    }

    private void handleDashboardError(int errorCode, boolean refresh) {
        if (!isAdded()) {
            AppLogger.debug("onPollingCountExceeded: authenticateAndLoadDevices The fragment was detached. errorCode = " + errorCode);
            return;
        }

        // Error code 0 switches to the network-error layout: grey background, panel locked, and
        // pull button hidden both here and in the host. Any other code skips this branch.
        if (errorCode == 0) {

            networkErrorContainer.setVisibility(View.VISIBLE);
            alarmStatusContainer.setVisibility(View.GONE);
            dashboardRecyclerView.setVisibility(View.GONE);

            backgroundOverlay.setBackground(ContextCompat.getDrawable(backgroundOverlay.getContext(), R.drawable.grey_background));
            slidingLayout.setTouchEnabled(false);
            pullMenuButton.setVisibility(View.GONE);

            getDashboardCallbacks().setPullMenuVisibility(View.GONE);

            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }

            return;
        }

        AppLogger.debug("onPollingCountExceeded: authenticateAndLoadDevices " + errorCode);
        // A 401 tries to authenticate again and continues like a valid session, or opens login if
        // that fails. Other codes are only logged and the screen stays as it was.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            AppLogger.debug("onPollingCountExceeded: try to enableItems access token");
            restClient.authenticate(getActivity(), "1234", new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.debug("onSuccess: access token refreshed, repeat.");

                    if (!isAdded()) {
                        AppLogger.debug("onSuccess authenticate: The fragment was detached");
                        return;
                    }

                    if (refresh) {
                        refreshResident();
                    } else {
                        showLoadingDialog();
                    }

                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.debug("onPollingCountExceeded: access token cannot be refreshed, show login screen.");

                    if (!isAdded()) {
                        AppLogger.debug("onPollingCountExceeded authenticate: The fragment was detached");
                        return;
                    }

                    showLogin();
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }

    }

    /**
     * Hosts that are not a SingleFragmentActivity are left as they are.
     */
    private void showLogin() {
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).openLogin();
        }
    }

    /**
     * Callbacks for interaction reporting with the hosting activity.
     */
    public interface DashboardCallbacks {
        void onSlide(float v);

        void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState);

        /**
         * Receives 1 to 4 from updateAlarmStatusButton: off, on, partially on, triggered.
         */
        void setBadgeState(int i);

        /**
         * Receives the count of new notifications computed in loadNotificationsQuantity or
         * incrementNotificationCount.
         */
        void onAlarmStateChanged(int newQuantity);

        /**
         * Receives a View visibility constant: VISIBLE when devices exist, GONE on a network
         * error.
         */
        void setPullMenuVisibility(int visibility);
    }
}
