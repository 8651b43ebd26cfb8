/*
 * Shows one alarm-log notification as a bottom sheet: a header with icon, title and a location and
 * time subtitle, then an events list and a recordings list when details exist. Data comes from the
 * newInstance arguments or from saved state. When details are missing, the host context is asked
 * to fetch them, and it must implement NotificationDetailsLoader and RecordingListener. The public
 * show methods end the loading state and report buffering and downloads. Setup follows lifecycle
 * order: onAttach takes the host callbacks, onCreateView binds views, onViewCreated fills them and
 * onStart sizes the sheet.
 */
package com.lordemex.notifications.details;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.lordemex.AppUtils;
import com.lordemex.api.AlarmDetails;
import com.lordemex.api.AlarmLogInformation;
import com.lordemex.api.Recording;
import com.lordemex.camera.RecordingListener;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.resources.LordemexDateFormatter;
import com.lordemex.ui.LordemexSnackbar;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

import java.io.File;

public class NoticeDetailsDialog extends BottomSheetDialogFragment {

    private TextView nameView;
    private TextView subtitleView;
    private ImageView iconView;
    private ImageView closeButton;
    private NoticeDetailsList eventsList;
    private RecordingsList recordingsList;
    private ProgressBar progressBar;
    private LordemexSnackbar messageBar;
    /**
     * Taken from the host in onAttach and handed to the recordings list, so row taps and download
     * requests reach the host.
     */
    private RecordingListener interactListener;
    private ViewGroup loadingContainer;
    private ViewGroup eventsContainer;
    private ViewGroup recordingsContainer;
    private ViewGroup noDetailsContainer;
    private ViewGroup rootLayout;

    /**
     * Host callback that loadDetails uses to request details that were neither passed in nor
     * restored.
     */
    private NotificationDetailsLoader detailsLoader;

    private AlarmLogInformation notificationInfo;
    /**
     * Null until details are supplied; whether it is set decides if onSaveInstanceState stores
     * anything.
     */
    private AlarmDetails details;

