/*
 * Feeds the dashboard's RecyclerView with one row per smart device, choosing a smart plug,
 * thermostat or camera row from each device's type and binding that device's data into it. Each
 * row reports user actions (switching a plug, setting a temperature or mode, starting a recording,
 * opening settings or a stream) to the DeviceEventListener, and drag and scroll events to the
 * RecyclerActionListener. All rows share one pendingRequests map keyed by device id: a row adds
 * its id when it sends a request, and the caller clears it through stopLoading or
 * removePendingRequest and then rebinds so the row drops its progress state. Camera rows also
 * share updateCountdown, which sets how long a firmware-upgrade timer runs.
 */
package com.lordemex.ui2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.Camera;
import com.lordemex.api.CameraFirmwareInformation;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.SmartPlugState;
import com.lordemex.api.Thermostat;
import com.lordemex.devices.DeviceType;
import com.lordemex.helper.DeviceEventListener;
import com.lordemex.helper.DragStateListener;
import com.lordemex.helper.IntPairMatcher;
import com.lordemex.helper.RecyclerActionListener;
import com.lordemex.helper.SecondsCountDownTimer;
import com.lordemex.resources.DeviceResources;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.phonegap.lordemex.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds device items on the dashboard
 */
public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IntPairMatcher {

    /**
     * Receives drag start and stop, item-moved and thermostat scrolling events from the rows and
     * from onItemMove.
     */
    private final RecyclerActionListener dragHelper;
    /**
     * Backing list, indexed by adapter position; swapped in place by onItemMove, so the caller's
     * list is reordered too.
     */
    private List<SmartDevice> devices = new ArrayList<SmartDevice>();
    /**
     * Both paddings are 16 dp converted to pixels in the constructor.
     */
    private int paddingTop;
    private int paddingLeft;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VIEW_TYPE_SMARTPLUG = 0;
    private final int VIEW_TYPE_THERMOSTAT = 1;
    private final int VIEW_TYPE_CAMERA = 2;
    /**
     * Stored and read only through isReorderEnabled and setReorderEnabled.
     */
    private boolean reorderEnabled = false;

    /**
     * Device id string to "true" while a request for that device is in flight; hasPendingRequest
     * treats a missing or empty value as not pending.
     */
    HashMap<String, String> pendingRequests = new HashMap<String, String>();
    /**
     * Duration handed to each camera row's firmware timer; isUpdateRecent shortens it by the time
     * already elapsed, and because it lives on the adapter every camera row reads the value last
     * written.
     */
    private long updateCountdown = DeviceResources.timeoutMillis;



    /**
     * Receives every device action the rows produce and answers the camera upgrade-state queries.
     */
    private DeviceEventListener deviceActionListener;

    /**
     * Held weakly so the adapter does not keep the activity alive; rows call getActivity for
     * resources and contexts.
     */
    WeakReference<Activity> activityRef;

    /**
     * Constructor
     *
     * @param activity   Activity context
     * @param devices    List of monitored devices
     * @param dragHelper call-back to start dragging the items
     */
    public DashboardAdapter(Activity activity, List<SmartDevice> devices, final RecyclerActionListener dragHelper, final DeviceEventListener deviceActionListener) {
        this.dragHelper = dragHelper;
        this.deviceActionListener = deviceActionListener;
        this.devices = devices;
        // dpToPx needs the activity's display metrics, so the paddings are fixed once here.
        paddingLeft = AppUtils.dpToPx(activity, 16);
        paddingTop = AppUtils.dpToPx(activity,16);
        this.activityRef = new WeakReference<>(activity);
    }


    /**
     * Returns null once the activity has been collected.
     */
    private Activity getActivity() {
        return activityRef.get();
    }

    public boolean isReorderEnabled() {
        return reorderEnabled;
    }

    public void setReorderEnabled(boolean reorderEnabled) {
        this.reorderEnabled = reorderEnabled;
    }

    /**
     * Maps the device type at a position to a view-type code; any other type yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        if(devices.get(position).getDeviceType() == DeviceType.SMARTPLUG) {
            return VIEW_TYPE_SMARTPLUG;
        }
        if (devices.get(position).getDeviceType() == DeviceType.THERMOSTAT) {
            return VIEW_TYPE_THERMOSTAT;
        }
        if (devices.get(position).getDeviceType() == DeviceType.CAMERA) {
            return VIEW_TYPE_CAMERA;
        }
        // -1 falls to the default branches below, which build and bind a smart plug row.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case VIEW_TYPE_SMARTPLUG: {
                view = inflater.inflate(R.layout.list_item_dashboard_smartplug, parent, false);
                holder = new SmartPlugViewHolder(view);
                break;
            }
            case VIEW_TYPE_THERMOSTAT: {
                view = inflater.inflate(R.layout.list_item_dashboard_thermostat, parent, false);
                holder = new ThermostatViewHolder(view);
                break;
            }
            case VIEW_TYPE_CAMERA: {
                view = inflater.inflate(R.layout.list_item_dashboard_camera, parent, false);
                holder = new CameraViewHolder(view);
                break;
            }
            default: {
                view = inflater.inflate(R.layout.list_item_dashboard_smartplug, parent, false);
                holder = new SmartPlugViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SMARTPLUG: {
                SmartPlug sp = (SmartPlug) devices.get(position).getData();
                ((SmartPlugViewHolder)holder).bind(sp, getActivity().getResources().getDrawable(R.drawable.icon_smartplug));
                break;
            }
            case VIEW_TYPE_THERMOSTAT: {
                Thermostat thermo = (Thermostat) devices.get(position).getData();
                ((ThermostatViewHolder)holder).bind(thermo, getActivity().getResources().getDrawable(R.drawable.ic_radiator_home));
                break;
            }
            case VIEW_TYPE_CAMERA: {
                timber.log.Timber.d("onBindViewHolder: ");
                Camera camera = (Camera) devices.get(position).getData();
                ((CameraViewHolder)holder).bind(camera, getActivity().getResources().getDrawable(R.drawable.icon_camera));
                break;
            }
            default: {
                SmartPlug sp = (SmartPlug) devices.get(position).getData();
                ((SmartPlugViewHolder)holder).bind(sp, getActivity().getResources().getDrawable(R.drawable.icon_smartplug));
                break;
            }

        }

    }

    /**
     * Swaps the entries at source and target, tells the RecyclerView about the move and then
     * notifies dragHelper; returns false without changing anything when there is no list or target
     * is one past the end.
     */
    @Override
    public boolean onItemMove(int source, int target) {
        if (devices == null || target == devices.size()) {
            return false;
        }

        Collections.swap(devices, source, target);
        notifyItemMoved(source, target);
        dragHelper.onItemMoved();

        return true;
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }



    /**
     * Replaces the list without sending a change notification, so the caller must notify the
     * adapter itself.
     */
    public void setDevices(List<SmartDevice> devices) {
        this.devices = devices;
    }



    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Common drag animations for all device view holders
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

        public DeviceViewHolder(View v) {
            super(v);
        }

        /**
         * Shrinks the row to 95% size and 50% opacity over 200 ms, then asks dragHelper to start
         * dragging this holder.
         */
        @Override
        public void onDragStarted() {

                timber.log.Timber.d("onItemSelected: ");

                ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(itemView,
                        PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.95f),
                        PropertyValuesHolder.ofFloat("alpha",0.5f));
                scaleDown.setDuration(200);
                scaleDown.setInterpolator(new DecelerateInterpolator());
                scaleDown.start();
                dragHelper.onStartDrag(this);

        }

        /**
         * Animates the row back to full size and opacity over 200 ms, then tells dragHelper the
         * drag stopped.
         */
        @Override
        public void onDragEnded() {
            timber.log.Timber.d("onItemClear: ");

                 ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f));
            scaleDown.setDuration(200);
            scaleDown.setInterpolator(new DecelerateInterpolator());
            scaleDown.start();
            dragHelper.onStopDrag();
        }
    }

    /**
     * Smart plug specific fields
     */
    public class SmartPlugViewHolder extends DeviceViewHolder {

        /**
         * Set by bind; the click handlers read its current state, so no click may arrive before
         * the first bind.
         */
        private SmartPlug plug;
        /**
         * The plug id as a string, used as this row's key in pendingRequests.
         */
        private String plugId;
        private TextView label;
        private TextView nameLabel;
        private TextView onLabel;
        private TextView offLabel;
        private ImageView icon;
        private ImageView powerIcon;
        private ImageView settingsIcon;
        private ProgressBar progressBar;
        private ViewGroup buttonsContainer;
        private Button offButton;
        private Button onButton;
        private ViewGroup buttonFrame;
        private ViewGroup switchButton;





        /**
         * Looks up the row's views once and wires the switch and the two on and off buttons to the
         * state handlers.
         */
        public SmartPlugViewHolder(View itemView) {
            super(itemView);

            this.label = (TextView) itemView.findViewById(R.id.dashboard_item_label);
            this.nameLabel = (TextView) itemView.findViewById(R.id.smart_plug_name);
            this.onLabel = (TextView) itemView.findViewById(R.id.smartplug_on_label);
            this.offLabel = (TextView) itemView.findViewById(R.id.smartplug_off_label);
            this.icon = (ImageView) itemView.findViewById(R.id.dashboard_item_icon);
            this.powerIcon = (ImageView) itemView.findViewById(R.id.smartplug_power_icon);
            this.switchButton = (ViewGroup) itemView.findViewById(R.id.smartplug_switch_button);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.smart_plug_progress);
            this.buttonsContainer = (ViewGroup) itemView.findViewById(R.id.smartplug_am_buttons_container);
            this.buttonFrame = (ViewGroup) itemView.findViewById(R.id.smart_plug_button_frame);
            this.offButton = (Button) itemView.findViewById(R.id.smartplug_am_off_button);
            this.onButton = (Button) itemView.findViewById(R.id.smartplug_am_on_button);
            switchButton.setOnClickListener((v) -> {onSwitchClick(v);});
            offButton.setOnClickListener((v) -> {onOffClick(v);});
            onButton.setOnClickListener((v) -> {onOnClick(v);});
            this.settingsIcon = (ImageView) itemView.findViewById(R.id.dashboard_item_settings);
        }

        /**
         * The single switch flips the current enabled flag; the separate buttons set it outright.
         */
        private void onSwitchClick(View v) {
            setPlugState(plug.getCurrentState(), !plug.getCurrentState().isEnabled());
        }

        private void onOffClick(View v) {
            setPlugState(plug.getCurrentState(), false);
        }

        private void onOnClick(View v) {
            setPlugState(plug.getCurrentState(), true);
        }


        /**
         * Fills the row from the plug, choosing the separate on and off buttons when the state is
         * UNKNOWN and the single switch otherwise, then shows the progress state if a request for
         * this plug is still pending.
         */
        public void bind(SmartPlug sp, Drawable icon) {
            plug = sp;
            // Same text as Long.toString of the id; it must match the key setPlugState stores.
            plugId = "" + Long.toString(sp.getId());
            label.setText(R.string.widget_label_smartplug);
            nameLabel.setText(plug.getName());
            this.icon.setImageDrawable(icon);


            timber.log.Timber.d("bindEntity: sp.getCurrentState().isEnabled() = "+ sp.getCurrentState() );
            if (sp.getCurrentState().getName().equals(SmartPlugState.UNKNOWN.getName())) {
                showAmButtons();
            } else {
                showSwitch();
            }
            // Old and new state are the same here, so an UNKNOWN state also leaves the frame
            // deactivated.
            updateButtonsState(plug.getCurrentState(), sp.getCurrentState());

            showProgress(plugId);

            settingsIcon.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so it always captures the plug just bound.
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceActionListener.onSmartPlugSettingsRequested(sp);
                }
            });
        }

        private void showAmButtons() {
            buttonsContainer.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        }

        private void showSwitch() {
            buttonsContainer.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
        }



        /**
         * While a request for the key is pending, replaces the power icon with the spinner and
         * dims the button frame to 30%; otherwise restores both.
         */
        public void showProgress(String requestUrl) {
            if (hasPendingRequest(requestUrl)) {
                progressBar.setVisibility(View.VISIBLE);
                powerIcon.setVisibility(View.INVISIBLE);
                buttonFrame.setAlpha(0.3f);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                powerIcon.setVisibility(View.VISIBLE);
                buttonFrame.setAlpha(1.0f);
            }
        }

        /**
         * Shows on or off from newState through the frame's activation, the label selection and
         * the icon; when oldState is UNKNOWN the frame is deactivated even for an on state.
         */
        private void updateButtonsState(SmartPlugState oldState, SmartPlugState newState) {
            timber.log.Timber.d("setButtonsState: oldState = "+ oldState +" newState = " + newState);

            if (newState.isEnabled()) {
                buttonFrame.setActivated(true);
                onLabel.setSelected(true);
                offLabel.setSelected(false);
                powerIcon.setImageResource(R.drawable.icon_smartplug_switch_on);
            } else {
                buttonFrame.setActivated(false);
                onLabel.setSelected(false);
                offLabel.setSelected(true);
                powerIcon.setImageResource(R.drawable.icon_smartplug_switch_off);
            }
            if (oldState.equals(SmartPlugState.UNKNOWN)) {
                buttonFrame.setActivated(false);
            }
        }

        /**
         * Marks this plug pending and shows the spinner before telling the listener, then updates
         * the buttons at once to the requested state without waiting for a reply.
         */
        private void setPlugState(SmartPlugState oldState, boolean isOn) {
            SmartPlugState newState = isOn ? SmartPlugState.ON : SmartPlugState.OFF;
            String id = Long.toString(plug.getId());

            addPendingRequest(plugId);
            showProgress(plugId);
            String plugName = plug.getName();
            deviceActionListener.onSmartPlugStateChanged(id, oldState, newState, plugName);
            updateButtonsState(oldState, newState);
        }


    }




    /**
     * Thermostat specific fields
     */
    public class ThermostatViewHolder extends DeviceViewHolder implements View.OnClickListener  {

        /**
         * Set by bind; the scroll and click handlers read it.
         */
        private Thermostat thermostat;
        private TextView label;

        private TextView currentValue;
        private ImageView icon;
        private ViewGroup bodyContainer;
        private ViewGroup loadingContainer;
        private Button ecoButton;
        private Button comfortButton;

        /**
         * Horizontal temperature scale of 51 items; the scroll position, not the adapter,
         * determines the selected temperature.
         */
        private RecyclerView itemList;
        /**
         * Last temperature derived from the scale position, sent when a user scroll settles.
         */
        private float currentTemperature;

        /**
         * Scale geometry in pixels: item width and edge padding come from dimensions, centerOffset
         * from them in the constructor, and scrollOffset sums every horizontal scroll delta since
         * construction.
         */
        private float itemWidth;
        private float centerOffset;
        private float scrollOffset;
        private float paddingWidth;
        /**
         * True between snapToNearest starting its corrective scroll and the idle event that
         * follows it; distinguishes a user scroll ending from a snap ending.
         */
        private boolean snapping;
        /**
         * When true, the next snap completion does not send a temperature, so scrolls started by
         * bind or a mode button do not send one.
         */
        private boolean modeButtonClicked;

        /**
         * Thermostat id as a string, used as this row's key in pendingRequests.
         */
        private String deviceIdText;

        /**
         * Builds the scale, derives its geometry and registers the scroll listener that turns
         * scrolling into a temperature; these values stay fixed for the holder's lifetime.
         */
        public ThermostatViewHolder(final View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.dashboard_item_label);
            this.currentValue = (TextView) itemView.findViewById(R.id.thermostat_current_value);
            this.icon = (ImageView) itemView.findViewById(R.id.dashboard_item_icon);
            this.bodyContainer = (ViewGroup) itemView.findViewById(R.id.thermostat_body_container);
            this.loadingContainer = (ViewGroup) itemView.findViewById(R.id.thermostat_loading_container);
            this.ecoButton = (Button) itemView.findViewById(R.id.thermostat_eco_button);
            ecoButton.setOnClickListener(this);
            this.comfortButton = (Button) itemView.findViewById(R.id.thermostat_comfort_button);
            comfortButton.setOnClickListener(this);
            currentValue.setText("");



            // Determine item-width & thermometer offset
            itemWidth = getActivity().getResources().getDimension(R.dimen.item_width);
            // Example: with an item width of 40 px, centerOffset is (580 − 40) / 2 = 270 px.
            centerOffset = (580.0f - itemWidth) / 2.0f;
            paddingWidth = getActivity().getResources().getDimension(R.dimen.padding_item_width);
            scrollOffset = 0.0f;

            itemList = (RecyclerView) itemView.findViewById(R.id.item_list);
            final LinearLayoutManager layoutManager = new NpaLinearLayoutManager(getActivity(), true);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemList.setLayoutManager(layoutManager);
            // A user scroll produces two idle events: the first triggers snapToNearest, the
            // second, after the snap, commits currentTemperature.
            itemList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    synchronized (this) {
                        // A user drag cancels any pending snap, clears both mode buttons, reports
                        // seeking, and clears modeButtonClicked so the settled value will be sent.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            timber.log.Timber.d("onScrollStateChanged: SCROLL_STATE_DRAGGING");

                            dragHelper.onStartScrolling();

                            snapping = false;
                            setModeButtons(false, false);
                            deviceActionListener.onThermostatSeeking(Long.toString(thermostat.getId()) );
                            modeButtonClicked = false;
                        }
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            timber.log.Timber.d("onScrollStateChanged: SCROLL_STATE_IDLE");

                            // Idle after a snap: scrolling is over, so dragHelper is released and
                            // the temperature is sent unless the scroll came from bind or a mode
                            // button.
                            if (isSnapping2()) {
                                timber.log.Timber.d("onScrollStateChanged: isSnapping()");

                                snapping = false;
                                dragHelper.onStopScrolling();
                                if (thermostat != null && !modeButtonClicked) {
                                    deviceActionListener.onThermostatTemperatureSet(Long.toString(thermostat.getId()), currentTemperature, thermostat.getName());
                                }

                                if (modeButtonClicked) {
                                    timber.log.Timber.d("onScrollStateChanged: mModeButtonClicked was clicked");
                                    modeButtonClicked = false;
                                }


                            } else {
                                // Idle after a free scroll: align to the nearest item first; the
                                // next idle event takes the branch above.
                                timber.log.Timber.d("onScrollStateChanged: NOT Snapping()");
                                snapToNearest(recyclerView);
                            }
                        }
                        // Settling after a fling also counts as scrolling for dragHelper.
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            timber.log.Timber.d("onScrollStateChanged: SCROLL_STATE_SETTLING");
                            dragHelper.onStartScrolling();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Keeps the running pixel offset that currentIndex and scrollToIndex rely on,
                    // then refreshes the temperature text.
                    scrollOffset += dx;
                    updateTemperatureLabel(recyclerView);
                }
            });


            itemList.setAdapter(new ThermostatScaleAdapter(51));
        }

        /**
         * Sets snapping before starting the corrective scroll so the idle event it ends with is
         * recognised.
         */
        private void snapToNearest(RecyclerView recyclerView) {
            snapping = true;

            int currentIndex = currentIndex(recyclerView);
            scrollToIndex(recyclerView, currentIndex);
        }

        /**
         * Converts the scale position to a temperature in half-degree steps from 4: index 0 gives
         * 4.0 and index 10 gives 9.0.
         */
        private void updateTemperatureLabel(RecyclerView recyclerView) {
            int currentIndex = currentIndex(recyclerView);
            if (currentIndex >= 0) {
                float temph =   4f + (currentIndex * 0.5f);
                currentTemperature = temph;
                currentValue.setText(currentTemperature + "");
            }
        }

        /**
         * Rounds the scrolled distance, corrected by the centre and padding offsets, to a whole
         * item count. Example: scrollOffset 100, centerOffset 270, padding 20 and item width 40
         * give round(350 / 40) = round(8.75) = 9.
         */
        private int currentIndex(RecyclerView recyclerView) {
            int index = Math.round((scrollOffset + centerOffset - paddingWidth) / itemWidth);
            // Negative results become 0; results from itemCount − 4 upward are stepped back by
            // one, so with 51 items index 47 becomes 46.
            if (index < 0) {
                index = 0;
            } else if (index >= recyclerView.getAdapter().getItemCount() - 4) {
                index--;
            }
            return index;
        }

        /**
         * Scrolls by the pixel difference that makes currentIndex yield exactly index; when
         * already aligned no scroll is issued.
         */
        private void scrollToIndex(RecyclerView recyclerView, int index) {
            // Inverse of currentIndex. Example: index 9 with the values above gives 360 + 20 − 270
            // − 100 = 10 px to the right.
            float target = (index * itemWidth) + paddingWidth - centerOffset - scrollOffset;

            if (target != 0) {
                recyclerView.smoothScrollBy((int) target, 0);
            }
        }

        /**
         * Shows the thermostat and, unless a request is pending, scrolls the scale to the
         * temperature of its active mode; a pending request keeps the row where the user left it.
         */
        public void bind(Thermostat thermostat, Drawable icon) {
        this.thermostat = thermostat;
        this.icon.setImageDrawable(icon);

            deviceIdText = "" + Long.toString(thermostat.getId());


            // A mode string outside the three cases leaves 4 and the mode buttons' previous state.
            float temp = 4;
            switch (thermostat.getMode()) {
            case "setpointTemperature": {
                // setpoint
                temp = thermostat.getSetpointTemperature();
                setModeButtons(false, false);
                break;
            }
            case "comfortTemperature": {
                // comfort
                temp = thermostat.getComfortTemperature();
                setModeButtons(false, true);
                break;
            }
            case "ecoTemperature": {
                // eco
                temp = thermostat.getEcoTemperature();
                setModeButtons(true, false);
                break;
            }
        }
            if (!hasPendingRequest(deviceIdText)) {
                this.label.setText(this.thermostat.getName());
                // Marks the coming scroll as programmatic so its settling does not send the
                // temperature back to the listener.
                modeButtonClicked = true;
                int index = toIndex(temp);
                itemList.smoothScrollToPosition(index);
            }
            // Shows or hides the loading overlay from the pending state.
            showLoading(deviceIdText);
        }

        public void showLoading(String requestUrl) {
            if (hasPendingRequest(requestUrl)) {
                // show progress
                loadingContainer.setVisibility(View.VISIBLE);
            } else {
                loadingContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Activation is the buttons' selected look; passing false, false clears both.
         */
        private void setModeButtons(boolean isEcoActive, boolean isComfortActive) {
            ecoButton.setActivated(isEcoActive);
            comfortButton.setActivated(isComfortActive);
        }

         public boolean isSnapping2() {
            return snapping;
         }

        /**
         * Toggles the pressed mode button, clears the other one, reports the new mode and scrolls
         * the scale to that mode's temperature; only the eco and comfort buttons register this
         * listener.
         */
        @Override
        public void onClick(View v) {
            v.setActivated(!v.isActivated());
            float temp = 0;
            if (v.getId() == R.id.thermostat_comfort_button) {
                temp = thermostat.getComfortTemperature();
                ecoButton.setActivated(false);
                deviceActionListener.onThermostatModeSet(Long.toString(thermostat.getId()), "comfortTemperature", thermostat.getName());
            } else if (v.getId() == R.id.thermostat_eco_button) {
                temp = thermostat.getEcoTemperature();
                comfortButton.setActivated(false);
                deviceActionListener.onThermostatModeSet(Long.toString(thermostat.getId()), "ecoTemperature", thermostat.getName());
            }

            // modeButtonClicked is set after the scroll call but before any scroll event is
            // delivered, so the resulting settle sends no temperature.
            int index = toIndex(temp);
            itemList.smoothScrollToPosition(index);
            modeButtonClicked = true;

            // Marks the thermostat pending until the caller clears it and rebinds.
            addPendingRequest(deviceIdText);
            showLoading(deviceIdText);
        }

        /**
         * Converts a temperature to a scale position by counting half degrees and subtracting 5:
         * 20.0 gives 40 − 5 = 35.
         */
        private int toIndex(float temp) {
            int idx = (int)(temp / 0.5f);
            return idx - 2 - 3;
        }
    }




    /**
     * Camera specific fields
     */
    public class CameraViewHolder extends DeviceViewHolder implements View.OnClickListener  {

        private ImageView placeholderImage;
        private ImageView playIcon;
        private Button recordButton;
        private ImageView icon;
        private ImageView settingsIcon;

        /**
         * Set by bind and read by the click handler and the upgrade helpers.
         */
        private Camera camera;
        private String deviceId;
        /**
         * Infinite fading pulse on the record button, run while a recording request is pending.
         */
        private ObjectAnimator pulseAnimator;
        private ImageView humanDetectionIcon;

        private TextView nameLabel;
        private ProgressBar progressBar;
        private ViewGroup normalContainer;
        private ViewGroup upgradeContainer;
        private ImageView warningIcon;
        private TextView upgradeName;
        private TextView progressText;
        /**
         * Current firmware-upgrade timer; cancelled on rebind so a timer started for an earlier
         * camera does not keep driving this row.
         */
        SecondsCountDownTimer firmwareTimer;

        /**
         * Looks up the views and prepares the pulse animator once; bind only reconfigures them.
         */
        public CameraViewHolder(final View itemView) {
            super(itemView);


            bindViews();



            setupPulseAnimator();




        }

        private void bindViews() {
            this.nameLabel = (TextView) itemView.findViewById(R.id.dashboard_item_label);
            this.icon = (ImageView) itemView.findViewById(R.id.dashboard_item_icon);
            this.settingsIcon = (ImageView) itemView.findViewById(R.id.dashboard_item_settings);
            this.playIcon = (ImageView) itemView.findViewById(R.id.dashboard_play_stream);
            this.placeholderImage = (ImageView)itemView.findViewById(R.id.dashboard_camera_placeholder);
            this.recordButton = (Button) itemView.findViewById(R.id.dashboard_start_recording);

            this.upgradeName = (TextView) itemView.findViewById(R.id.upgrade_camera_name);
            this.warningIcon = (ImageView) itemView.findViewById(R.id.upgrade_warning_icon);
            this.progressBar = (android.widget.ProgressBar) itemView.findViewById(R.id.progress_circular);
            this.progressText = (TextView) itemView.findViewById(R.id.textview_progress_status_precent);
            this.normalContainer = (ViewGroup) itemView.findViewById(R.id.camera_container);
            this.upgradeContainer = (ViewGroup) itemView.findViewById(R.id.upgrade_container);
            this.humanDetectionIcon = (ImageView) itemView.findViewById(R.id.human_detection_icon);


        }


        /**
         * Chooses between the firmware-upgrade panel and the normal content, then sets the play
         * icon, record button and preview from the online status, the settings icon from the model
         * check, the pulse from the pending state and the detection badge from the model and
         * feature flag.
         */
        public void bind(Camera camera, Drawable icon) {
            String deviceId = "" + camera.getId();
            timber.log.Timber.d(deviceId);
            this.camera = camera;
            if (firmwareTimer != null) {
                firmwareTimer.cancel();
            }

            CameraFirmwareInformation firmwareInfo = camera.getFirmwareInformation();
            // Recomputes updateCountdown from the upgrade start time; the boolean result is not
            // used here.
            if (firmwareInfo.getUpdateStartedAt() != null) {
                isUpdateRecent(Long.valueOf(firmwareInfo.getUpdateStartedAt()));
            }

            // No update step means no upgrade in progress, so the normal content is shown and the
            // listener is told the upgrade is not finished.
            if (firmwareInfo.getUpdateStep() == null
                    || firmwareInfo.getUpdateStep().isEmpty()
                    || firmwareInfo.getUpdateStep().equals("")
                    || firmwareInfo.getUpdateStep().equals("")
                    ) {
                setUpgradeVisible(false, camera); // show normal content
            } else {
                upgradeName.setText(this.camera.getName());
                warningIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpgradeWarning(CameraViewHolder.this.camera);
                    }
                });
                // Tapping the upgrade panel asks the listener for the upgrade screen.
                upgradeContainer.setOnClickListener((v) -> {
                    onSettingsClick(v);
                });
                showUpgradeProgress(camera);
            }

            this.deviceId = "" + camera.getId();
            this.nameLabel.setText(this.camera.getName());
            this.icon.setImageDrawable(icon);
            // Only the status "online" enables play and record and loads the last snapshot; a null
            // or any other status shows the offline state.
            if (camera.getCameraStatus() != null) {
                if (camera.getCameraStatus().equals("online")) {
                    this.playIcon.setImageResource(R.drawable.ic_camera_play);
                    this.playIcon.setOnClickListener(this);
                    this.recordButton.setEnabled(true);
                    recordButton.setTextColor(androidx.core.content.ContextCompat.getColor(recordButton.getContext(), R.color.colorOrange));
                    this.recordButton.setOnClickListener(this);
                    placeholderImage.setImageDrawable(null);
                    loadSnapshot();
                } else {
                    showOfflineState();
                }
            } else {
                showOfflineState();
            }
            // INVISIBLE rather than GONE keeps the layout the same whether the icon is shown or
            // not.
            this.settingsIcon.setVisibility(isSupportedModel(this.camera) ? View.VISIBLE : View.INVISIBLE);




            // Restarts or stops the pulse from the pending state, since a recycled row may still
            // be animating for an earlier camera.
            updateRecordingState(deviceId);
            bindClickListeners(camera);


            // The badge needs both the model check and the camera's own feature flag.
            setHumanDetectionVisible(
                    isHumanDetectionSupported() && this.camera.getFeatures().isHumanDetectionEnabled());

        }

        private void onSettingsClick(View v) {
            deviceActionListener.onCameraUpgradeRequested(this.camera);
        }

        /**
         * Shows the static animation as the preview and disables play and record, grey text and
         * all.
         */
        private void showOfflineState() {
            loadStaticPreview();
            this.playIcon.setImageResource(R.drawable.ic_camera_offline);
            this.playIcon.setOnClickListener(null);
            recordButton.setEnabled(false);
            recordButton.setTextColor(androidx.core.content.ContextCompat.getColor(recordButton.getContext(), R.color.colorDisabled));
            this.recordButton.setOnClickListener(null);
        }

        private void setHumanDetectionVisible(boolean visible) {
            if (visible) {
                humanDetectionIcon.setVisibility(View.VISIBLE);
            } else {
                humanDetectionIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Compares the camera model against the literals here, ignoring case.
         */
        private boolean isHumanDetectionSupported() {
            return camera.getModelName().equalsIgnoreCase("") || camera.getModelName().equalsIgnoreCase("");
        }

        /**
         * Loads the static GIF resource into the preview with a cross-fade.
         */
        private void loadStaticPreview() {
            Context context = this.placeholderImage.getContext();
            com.bumptech.glide.Glide
                    .with(context)
                    .asGif()
                    .load(Integer.valueOf(R.drawable.tv_static_gif))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(this.placeholderImage);
        }

        /**
         * Play reacts only for an online camera; the record button and the settings icon always
         * get this holder as their listener.
         */
        private void bindClickListeners(Camera camera) {
            if (camera.getCameraStatus() != null) {
                if (camera.getCameraStatus().equals("online")) {
                    this.playIcon.setOnClickListener(this);
                } else {
                    this.playIcon.setOnClickListener(null);
                }
            } else {
                this.playIcon.setOnClickListener(null);
            }
            this.recordButton.setOnClickListener(this);
            this.settingsIcon.setOnClickListener(this);

        }

        /**
         * Converts the start time from seconds to milliseconds, takes the elapsed time truncated
         * to whole seconds, and when it is below the timeout stores the remainder in
         * updateCountdown. Example: with a timeout of 600000 ms and 120 s elapsed, updateCountdown
         * becomes 480000 and true is returned; otherwise updateCountdown keeps its last value.
         */
        private boolean isUpdateRecent(Long updateStartAt) {
            Date updateStartAtDate = new Date(updateStartAt * 1000);
            Date nowDate = new Date();
            long diff = nowDate.getTime() - updateStartAtDate.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long result = seconds * 1000;

            if (result < DeviceResources.timeoutMillis) {
                updateCountdown = DeviceResources.timeoutMillis - result;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Shows a warning dialog whose only button closes it.
         */
        public void showUpgradeWarning(Camera camera) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(itemView.getContext());
            builder.setTitle(itemView.getContext().getString(R.string.warning_dialog_title));
            builder.setMessage((CharSequence) itemView.getContext().getString(R.string.camera_upgrade_warning));
            builder.setPositiveButton((CharSequence) itemView.getContext().getString(R.string.ok), (android.content.DialogInterface.OnClickListener) (dialog, which) -> {  dismissDialog(dialog, which);});
            builder.create().show();
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Swaps the normal content for the upgrade panel and starts the countdown that drives its
         * progress.
         */
        private void showUpgradeProgress(Camera camera) {
            normalContainer.setVisibility(View.GONE);
            upgradeContainer.setVisibility(View.VISIBLE);
            startUpgradeCountdown(camera);
        }

        /**
         * Reports done to the listener and always returns the row to its normal content.
         */
        private void setUpgradeVisible(boolean done, Camera camera) {
            deviceActionListener.setUpgradeFinished(done, camera.getId());

            upgradeContainer.setVisibility(View.GONE);
            normalContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Reports the upgrade as unfinished, then starts a timer with updateCountdown that polls
         * the listener each second and updates or closes the upgrade panel.
         */
        private void startUpgradeCountdown(Camera camera) {

            deviceActionListener.setUpgradeFinished(false, camera.getId());

            (firmwareTimer = new SecondsCountDownTimer(updateCountdown) {
                @Override
                public void onSecondTick(int seconds) {

                    // The listener's step and the camera's own step are both checked on each tick.
                    String status = "";
                    status = deviceActionListener.getUpgradeStep(camera.getId());
                    String firmwareUpdateStep = camera.getFirmwareInformation().getUpdateStep();

                    // If either step check matches, the timer is stopped and the normal content is
                    // restored at once.
                    if (status.equals("") || firmwareUpdateStep.equals("")) {
                        firmwareTimer.onFinish();
                        firmwareTimer.cancel();
                        setUpgradeVisible(false, camera);
                        return;
                    }

                    if (!deviceActionListener.isUpgradeFinished(camera)) {
                        // start from the seconds already elapsed since the update began
                        long totalSecondsLong = (int) DeviceResources.timeoutMillis / 1000;
                        int totalSeconds = (int) totalSecondsLong;
                        // Whole seconds already elapsed before this timer started: the timeout's
                        // seconds minus the countdown's seconds.
                        int secondsStep = (int) DeviceResources.timeoutMillis / 1000 - (int) updateCountdown / 1000;
                        updateUpgradeProgress(CameraViewHolder.this.camera, secondsStep, totalSeconds, seconds);
                    } else {
                        // Once the listener reports the upgrade finished, ticking stops and the
                        // bar animates to 100% before the normal content returns.
                        this.cancel();
                        animateProgress(CameraViewHolder.this.camera);
                    }
                }

                // When the countdown runs out the panel is closed and the upgrade reported
                // unfinished.
                @Override
                public void onFinish() {
                    setUpgradeVisible(false, camera);
                }
            }).start();

        }

        /**
         * Animates the bar from its current value to 100 over 1250 ms; only the end callback acts,
         * reporting the upgrade done and restoring the normal content.
         */
        private void animateProgress(Camera camera) {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 100);
            anim.setDuration(1250);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setUpgradeVisible(true, camera);
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        /**
         * While the upgrade is unfinished, the percentage is seconds elapsed before the timer plus
         * the tick value, over the total, rounded up. Example: 120 + 30 over 600 gives ceil(25.0)
         * = 25%.
         */
        private void updateUpgradeProgress(Camera camera, int secondsStep, int timeOutSeconds, int seconds) {
            if (!deviceActionListener.isUpgradeFinished(camera)) {
                int progress = (int) Math.ceil(((float)(secondsStep + seconds) / timeOutSeconds) * 100);
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            } else {
                // A finish reported between ticks jumps straight back to the normal content,
                // skipping the final animation.
                setUpgradeVisible(true, camera);
            }
        }

        /**
         * True only when the model name equals one of the fixed entries, compared
         * case-sensitively.
         */
        private boolean isSupportedModel(Camera camera) {
            List<String> supportedModels = Arrays.asList("", "", "", "", "", "", "", "");
            return supportedModels.contains(camera.getModelName()) ? true : false;
        }

        /**
         * Shows the camera's stored snapshot, looked up by camera id, blurred in the placeholder.
         */
        private void loadSnapshot() {
            PictureUtils.setCurrentFrameBlured(getActivity(), placeholderImage, PictureUtils.getCameraSnapshotFileName(camera.getId()));
        }


        /**
         * The pending check keeps repeated taps from starting a second recording while the first
         * request is unanswered.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dashboard_start_recording:
                    if (!hasPendingRequest(deviceId)) {
                        deviceActionListener.onStartRecording(camera.getId());
                        addPendingRequest(deviceId);
                        updateRecordingState(deviceId);
                    }
                    break;
                // Settings and stream requests are passed straight to the listener with the bound
                // camera.
                case R.id.dashboard_item_settings:
                    deviceActionListener.onCameraSettingsRequested(this.camera);
                    break;
                case R.id.dashboard_play_stream:
                    deviceActionListener.onStreamRequested(this.camera, null);
                    break;
            }
        }

        /**
         * Pulses the record button while a request for the id is pending; otherwise cancels the
         * pulse and resets scale and opacity, since cancelling leaves the button at whatever
         * opacity it had reached.
         */
        public void updateRecordingState(String deviceId) {
            if (hasPendingRequest(deviceId)) {
                pulseAnimator.start();
            } else {
                pulseAnimator.cancel();
                this.recordButton.setScaleX(1.0f);
                this.recordButton.setScaleY(1.0f);
                this.recordButton.setAlpha(1.0f);
            }
        }

        /**
         * Fades the record button's opacity to 0.2 and back every second, repeating until
         * cancelled.
         */
        private void setupPulseAnimator() {
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(recordButton,
                    PropertyValuesHolder.ofFloat("alpha", 0.2F));
            pulseAnimator.setDuration(1000);
            pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        }

    }


    /**
     * Loading state by a device's key in the dashboard list (type prefix, "_", id); the rows keep
     * their pending requests under the id alone.
     */
    public void startLoading(String deviceKey) {
        // Without an underscore indexOf returns −1, so the whole key is used as the id.
        addPendingRequest(deviceKey.substring(deviceKey.indexOf('_') + 1));
    }

    /**
     * Same key handling as startLoading; the caller must rebind the row for its progress state to
     * disappear.
     */
    public void stopLoading(String deviceKey) {
        removePendingRequest(deviceKey.substring(deviceKey.indexOf('_') + 1));
    }

    /**
     * Adding an existing key only overwrites its value, so a device is never counted twice.
     */
    public void addPendingRequest(String requestUrl) {
        pendingRequests.put(requestUrl, "true");
    }

    /**
     * The lookup is exact and case-sensitive, unlike removal.
     */
    public boolean hasPendingRequest(String requestUrl) {
        return pendingRequests.get(requestUrl) != null && !pendingRequests.get(requestUrl).isEmpty();
    }

    /**
     * Removes every key equal to requestUrl ignoring case, through the iterator so the map can be
     * changed while it is walked; an unknown key changes nothing.
     */
    public void removePendingRequest(String requestUrl) {
        timber.log.Timber.d("removeRequestFromStack: url = " + requestUrl);


        Iterator<Map.Entry<String, String>> iter = pendingRequests.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            if(requestUrl.equalsIgnoreCase(entry.getKey())){
                iter.remove();
            }
        }
    }


}