    public static NoticeDetailsDialog newInstance(AlarmLogInformation notification, AlarmDetails notificationDetails) {
        NoticeDetailsDialog fragment = new NoticeDetailsDialog();
        Bundle args = new Bundle();
        // These keys are read back by loadArguments; bindHeader dereferences the notification, so
        // it must not be null.
        args.putParcelable("notification_extra", notification);
        args.putParcelable("details_extra", notificationDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; a host lacking either interface fails here with a
            // ClassCastException that names the context.
            detailsLoader = (NotificationDetailsLoader) context;
            interactListener = (RecordingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NotificationDetailsLoader & OnVideoInteractListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog from it.
        setStyle(STYLE_NORMAL, R.style.NotificationDetailsDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layered window background is applied only on API 27 and above, matching the
        // TargetApi on applyWindowBackground.
        if (Build.VERSION.SDK_INT >= 27) {
            applyWindowBackground(dialog);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_bottom_sheet_notification_details,
                container, false);
        // Views are bound before listeners are set because setupListeners uses closeButton.
        bindViews(dialogView);
        setupListeners();
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is used only if it holds details_cache, which onSaveInstanceState writes
        // only once details exist. Otherwise the original arguments are read again, so a sheet
        // recreated while loading sends its request again.
        if (savedInstanceState == null || !savedInstanceState.containsKey("details_cache")) {
            loadArguments();
        } else {
            restoreState(savedInstanceState);
        }
        // bindHeader and loadDetails both dereference notificationInfo, so one of the two branches
        // above must have set it.
        bindHeader();
        loadDetails();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // The Material bottom sheet container wraps its content instead of keeping its default
            // height.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            final View bottomSheetContainer = getView();
            if (bottomSheetContainer != null) {
                // Posting defers the lookup until the view sits inside the sheet's
                // CoordinatorLayout parent, whose layout params carry the BottomSheetBehavior.
                bottomSheetContainer.post(() -> configureBottomSheet(bottomSheetContainer, bottomSheet));
            }
        }
    }

    private void configureBottomSheet(View view, View bottomSheet) {
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        @SuppressWarnings("RestrictedApi")
        BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
        if (behavior != null) {
            // The collapsed sheet peeks at 350dp, converted to pixels for the current screen
            // density.
            behavior.setPeekHeight(AppUtils.dpToPx(getContext(), 350));
        }
        ((View) bottomSheet.getParent()).setBackgroundColor(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before details exist, which makes onViewCreated fall back to the
        // arguments after recreation.
        if (details != null) {
            outState.putParcelable("notification_cache", notificationInfo);
            outState.putParcelable("details_cache", details);
        }
    }

    private void bindViews(View view) {
        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        iconView = (ImageView) view.findViewById(R.id.notification_details_icon);
        nameView = (TextView) view.findViewById(R.id.notification_details_name);
        subtitleView = (TextView) view.findViewById(R.id.notification_details_subtitle);
        closeButton = (ImageView) view.findViewById(R.id.notification_details_close_icon);
        loadingContainer = (ViewGroup) view.findViewById(R.id.loading_container);
        noDetailsContainer = (ViewGroup) view.findViewById(R.id.no_details_container);
        eventsContainer = (ViewGroup) view.findViewById(R.id.events_container);
        recordingsContainer = (ViewGroup) view.findViewById(R.id.recordings_container);
        eventsList = (NoticeDetailsList) view.findViewById(R.id.events_list);
        recordingsList = (RecordingsList) view.findViewById(R.id.recordings_list);
        progressBar = (ProgressBar) view.findViewById(R.id.recordings_progress);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void restoreState(Bundle savedState) {
        notificationInfo = savedState.getParcelable("notification_cache");
        details = savedState.getParcelable("details_cache");
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            notificationInfo = args.getParcelable("notification_extra");
            details = args.getParcelable("details_extra");
        }
    }

    /**
     * The icon comes from the object type code and the title size from its word count. The
     * subtitle joins location and long date-time with a middle dot, as in "Hall · " followed by
     * the formatted date.
     */
    private void bindHeader() {
        iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(),
                iconForObjectType(notificationInfo.getObjectType())));
        adjustTitleSize(notificationInfo.getName());
        nameView.setText(notificationInfo.getName());
        subtitleView.setText(String.format("%s \u00b7 %s",
                notificationInfo.getLocation(),
                LordemexDateFormatter.formatLongDateTime(subtitleView.getContext(), notificationInfo.getDate())));
    }

    private void adjustTitleSize(String name) {
        // More than three words selects the small size: "Back door opened now" has four words and
        // gets text_size_small, "Door opened" gets text_size_medium. Splitting on single spaces
        // also counts the empty tokens from repeated spaces.
        String[] words = name.split(" ");
        Float size;

        if (words.length > 3) {
            size = nameView.getContext().getResources().getDimension(R.dimen.text_size_small);
        } else {
            size = nameView.getContext().getResources().getDimension(R.dimen.text_size_medium);
        }

        // getDimension already returns pixels, so the size is applied in pixel units rather than
        // sp.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void loadDetails() {
        // Types without details go straight to the no-details panel. Detailed types either show
        // cached details at once or show the loading panel and ask the host, passing the
        // notification id as a string.
        boolean loadDetails = isDetailedType(notificationInfo.getObjectType());
        if (loadDetails) {
            if (details != null) {
                showDetails(details);
            } else {
                loadingContainer.setVisibility(View.VISIBLE);
                // The loading panel stays visible until showDetails, showNoDetails or showError is
                // called.
                detailsLoader.requestDetails(String.valueOf(notificationInfo.getId()));
            }
        } else {
            loadingContainer.setVisibility(View.GONE);
            noDetailsContainer.setVisibility(View.VISIBLE);
        }
    }

    // Transparent top layer with a white layer below the screen height
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void applyWindowBackground(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        GradientDrawable transparentDrawable = new GradientDrawable();
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(Color.WHITE);

        LayerDrawable windowBackground = new LayerDrawable(new Drawable[]{transparentDrawable, backgroundDrawable});
        // Index 1 is backgroundDrawable, the second array entry; the empty transparentDrawable at
        // index 0 keeps no inset.
        windowBackground.setLayerInsetTop(1, metrics.heightPixels);
        window.setBackgroundDrawable(windowBackground);
    }

    /**
     * Here the dialog from getDialog() is used without a null check. The window animation style is set
     * through its attributes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.NotificationDetailsDialogAnimation;
        }
    }

    /**
     * Hides the loading panel and reveals each section only when its list is non-empty, so with
     * both lists empty neither section appears.
     */
    public void showDetails(AlarmDetails details) {
        AppLogger.log("Load details");
        loadingContainer.setVisibility(View.GONE);
        if (!CollectionUtils.isEmpty(details.getNoticeDetailsList())) {
            eventsContainer.setVisibility(View.VISIBLE);
            eventsList.setupList(details.getNoticeDetailsList());
            // Nested scrolling is off so the list moves with the bottom sheet rather than on its
            // own, and fixed size is off because the item count follows the data.
            eventsList.setNestedScrollingEnabled(false);
            eventsList.setHasFixedSize(false);
        }
        if (!CollectionUtils.isEmpty(details.getVideoDetailsList())) {
            recordingsContainer.setVisibility(View.VISIBLE);
            // Recordings get dividers and no layout animation, and share the host's
            // RecordingListener for play and download actions.
            recordingsList.setVideoDetails(details.getVideoDetailsList(), true, false, interactListener);
            recordingsList.setNestedScrollingEnabled(false);
            recordingsList.setHasFixedSize(false);
        }
    }

    public void showNoDetails() {
        loadingContainer.setVisibility(View.GONE);
        noDetailsContainer.setVisibility(View.VISIBLE);
    }

    public void showError(String message) {
        loadingContainer.setVisibility(View.GONE);
        noDetailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the inline progress bar, which both download result methods hide again; false
     * shows a snackbar with a spinner and keeps it in messageBar.
     */
    public void showBuffering(boolean indefinite) {
        if (indefinite) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            messageBar = LordemexSnackbar.make(recordingsContainer, 0);
            messageBar.setText(getString(R.string.buffering_message));
            messageBar.setProgressVisible(true);
            messageBar.show();
        }
    }

    /**
     * Must follow showBuffering(false), the only place messageBar is assigned.
     */
    public void dismissBuffering() {
        messageBar.dismiss();
    }

    public void showDownloadSuccess(Recording recording, File file) {
        progressBar.setVisibility(View.GONE);
        LordemexSnackbar snackbar = LordemexSnackbar.make(recordingsContainer, 0);
        snackbar.setText(getString(R.string.video_download_success));
        snackbar.setAction(getString(R.string.video_download_open),
                view -> openDownloadedFile(recording, file, view));
        snackbar.show();
    }

    /**
     * Casts the host to NotificationsListActivity, so the Open action works only when the dialog
     * is shown from that activity.
     */
    private void openDownloadedFile(Recording recording, File file, View view) {
        ((NotificationsListActivity) getActivity()).playRecording(recording, file);
    }


    public void showDownloadError(String message) {
        progressBar.setVisibility(View.GONE);
        // Unlike the success case, the error snackbar shows the caller's message with its icon and
        // offers no action.
        LordemexSnackbar snackbar = LordemexSnackbar.make(recordingsContainer, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * Maps an object type code to a header drawable; any code not listed here gets the default
     * icon.
     */
    private int iconForObjectType(int objectType) {
        switch (objectType) {
            case 3037:
                return R.drawable.icon_notifications_movement;
            case 2003:
                return R.drawable.icon_notifications_alarm_on;
            case 2004:
                return R.drawable.icon_notifications_alarm_unlocked;
            case 2011:
                return R.drawable.icon_notifications_alarm_partially_on;

            case 4001:
                return R.drawable.icon_notifications_thermostat_eco;
            case 4002:
                return R.drawable.icon_notifications_thermostat_comfort;
            case 4003:
                return R.drawable.icon_notifications_thermostat_set_point;

            case 3030:
                return R.drawable.icon_notifications_smartplug_on;
            case 3031:
                return R.drawable.icon_notifications_smartplug_off;

            default:
                return R.drawable.icon_notifications_default;
        }
    }

    // Alarm state, smart plug and thermostat notifications have no details to load
    private boolean isDetailedType(int objectType) {
        // Returns false for every code that iconForObjectType lists except 3037, so that code and
        // all unlisted codes load details.
        switch (objectType) {
            case 2003:
            case 2004:
            case 2011:
            case 3030:
            case 3031:
            case 4002:
            case 4001:
            case 4003:
                return false;
            default:
                return true;
        }
    }
}
