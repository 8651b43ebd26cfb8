/*
 * Binds a list of SmartDevice entries to dashboard rows of three kinds: smart plug, thermostat and
 * camera, chosen from each entry's device type. Rows can be reordered by dragging. Each holder
 * turns taps and scrolls into calls on the OnDeviceActionListener, and shows a busy state for
 * devices whose key is in mLoadingDevices; the caller ends that state with removeLoadingDevice and
 * a rebind. A camera row starts playback only after setStreamUrlToHolder has stored a URL for it
 * and the row is bound again. One camera holder at a time is tracked as currentVideoViewHolder, so
 * scrolling, recycling and focus loss can stop it, while thermostat rows map a horizontal list's
 * snapped position to a temperature in half-degree steps.
 */
package com.lordemex.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.DeviceTypes;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.SmartDevice;
import com.lordemex.dto.camera.BasicCameraInformation;
import com.lordemex.dto.smatplug.SmartPlug;
import com.lordemex.dto.smatplug.SmartPlugState;
import com.lordemex.dto.thermostat.Thermostat;
import com.lordemex.helper.ItemTouchHelperAdapter;
import com.lordemex.helper.ItemTouchHelperViewHolder;
import com.lordemex.helper.OnDeviceActionListener;
import com.lordemex.helper.OnStartDragListener;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.malmstein.fenster.view.FensterVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class DashBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Scale and alpha that a row animates to while it is dragged. For example, 0.95 makes it 5%
     * smaller; onItemClear returns both values to 1.
     */
    public static final float DRAG_SHADOW_SCALE = 0.95f;
    public static final float DRAG_SHADOW_ALPHA = 0.5f;
    private static final String TAG = "DashBoardAdapter";
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding. Any
     * other device type maps to -1 and falls back to the smart plug layout.
     */
    private final int DEVICE_SMART_PLUG = 0;
    private final int DEVICE_THERMOSTAT = 1;
    private final int DEVICE_CAMERA = 2;
    private final OnStartDragListener mDragStartListener;
    /**
     * The backing list is shared with the caller. The constructor and setDevices keep the passed
     * reference rather than a copy, and onItemMove swaps entries in it directly.
     */
    private List<SmartDevice> mDevices = new ArrayList<>();
    /**
     * Both paddings are set to 16 dp converted to pixels once, in the constructor.
     */
    private int paddingTopBottom;
    private int paddingLeftRight;
    private boolean mDraggable = false;
    /**
     * Held weakly so the adapter does not keep the activity alive. Binding and several holder
     * steps read it through getActivity(), so they need it to still be reachable.
     */
    WeakReference<Activity> mActivityWeakReference;
    private OnDeviceActionListener mDeviceActionListener;
    /**
     * Maps camera id to live stream URL. An empty string, written by removeUrlFromStack when a
     * stream stops, means no stream, the same as a missing key.
     */
    HashMap<String, String> mStreamUrls = new HashMap<>();
    /**
     * Keys are the holders' device ids ("sp_", "ts_" or "cam_" plus the id), each mapped to
     * "true". A key present with a non-empty value marks a request in flight and makes the row
     * show its busy state.
     */
    HashMap<String, String> mLoadingDevices = new HashMap<>();
    /**
     * The camera holder that last entered playVideo. It is cleared by stopVideo and by recycling,
     * and onScrolled forwards only to this holder.
     */
    private CameraHolder currentVideoViewHolder;


    public DashBoardAdapter(Activity activity, List<SmartDevice> devices,
                            OnStartDragListener dragStartListener,
                            OnDeviceActionListener deviceActionListener) {
        mDragStartListener = dragStartListener;
        mDeviceActionListener = deviceActionListener;
        mDevices = devices;
        paddingTopBottom = Utils.dpInPx(activity, 16);
        paddingLeftRight = Utils.dpInPx(activity, 16);
        mActivityWeakReference = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return mActivityWeakReference.get();
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    /**
     * Only stores the URL. CameraHolder.bindEntity reads mStreamUrls, so the row starts playing
     * once it is bound again, for example after the caller notifies the adapter of a change at
     * that position.
     */
    public void setStreamUrlToHolder(String camId, String url) {
        Timber.d("setStreamUrlToHolder() called with: camId = [" + camId + "], url = [" + url + "]");
        mStreamUrls.put(camId, url);
        Timber.d("bindEntity: mStreamUrls = " + mStreamUrls);
    }

    /**
     * Maps the entry's device type to a view type. An unrecognised type gives -1, which both
     * onCreateViewHolder and onBindViewHolder treat as a smart plug.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDevices.get(position).getDeviceType() == DeviceTypes.SMARTPLUG) {
            return DEVICE_SMART_PLUG;
        } else if (mDevices.get(position).getDeviceType() == DeviceTypes.THERMOSTAT) {
            return DEVICE_THERMOSTAT;
        } else if (mDevices.get(position).getDeviceType() == DeviceTypes.CAMERA) {
            return DEVICE_CAMERA;
        }
        return -1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // Each layout is inflated without attaching it to the parent, because RecyclerView
        // attaches the view itself. smartPlugView holds whichever layout is inflated, not only the
        // smart plug one.
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View smartPlugView;
        switch (viewType) {
            case DEVICE_SMART_PLUG:
                smartPlugView = inflater.
                        inflate(R.layout.list_item_dashboard_smartplug, parent, false);
                viewHolder = new SmartPlugHolder(smartPlugView);
                break;
            case DEVICE_THERMOSTAT:
                smartPlugView = inflater.
                        inflate(R.layout.list_item_dashboard_thermostat, parent, false);
                viewHolder = new ThermoStatHolder(smartPlugView);
                break;
            case DEVICE_CAMERA:
                smartPlugView = inflater.
                        inflate(R.layout.list_item_dashboard_camera, parent, false);
                viewHolder = new CameraHolder(smartPlugView);
                break;
            default:
                smartPlugView = inflater.
                        inflate(R.layout.list_item_dashboard_smartplug, parent, false);
                viewHolder = new SmartPlugHolder(smartPlugView);
                break;
        }

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        switch (holder.getItemViewType()) {
            // Each entry's getData() is cast to the class matching its view type, so the data must
            // be of that class or the cast fails. Every holder re-reads mLoadingDevices in
            // bindEntity, so rebinding is how a finished request clears the busy state.
            case DEVICE_SMART_PLUG:
                SmartPlug smartPlug = (SmartPlug) mDevices.get(position).getData();
                ((SmartPlugHolder) holder).bindEntity(smartPlug, getActivity().getResources().getDrawable(R.drawable.icon_smartplug));
                break;
            case DEVICE_THERMOSTAT:
                Thermostat thermoStat = (Thermostat) mDevices.get(position).getData();
                ((ThermoStatHolder) holder).bindEntity(thermoStat, getActivity().getResources().getDrawable(R.drawable.ic_radiator_home));
                break;
            case DEVICE_CAMERA:
                Timber.d("onBindViewHolder: ");
                BasicCameraInformation camera = (BasicCameraInformation) mDevices.get(position).getData();
                ((CameraHolder) holder).bindEntity(camera, getActivity().getResources().getDrawable(R.drawable.icon_camera));
                break;
            default:
                smartPlug = (SmartPlug) mDevices.get(position).getData();
                ((SmartPlugHolder) holder).bindEntity(smartPlug, getActivity().getResources().getDrawable(R.drawable.icon_smartplug));
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only camera rows are cleaned up here; other view types do nothing. If the recycled row
        // is the one playing, stopVideo saves a snapshot, resets its views, notifies the listener
        // and blanks its stored URL. stopPlayback is then called on every recycled camera row.
        switch (holder.getItemViewType()) {
            case DEVICE_CAMERA:
                Timber.d("onViewRecycled: DEVICE_CAMERA");
                if (holder == currentVideoViewHolder) {
                    currentVideoViewHolder = null;
                    ((CameraHolder) holder).stopVideo();
                }
                ((CameraHolder) holder).mFensterPlayer.stopPlayback();
                super.onViewRecycled(holder);
                break;
        }
    }

    /**
     * Forwards a scroll of the dashboard list to the playing camera row. That row stops itself
     * once its visible play button or progress bar is off screen.
     */
    public void onScrolled(RecyclerView recyclerView) {
        if (currentVideoViewHolder != null) {
            currentVideoViewHolder.onScrolled(recyclerView);
        }
    }


    /**
     * Returns false, leaving the list unchanged, when there is no list or the target is one past
     * the last index. Otherwise it swaps just the two entries, for example moving from 2 to 3
     * exchanges items 2 and 3. It then announces the move to RecyclerView and tells the drag
     * listener an item moved.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if ((mDevices == null) || (toPosition == mDevices.size())) {
            return false;
        }

        Collections.swap(mDevices, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        mDragStartListener.onItemMoved();

        return true;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Replaces the list reference only. No change notification is sent here, so the caller must
     * notify the adapter for rows to update.
     */
    public void setDevices(List<SmartDevice> newData) {
        mDevices = newData;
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
     * Marks a device id as busy. The matching holder shows this on its next showLoading call,
     * which its bindEntity makes.
     */
    public void setLoadingDevice(String id) {
        mLoadingDevices.put(id, "true");
    }

    /**
     * A missing key and an empty value both mean not loading.
     */
    public boolean isDeviceLoading(String id) {
        return mLoadingDevices.get(id) != null && !mLoadingDevices.get(id).isEmpty();
    }

    /**
     * Removes every key equal to id ignoring case, so "CAM_5" also clears "cam_5". Removal goes
     * through the iterator, so the map can shrink during the walk without a
     * ConcurrentModificationException.
     */
    public void removeLoadingDevice(String id) {
        Timber.d("removeRequestFromStack: url = " + id);
        Iterator iterator = mLoadingDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, String> entry = (HashMap.Entry<String, String>) iterator
                    .next();
            String key = entry.getKey();
            if (id.equalsIgnoreCase(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Base class for all three row holders. It adds the drag feedback that
     * ItemTouchHelperViewHolder asks for.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView mIcon;

        public DeviceHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shrinks and fades the row to the drag scale and alpha over 200 ms, then tells the drag
         * listener that this holder is being dragged.
         */
        @Override
        public void onItemSelected() {
            Timber.d("onItemSelected: ");
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", DRAG_SHADOW_SCALE),
                    PropertyValuesHolder.ofFloat("scaleY", DRAG_SHADOW_SCALE),
                    PropertyValuesHolder.ofFloat("alpha", DRAG_SHADOW_ALPHA));
            scaleDown.setDuration(200);
            scaleDown.setInterpolator(new DecelerateInterpolator());
            scaleDown.start();
            mDragStartListener.onStartDrag(this);
        }

        /**
         * Animates the row back to full size and opacity over 200 ms, then tells the drag listener
         * the drag ended.
         */
        @Override
        public void onItemClear() {
            Timber.d("onItemClear: ");
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f),
                    PropertyValuesHolder.ofFloat("alpha", 1f));
            scaleDown.setDuration(200);
            scaleDown.setInterpolator(new DecelerateInterpolator());
            scaleDown.start();
            mDragStartListener.onStopDrag();
        }
    }

    /**
     * A ViewHolder that displays a SmartPlug.
     */
    public class SmartPlugHolder extends DeviceHolder {

        private TextView mLabelTextView;
        private TextView mSmartPlugName;
        private TextView mSmartPlugOnLabel;
        private TextView mSmartPlugOffLabel;
        private ImageView mDeviceIcon;
        private ImageView mSmartPlugPowerIcon;
        /**
         * Entity from the last bindEntity call. The click listeners read its state, so the holder
         * must be bound before any tap.
         */
        private SmartPlug mSmartPlug;
        private ViewGroup mSmartPlugSwitchButton;
        private Button mSmartPlugAMOff;
        private Button mSmartPlugAMOn;
        private ViewGroup mSmartPlugsAMButtonsContainer;
        private ProgressBar mSmartPlugProgress;
        private ViewGroup mSmartPlugsButtonFrame;
        /**
         * "sp_" plus the plug id; this is the key used in mLoadingDevices.
         */
        private String mDeviceId;

        public SmartPlugHolder(View v) {
            super(v);

            mLabelTextView = (TextView) v.findViewById(R.id.dashboard_item_label);
            mSmartPlugName = (TextView) v.findViewById(R.id.smart_plug_name);
            mSmartPlugOnLabel = (TextView) v.findViewById(R.id.smartplug_on_label);
            mSmartPlugOffLabel = (TextView) v.findViewById(R.id.smartplug_off_label);
            mDeviceIcon = (ImageView) v.findViewById(R.id.dashboard_item_icon);
            mSmartPlugPowerIcon = (ImageView) v.findViewById(R.id.smartplug_power_icon);
            mSmartPlugSwitchButton = (ViewGroup) v.findViewById(R.id.smartplug_switch_button);
            mSmartPlugProgress = (ProgressBar) v.findViewById(R.id.smart_plug_progress);
            mSmartPlugsAMButtonsContainer = (ViewGroup) v.findViewById(R.id.smartplug_am_buttons_container);
            mSmartPlugsButtonFrame = (ViewGroup) v.findViewById(R.id.smart_plug_button_frame);
            mSmartPlugAMOff = (Button) v.findViewById(R.id.smartplug_am_off_button);
            mSmartPlugAMOn = (Button) v.findViewById(R.id.smartplug_am_on_button);

            // The single switch toggles the bound state. The two separate buttons, shown when the
            // state is unknown, force off and on.
            mSmartPlugSwitchButton.setOnClickListener(view -> {
                switchState(mSmartPlug.getCurrentState(), !mSmartPlug.getCurrentState().isEnabled());
            });

            mSmartPlugAMOff.setOnClickListener(view -> {
                switchState(mSmartPlug.getCurrentState(), false);
            });

            mSmartPlugAMOn.setOnClickListener(view -> {
                switchState(mSmartPlug.getCurrentState(), true);
            });


        }

        /**
         * Rebuilds the whole row from sp. An UNKNOWN state gets the separate off and on buttons,
         * because there is no current value to toggle; any other state gets the single switch.
         */
        public void bindEntity(SmartPlug sp, Drawable deviceIcon) {
            mSmartPlug = sp;
            mDeviceId = "sp_" + Long.toString(sp.getId());

            mLabelTextView.setText(R.string.widget_label_smartplug);
            mSmartPlugName.setText(mSmartPlug.getName());
            mDeviceIcon.setImageDrawable(deviceIcon);
            Timber.d("bindEntity: sp.getCurrentState().isEnabled() = " + sp.getCurrentState());
            if (sp.getCurrentState().getName().equals(SmartPlugState.UNKNOWN.getName())) {
                bindDoubleButtons();
            } else {
                bindSingleButton();
            }

            // Both arguments are the same state here, because mSmartPlug was just set to sp. The
            // busy overlay is applied last, so a pending request still dims the row after the
            // rebind.
            setButtonsState(mSmartPlug.getCurrentState(), sp.getCurrentState());
            showLoading(mDeviceId);
        }

        private void bindDoubleButtons() {
            mSmartPlugsAMButtonsContainer.setVisibility(View.VISIBLE);
            mSmartPlugSwitchButton.setVisibility(View.GONE);
        }

        private void bindSingleButton() {
            mSmartPlugsAMButtonsContainer.setVisibility(View.GONE);
            mSmartPlugSwitchButton.setVisibility(View.VISIBLE);
        }

        /**
         * While the id is loading, the spinner replaces the power icon and the button frame drops
         * to 30% opacity. Otherwise both are restored.
         */
        public void showLoading(String deviceId) {
            if (isDeviceLoading(deviceId)) {
                mSmartPlugProgress.setVisibility(View.VISIBLE);
                mSmartPlugPowerIcon.setVisibility(View.INVISIBLE);
                mSmartPlugsButtonFrame.setAlpha(0.3f);
            } else {
                mSmartPlugProgress.setVisibility(View.INVISIBLE);
                mSmartPlugPowerIcon.setVisibility(View.VISIBLE);
                mSmartPlugsButtonFrame.setAlpha(1.0f);
            }
        }

        /**
         * The labels and icon are set from newState alone. Only the frame's activated flag also
         * depends on oldState: it is forced off when oldState is UNKNOWN.
         */
        private void setButtonsState(SmartPlugState oldState, SmartPlugState newState) {
            Timber.d("setButtonsState: oldState = " + oldState + " newState = " + newState);
            if (newState.isEnabled()) {
                mSmartPlugsButtonFrame.setActivated(true);
                mSmartPlugOnLabel.setSelected(true);
                mSmartPlugOffLabel.setSelected(false);
                mSmartPlugPowerIcon.setImageResource(R.drawable.icon_smartplug_switch_on);
            } else {
                mSmartPlugsButtonFrame.setActivated(false);
                mSmartPlugOnLabel.setSelected(false);
                mSmartPlugOffLabel.setSelected(true);
                mSmartPlugPowerIcon.setImageResource(R.drawable.icon_smartplug_switch_off);
            }
            if (oldState.equals(SmartPlugState.UNKNOWN)) {
                mSmartPlugsButtonFrame.setActivated(false);
            }
        }

        /**
         * Marks the plug busy and dims the row before passing the request to the listener, then
         * shows newState at once instead of waiting for a reply. mSmartPlug is not changed, so
         * oldState stays the bound value until the row is bound with fresh data. The busy state
         * lasts until "sp_" plus the id is cleared and the row is bound again.
         */
        private void switchState(SmartPlugState oldState, boolean isChecked) {
            SmartPlugState newState = isChecked ? SmartPlugState.ON : SmartPlugState.OFF;
            // The listener gets the bare id, while the loading key carries the "sp_" prefix.
            String id = Long.toString(mSmartPlug.getId());
            setLoadingDevice(mDeviceId);
            showLoading(mDeviceId);
            mDeviceActionListener.onSmartPlugSwitch(id, oldState, newState, mSmartPlug.getName());

            setButtonsState(oldState, newState);
        }

    }

    /**
     * A ViewHolder that displays a ThermoStat.
     */
    public class ThermoStatHolder extends DeviceHolder implements View.OnClickListener {

        /**
         * Item count passed to the inner ExtraItemsAdapter.
         */
        private static final int NUM_ITEMS = 51;
        private RecyclerView mTemperatureRecyclerView;
        private TextView mCurrentValue;
        private TextView mTextView;
        private ImageView mDeviceIcon;
        private int mLastPosition;
        /**
         * Running sum of the horizontal dx values from the inner list's onScrolled, which is the
         * scroll offset since this holder was created. getExpectedPosition and
         * scrollListToPosition both measure from it.
         */
        private float allPixels;
        private float padding;
        private float itemWidth;
        private float firstItemWidth;
        /**
         * True while the list is moving toward a snap point started by calculatePositionAndScroll.
         * It tells the idle handler whether this stop ends a snap or a free scroll.
         */
        private boolean mSnapping;
        private Thermostat mThermoStat;
        private Button mEcoButton;
        private Button mComfortButton;
        /**
         * Temperature computed from the current position on every scroll step. It is sent to the
         * listener when a snap ends.
         */
        private float mCurrentValueFloat;
        private ViewGroup mThermostatLoading;
        private ViewGroup mThermostatBody;
        private boolean mLoading;
        private String mDeviceId;
        /**
         * Set before scrolls the code starts itself (from binding or a mode button), so the snap
         * that follows does not report a temperature. It is cleared at the next snap end or user
         * drag.
         */
        private boolean mModeButtonClicked;
        /**
         * Subtracted in getScrollToPosition, together with a further 2.
         */
        private static final int MIN_POSITION = 3;


        public ThermoStatHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.dashboard_item_label);
            mCurrentValue = (TextView) v.findViewById(R.id.thermostat_current_value);
            mDeviceIcon = (ImageView) v.findViewById(R.id.dashboard_item_icon);
            mThermostatBody = (ViewGroup) v.findViewById(R.id.thermostat_body_container);
            mThermostatLoading = (ViewGroup) v.findViewById(R.id.thermostat_loading_container);
            mEcoButton = (Button) v.findViewById(R.id.thermostat_eco_button);
            mEcoButton.setOnClickListener(this);
            mComfortButton = (Button) v.findViewById(R.id.thermostat_comfort_button);
            mComfortButton.setOnClickListener(this);
            // Shows position 0's value until the first scroll step replaces it.
            mCurrentValue.setText("4.0" + "\u00B0");

            itemWidth = getActivity().getResources().getDimension(R.dimen.item_width);
            // The padding is half of 580 minus one item width. Together with firstItemWidth, it
            // converts between pixel offset and item position in getExpectedPosition and
            // scrollListToPosition.
            padding = (580f - itemWidth) / 2;
            firstItemWidth = getActivity().getResources().getDimension(R.dimen.padding_item_width);
            allPixels = 0;

            mTemperatureRecyclerView = (RecyclerView) v.findViewById(R.id.item_list);
            LinearLayoutManager llm = new NpaLinearLayoutManager(getActivity(), true);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTemperatureRecyclerView.setLayoutManager(llm);
            // A user drag cancels any snap and clears the mode highlight. An idle stop that was
            // not a snap starts one. The idle stop that ends a snap reports the temperature,
            // unless the scroll came from a mode button or from binding.
            mTemperatureRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Locks on this listener object for the whole state update.
                    synchronized (this) {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            Timber.d("onScrollStateChanged: SCROLL_STATE_DRAGGING");
                            mDragStartListener.onStartScrolling();
                            mSnapping = false;
                            // A drag means a manual temperature, so neither mode button stays
                            // highlighted, and the listener is told the thermostat is being
                            // adjusted.
                            activateModeButtons(false, false);
                            mDeviceActionListener.onThermostatSeeking(Long.toString(mThermoStat.getId()));
                            mModeButtonClicked = false;
                        }
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Timber.d("onScrollStateChanged: SCROLL_STATE_IDLE");
                            if (isSnapping()) {
                                Timber.d("onScrollStateChanged: isSnapping()");
                                mSnapping = false;
                                mDragStartListener.onStopScrolling();
                                if (mThermoStat != null && !mModeButtonClicked) {
                                    mDeviceActionListener.onThermostatTemperatureSet(Long.toString(mThermoStat.getId()), mCurrentValueFloat, mThermoStat.getName());
                                }
                                if (mModeButtonClicked) {
                                    Timber.d("onScrollStateChanged: mModeButtonClicked was clicked");
                                    mModeButtonClicked = false;
                                }
                            } else {
                                Timber.d("onScrollStateChanged: NOT Snapping()");
                                // A free scroll came to rest between items. This starts the smooth
                                // scroll to the nearest position and sets mSnapping, so the next
                                // idle stop counts as the end of the snap.
                                calculatePositionAndScroll(recyclerView);
                            }
                        }
                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            Timber.d("onScrollStateChanged: SCROLL_STATE_SETTLING");
                            mDragStartListener.onStartScrolling();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dx is added as it arrives, so the offset stays correct only if every scroll
                    // of the inner list passes through here.
                    allPixels += dx;
                    setCurrentValue(recyclerView);
                }
            });

            mTemperatureRecyclerView.setAdapter(new ExtraItemsAdapter(NUM_ITEMS));

        }

        private void calculatePositionAndScroll(RecyclerView recyclerView) {
            int expectedPosition = getExpectedPosition(recyclerView);
            mSnapping = true;
            scrollListToPosition(recyclerView, expectedPosition);
        }

        /**
         * Maps position p to 4 + 0.5 × p degrees; for example, position 10 gives 9.0°, and
         * position 0 gives the 4.0° minimum.
         */
        private void setCurrentValue(RecyclerView recyclerView) {
            int expectedPosition = getExpectedPosition(recyclerView);
            if (expectedPosition >= 0) {
                mCurrentValueFloat = 4 + expectedPosition * 0.5f;
                mCurrentValue.setText(mCurrentValueFloat + "" + "\u00B0");
            }
        }

        /**
         * Inverse of getExpectedPosition: position p sits exactly at offset p × itemWidth +
         * firstItemWidth − padding. With itemWidth 60, firstItemWidth 300 and so padding 260,
         * position 10 sits at 640. From allPixels 655 the list scrolls by −15; when it is already
         * at 640, no scroll is issued.
         */
        private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition) {
            float targetScrollPos = expectedPosition * itemWidth + firstItemWidth - padding;
            float missingPx = targetScrollPos - allPixels;
            if (missingPx != 0) {
                recyclerView.smoothScrollBy((int) missingPx, 0);
            }
        }

        /**
         * Rounds the offset to the nearest item. With the numbers above, allPixels 655 gives (655
         * + 260 − 300) / 60 = 10.25, so position 10. A negative result clamps to 0, and a result
         * at or beyond the inner adapter's count minus 4 is lowered by one step only.
         */
        private int getExpectedPosition(RecyclerView recyclerView) {
            float targetPos = (allPixels + padding - firstItemWidth) / itemWidth;
            int expectedPosition = Math.round(targetPos);
            if (expectedPosition < 0) {
                expectedPosition = 0;
            } else if (expectedPosition >= recyclerView.getAdapter().getItemCount() - 4) {
                expectedPosition--;
            }
            return expectedPosition;
        }

        /**
         * Scrolls the dial to the temperature of the thermostat's mode and lights the matching
         * mode button. An unlisted mode keeps 4.0 and leaves the buttons as they were. While a
         * request for this thermostat is pending, the name update and scroll are skipped so the
         * dial keeps the user's choice, but the loading overlay is still applied.
         */
        public void bindEntity(Thermostat thermoStat, Drawable deviceIcon) {
            mThermoStat = thermoStat;
            mDeviceIcon.setImageDrawable(deviceIcon);
            mDeviceId = "ts_" + Long.toString(mThermoStat.getId());
            float targetTemp = 4.0f;
            int scrollToPosition = 0;
            switch (thermoStat.getMode()) {
                case "comfortTemperature":
                    targetTemp = thermoStat.getComfortTemperature();
                    activateModeButtons(false, true);
                    break;
                case "setpointTemperature":
                    targetTemp = thermoStat.getSetpointTemperature();
                    activateModeButtons(false, false);
                    break;
                case "ecoTemperature":
                    targetTemp = thermoStat.getEcoTemperature();
                    activateModeButtons(true, false);
                    break;
            }

            if (!isDeviceLoading(mDeviceId)) {
                mTextView.setText(mThermoStat.getName());
                // Set before the scroll, so its closing snap does not send the temperature back as
                // a new set-point.
                mModeButtonClicked = true;
                scrollToPosition = getScrollToPosition(targetTemp);
                mTemperatureRecyclerView.smoothScrollToPosition(scrollToPosition);
            }
            showLoading(mDeviceId);
        }

        /**
         * The overlay is shown only while the "ts_" key for this thermostat is loading.
         */
        public void showLoading(String deviceId) {
            if (isDeviceLoading(deviceId)) {
                mThermostatLoading.setVisibility(View.VISIBLE);
            } else {
                mThermostatLoading.setVisibility(View.GONE);
            }
        }

        private void activateModeButtons(boolean eco, boolean comfort) {
            mEcoButton.setActivated(eco);
            mComfortButton.setActivated(comfort);
        }

        public boolean isSnapping() {
            return mSnapping;
        }

        /**
         * Only the eco and comfort buttons use this listener. The tapped button flips its
         * highlight and the other is switched off, and the mode goes to the listener. The dial
         * then scrolls to that mode's stored temperature, with mModeButtonClicked set so its snap
         * sends no separate temperature.
         */
        @Override
        public void onClick(View view) {
            view.setActivated(!view.isActivated());
            float targetTemp = 0f;
            int scrollToPosition;
            if (view.getId() == R.id.thermostat_comfort_button) {
                targetTemp = mThermoStat.getComfortTemperature();
                mEcoButton.setActivated(false);
                mDeviceActionListener.onThermostatModeSet(Long.toString(mThermoStat.getId()), "comfortTemperature", mThermoStat.getName());
            } else if (view.getId() == R.id.thermostat_eco_button) {
                targetTemp = mThermoStat.getEcoTemperature();
                mComfortButton.setActivated(false);
                mDeviceActionListener.onThermostatModeSet(Long.toString(mThermoStat.getId()), "ecoTemperature", mThermoStat.getName());
            }
            scrollToPosition = getScrollToPosition(targetTemp);
            mTemperatureRecyclerView.smoothScrollToPosition(scrollToPosition);
            mModeButtonClicked = true;
            setLoadingDevice(mDeviceId);
            showLoading(mDeviceId);
        }

        /**
         * Converts a temperature to a list position as the number of halves minus 5; for example,
         * 20.0° gives 40 − 2 − 3 = 35. The result goes to smoothScrollToPosition, which only
         * brings that item into view; the snap that follows picks the final value.
         */
        private int getScrollToPosition(float targetTemp) {
            return (int) (targetTemp / 0.5f) - 2 - MIN_POSITION;
        }
    }

    /**
     * A ViewHolder that displays a camera.
     */
    public class CameraHolder extends DeviceHolder implements View.OnClickListener {

        private TextView mLabelTextView;
        private ImageView mDeviceIcon;
        private Button mStartRecording;
        private ImageView mSettingsIcon;
        private BasicCameraInformation mCamera;
        private ImageView mReplayButton;
        private View mVideoOnclickPlaceholder;
        private ViewGroup mVideoErrorBlock;
        private TextView mErrorText;
        private TextView mProgressCounterText;
        private String mDeviceId;
        private ImageView mPlayButton;
        private ImageView mTakePictureButton;
        private ImageView mPauseButton;
        private ViewGroup mControlsPanel;
        private ProgressBar mVideoProgress;
        private View mTakePictureOverlay;
        private FensterVideoView mFensterPlayer;
        private ImageView mVideoPlaceholder;
        /**
         * Pulsing alpha on the record button while a recording request is pending. It is built
         * once, in the constructor.
         */
        private ObjectAnimator mRecordingAnimation;

        /**
         * URL of the stream being shown; it is empty while the placeholder is up.
         */
        private String mVideoUrl;
        /**
         * Count of retryable player errors since the last bind.
         */
        private int mcameraErrors;
        /**
         * Retries allowed before giving up. The seventh counted error, the first above 6, shows
         * the error block instead of retrying.
         */
        private static final int ATTEMPTS_LIMIT = 6;
        public static final String CAMERA_ONLINE = "online";
        /**
         * Low 32 bits of the time of the latest showControls call. A pending hide runs only if
         * this still matches its own timestamp.
         */
        private int mControlsShownAt;
        /**
         * Set by pause and fullscreen, so delayed playVideo calls and player callbacks stop
         * instead of playing. Play and replay clear it.
         */
        private boolean mTerminated = false;
        private ImageView mFullscreenButton;

        public CameraHolder(View v) {
            super(v);

            mLabelTextView = (TextView) v.findViewById(R.id.dashboard_item_label);
            mProgressCounterText = (TextView) v.findViewById(R.id.dashboard_camera_progress_counter);
            mErrorText = (TextView) v.findViewById(R.id.dashboard_video_error_text);
            mDeviceIcon = (ImageView) v.findViewById(R.id.dashboard_item_icon);
            mSettingsIcon = (ImageView) v.findViewById(R.id.dashboard_item_settings);
            mPlayButton = (ImageView) v.findViewById(R.id.dashboard_play_stream);
            mReplayButton = (ImageView) v.findViewById(R.id.dashboard_replay_stream);
            mPauseButton = (ImageView) v.findViewById(R.id.dashboard_pause_stream);
            mVideoPlaceholder = (ImageView) v.findViewById(R.id.dashboard_camera_placeholder);
            mTakePictureButton = (ImageView) v.findViewById(R.id.dashboard_camera_take_picture);
            mVideoProgress = (ProgressBar) v.findViewById(R.id.dashboard_video_progressbar);
            mVideoOnclickPlaceholder = v.findViewById(R.id.dashboard_video_onclick);
            mTakePictureOverlay = v.findViewById(R.id.take_picture_overlay);
            mVideoErrorBlock = (ViewGroup) v.findViewById(R.id.dashboard_video_error_block);
            mStartRecording = (Button) v.findViewById(R.id.dashboard_start_recording);
            mFensterPlayer = (FensterVideoView) v.findViewById(R.id.play_video_texture);
            mControlsPanel = (ViewGroup) v.findViewById(R.id.dashboard_controls_container);
            mFullscreenButton = (ImageView) v.findViewById(R.id.dashboard_fullscreen_button);

            // The animator must exist before showLoading runs in bindEntity.
            setupRecordingAnimation();
        }

        public String getVideoUrl() {
            return mVideoUrl;
        }

        public void setVideoUrl(String url) {
            mVideoUrl = url;
        }

        /**
         * Grabs the frame only while the player is playing and a bitmap is available; otherwise it
         * does nothing. With shareVideo true, the frame is flashed, saved to the gallery and
         * confirmed with a toast. Otherwise it is written under the camera's snapshot file name,
         * the same name setThumbnail loads the placeholder from.
         */
        private void saveCurrentFrame(boolean shareVideo) {
            Timber.d("saveCurrentFrame: ");
            if (!mFensterPlayer.isPlaying()) {
                Timber.d("saveCurrentFrame: !mFensterPlayer.isPlaying(). Exit.");
                return;
            }
            Bitmap currentFrameBitmap = mFensterPlayer.getBitmap();
            if (currentFrameBitmap == null) {
                Timber.d("saveCurrentFrame: currentFrameBitmap == null");
                return;
            }

            if (shareVideo) {
                animateTakePicture();
                PictureUtils.saveBitmapToGallery(getActivity(), currentFrameBitmap);
                Toast.makeText(getActivity(), R.string.screenshot_taken_toast, Toast.LENGTH_SHORT).show();
            } else {
                PictureUtils.saveCurrentFrame(getActivity(), currentFrameBitmap, PictureUtils.getCameraSnapshotFileName(mCamera.getId()));
            }
        }

        /**
         * Flash effect: the overlay jumps to full opacity, then fades to 0 over one second.
         */
        private void animateTakePicture() {
            mTakePictureOverlay.setAlpha(1.0f);
            ObjectAnimator flashingAnimation = ObjectAnimator.ofPropertyValuesHolder(mTakePictureOverlay,
                    PropertyValuesHolder.ofFloat("alpha", 0f));
            flashingAnimation.setDuration(1000);
            flashingAnimation.setInterpolator(new DecelerateInterpolator());
            flashingAnimation.start();
        }

        /**
         * Resets the row for this camera: only an online camera gets a working play button, the
         * error count restarts at 0, and the placeholder image is cleared. A stored non-empty
         * stream URL then starts the player; otherwise the blurred snapshot placeholder is shown.
         * mTerminated is not reset here; only the play and replay buttons clear it.
         */
        public void bindEntity(BasicCameraInformation camera, Drawable deviceIcon) {
            Timber.d("bindEntity: cam = " + camera.getId());
            mCamera = camera;
            mDeviceId = "cam_" + mCamera.getId();
            mLabelTextView.setText(mCamera.getName());
            mDeviceIcon.setImageDrawable(deviceIcon);
            if (mCamera.getCameraStatus().equals(CAMERA_ONLINE)) {
                mPlayButton.setImageResource(R.drawable.ic_camera_play);
                mPlayButton.setOnClickListener(this);
            } else {
                mPlayButton.setImageResource(R.drawable.ic_camera_offline);
                mPlayButton.setOnClickListener(null);
            }
            mReplayButton.setOnClickListener(this);
            mTakePictureButton.setOnClickListener(this);
            mVideoOnclickPlaceholder.setOnClickListener(this);
            mStartRecording.setOnClickListener(this);
            mPauseButton.setOnClickListener(this);
            mFullscreenButton.setOnClickListener(this);
            mVideoPlaceholder.setImageDrawable(null);
            mcameraErrors = 0;

            // The settings icon is hidden with INVISIBLE rather than GONE, so it keeps its space
            // in the layout.
            int settingsIconVisibility = shouldShowSettings(mCamera) ? View.VISIBLE : View.INVISIBLE;
            mSettingsIcon.setVisibility(settingsIconVisibility);
            mSettingsIcon.setOnClickListener(this);

            String url = getStreamUrlFromStack(mCamera);
            if (url.isEmpty()) {
                Timber.d("bindEntity: mStreamUrls is empty.");
                showVideoPlaceholder();
            } else {
                Timber.d("bindEntity: found stream URL! = " + mStreamUrls.get(camera.getId()));
                showVideoPlayer(url);
            }
            showLoading(mDeviceId);
        }

        /**
         * True only for the single model name listed.
         */
        private boolean shouldShowSettings(BasicCameraInformation camera) {
            switch (camera.getModelName()) {
                case "CAM-06":
                    return true;
            }
            return false;
        }

        /**
         * No stream: the URL is blanked, the play button is shown, controls and progress are
         * hidden, and the last saved snapshot is shown blurred.
         */
        private void showVideoPlaceholder() {
            setVideoUrl("");
            mPlayButton.setVisibility(View.VISIBLE);
            hideControls();
            mVideoProgress.setVisibility(View.GONE);
            setThumbnail();
        }

        /**
         * Stream known: shows a black placeholder and the progress bar, and installs the error
         * handler. It then calls playVideo after 2 seconds, unless the row was terminated in the
         * meantime.
         */
        private void showVideoPlayer(String url) {
            setVideoUrl(url);
            mPlayButton.setVisibility(View.INVISIBLE);
            hideControls();
            mVideoProgress.setVisibility(View.VISIBLE);

            setBlackPlaceholder();
            mFensterPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Timber.d("mFensterPlayer onError() called with: mMediaPlayer = [" + mediaPlayer + "], mI = [" + i + "], mI1 = [" + i1 + "]");
                    String errorMessage = "Error " + i + ": ";
                    if (i == MediaPlayer.MEDIA_ERROR_IO) {
                        errorMessage += "File or network related operation errors.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        errorMessage += "Bitstream is not conforming to the related coding standard or file spec.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        errorMessage += "Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        errorMessage += "Some operation takes too long to complete, usually more than 3-5 seconds.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        errorMessage += "Unspecified media player error.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                        errorMessage += "The media framework does not support the Bitstream.";
                    } else if (i == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        errorMessage += "The video is streamed and its container is not valid for progressive playback.";
                    }

                    // Only server-died and unknown errors are retried. Each one is counted, stops
                    // a prepared player and schedules playVideo 2 seconds later; other errors are
                    // only logged. Returning true marks the error as handled, so MediaPlayer does
                    // not also call its completion listener.
                    if(i == MediaPlayer.MEDIA_ERROR_SERVER_DIED || i == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        mcameraErrors++;
                        Timber.d("onError: attempt " + mcameraErrors);
                        // With ATTEMPTS_LIMIT 6, errors 1 to 6 each retry, and the seventh stops
                        // the video and shows the error text with the replay button.
                        if (mcameraErrors > ATTEMPTS_LIMIT) {
                            Timber.d("onError: Maximum attempts limit reached. Show the error message.");
                            stopVideo();
                            mErrorText.setText(R.string.camera_live_stream_error);
                            mPlayButton.setVisibility(View.INVISIBLE);
                            mVideoErrorBlock.setVisibility(View.VISIBLE);
                            mReplayButton.setVisibility(View.VISIBLE);
                            return true;
                        }
                        if(mFensterPlayer.isPrepared()){
                            mFensterPlayer.stopPlayback();
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isTerminated()) {
                                    Timber.d("run: START PLAYING");
                                    playVideo();
                                }
                            }
                        }, 2000);
                    }

                    Timber.d("onError: errorMsg = " + errorMessage);
                    return true;


                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isTerminated()) {
                        Timber.d("run: START PLAYING");
                        playVideo();
                    }
                }
            }, 2000);
        }

        /**
         * Turns adjustViewBounds off for the black drawable; setThumbnail turns it back on for the
         * snapshot.
         */
        private void setBlackPlaceholder() {
            mVideoPlaceholder.setAdjustViewBounds(false);
            mVideoPlaceholder.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_black));
        }

        /**
         * Returns "" for a camera with no entry or an empty entry, so callers need to test only
         * isEmpty().
         */
        private String getStreamUrlFromStack(BasicCameraInformation camera) {
            if (mStreamUrls.get(camera.getId()) == null || mStreamUrls.get(camera.getId()).isEmpty()) {
                Timber.d("bindEntity: mStreamUrls is empty.");
                return "";
            } else {
                return mStreamUrls.get(camera.getId());
            }
        }

        /**
         * Loads the camera's saved snapshot, as written by saveCurrentFrame(false), blurred into
         * the placeholder.
         */
        private void setThumbnail() {
            PictureUtils.setCurrentFrameBlured(getActivity(), mVideoPlaceholder, PictureUtils.getCameraSnapshotFileName(mCamera.getId()));
            mVideoPlaceholder.setAdjustViewBounds(true);
        }

        /**
         * Registers this holder as the one playing. The prepared and focus listeners are installed
         * before setVideo, so they are in place when the player reports. On prepare, the picture
         * button appears and playback starts; at each step, a terminated row stops instead.
         */
        public void playVideo() {
            Timber.d("playVideo: getVideoUrl = " + getVideoUrl());
            if (isTerminated()) {
                stopVideo();
                return;
            }
            currentVideoViewHolder = CameraHolder.this;
            mFensterPlayer.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.INVISIBLE);

            // Kept false until onPrepared, so stopVideo and the error handler call stopPlayback
            // only on a prepared player.
            mFensterPlayer.setIsPrepared(false);
            mFensterPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Timber.d("onPrepared: ");
                    if (isTerminated()) {
                        stopVideo();
                        return;
                    }
                    mTakePictureButton.setVisibility(View.VISIBLE);
                    mVideoProgress.setVisibility(View.INVISIBLE);

                    // Resizes the player to full screen width at the video's aspect ratio, using
                    // integer maths. For example, a 1280×720 video on a 1080-pixel-wide screen
                    // becomes 1080×607. The resize is applied only on KitKat and later.
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            if (isTerminated()) {
                                stopVideo();
                                return;
                            }
                            Timber.d("onVideoSizeChanged: width = " + width + " height = " + height);
                            int newX = Utils.getScreenWidth(getActivity());
                            int newY = newX * height / width;
                            Timber.d("onVideoSizeChanged: newX = " + newX + " newY = " + newY);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Utils.resizeView(mFensterPlayer, newX, newY);
                            }
                            mVideoProgress.setVisibility(View.INVISIBLE);
                            mediaPlayer.start();
                        }
                    });
                    mFensterPlayer.setIsPrepared(true);
                    Timber.d("onPrepared: Start playing");
                    mFensterPlayer.start();
                }
            });

            // Losing focus stops the video only if this row is still the playing one.
            mFensterPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b == false) {
                        if (currentVideoViewHolder == CameraHolder.this) {
                            stopVideo();
                        }
                    }
                }
            });

            mFensterPlayer.setVideo(getVideoUrl());

        }

        /**
         * Shows the controls and schedules them to hide 3 seconds after this call.
         */
        private void showControls() {
            Timber.d("showControls: ");
            mControlsPanel.setVisibility(View.VISIBLE);
            mControlsShownAt = (int) System.currentTimeMillis();
            showControlsDelayed(mControlsShownAt);
        }

        /**
         * A later showControls call overwrites mControlsShownAt, so the earlier hide sees a
         * mismatch and returns. For example, taps at t and t+1 s hide the panel at t+4 s, not at
         * t+3 s.
         */
        private void showControlsDelayed(int timestampNow) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.d("run: timestamp = " + timestampNow + " mControlsShownAt = " + mControlsShownAt);
                    if (timestampNow != mControlsShownAt) {
                        // a newer showControls call has taken over hiding the controls
                        Timber.d("run: there was another call for showControlsDelayed");
                        return;
                    }
                    Timber.d("run: there was no other showControlsDelayed, hide the controls.");
                    hideControls();
                }
            }, 3000);
        }


        private void hideControls() {
            if(mControlsPanel != null) {
                mControlsPanel.setVisibility(View.INVISIBLE);
            }
        }


        private void fadeOutControls() {
            ObjectAnimator recAnim = ObjectAnimator.ofPropertyValuesHolder(mStartRecording,
                    PropertyValuesHolder.ofFloat("alpha", 0f));
            recAnim.setDuration(1000);
            recAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            recAnim.setRepeatCount(ValueAnimator.INFINITE);
            recAnim.setRepeatMode(ValueAnimator.REVERSE);

        }

        /**
         * The frame is saved while the player is still playing, because saveCurrentFrame does
         * nothing otherwise; setThumbnail then loads that fresh snapshot. The stored URL for this
         * camera is blanked, so the next bind shows the placeholder instead of restarting the
         * stream.
         */
        public void stopVideo() {
            saveCurrentFrame(false);
            if (mFensterPlayer.isPrepared()) {
                mFensterPlayer.stopPlayback();
            }
            setThumbnail();
            mFensterPlayer.setVisibility(View.INVISIBLE);
            mTakePictureButton.setVisibility(View.INVISIBLE);
            mVideoPlaceholder.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            hideControls();
            mVideoProgress.setVisibility(View.INVISIBLE);
            mProgressCounterText.setVisibility(View.INVISIBLE);
            currentVideoViewHolder = null;
            mDeviceActionListener.onStreamStopped();
            removeUrlFromStack(mCamera.getId());
            setVideoUrl("");
        }

        /**
         * Writes "" rather than removing the key; getStreamUrlFromStack treats both the same way.
         */
        private void removeUrlFromStack(String deviceId) {
            mStreamUrls.put(deviceId, "");
        }

        /**
         * Stops the video when a visible play button or progress bar has scrolled fully out of
         * view.
         */
        public void onScrolled(RecyclerView recyclerView) {
            if (isViewNotVisible(mPlayButton, recyclerView) || isViewNotVisible(mVideoProgress, recyclerView)) {
                stopVideo();
            }
        }

        /**
         * True only for a VISIBLE view for which getLocalVisibleRect reports no part on screen; a
         * hidden view never counts.
         */
        public boolean isViewNotVisible(View view, RecyclerView recyclerView) {
            Rect boundsRect = new Rect();
            recyclerView.getHitRect(boundsRect);
            return view.getVisibility() == View.VISIBLE && !view.getLocalVisibleRect(boundsRect);
        }

        @Override
        public void onClick(View view) {
            // Each view id is checked in turn, and only one matches a given tap.
            if (view.getId() == R.id.dashboard_camera_take_picture) {
                saveCurrentFrame(true);
            }

            if (view.getId() == R.id.dashboard_video_onclick) {
                Timber.d("onClick: videoview clicked");
                if (isStreamUrlAvailable()) {
                    showControls();
                }
            }

            // Play and replay clear mTerminated and ask the listener for a stream, while the
            // progress bar spins. The player itself starts only when a URL arrives in mStreamUrls
            // and the row is bound again.
            if (view.getId() == R.id.dashboard_play_stream || view.getId() == R.id.dashboard_replay_stream) {
                setTerminated(false);
                mDeviceActionListener.onStreamStarted(getVideoUrl());
                mDeviceActionListener.onStreamRequested(mCamera);
                mVideoErrorBlock.setVisibility(View.GONE);
                mReplayButton.setVisibility(View.GONE);
                mVideoProgress.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.INVISIBLE);
                showControls();
            }

            // stopVideo runs first, and the flag set afterwards blocks any pending delayed
            // playVideo.
            if (view.getId() == R.id.dashboard_pause_stream) {
                Timber.d("onClick: Pause button");
                stopVideo();
                setTerminated(true);
            }

            if (view.getId() == R.id.dashboard_start_recording) {
                // A second tap while a recording request is pending is ignored.
                if (isDeviceLoading(mDeviceId))
                    return;
                mDeviceActionListener.onStartRecording(mCamera.getId());
                setLoadingDevice(mDeviceId);
                showLoading(mDeviceId);
            }

            if (view.getId() == R.id.dashboard_fullscreen_button) {
                Timber.d("onClick: Fullscreen button");
                // The URL is passed on before stopVideo runs, because stopVideo clears it.
                mDeviceActionListener.onFullscreenRequested(getVideoUrl());
                stopVideo();
                setTerminated(true);
            }

            if (view.getId() == R.id.dashboard_item_settings) {
                mDeviceActionListener.onCameraSettingsRequested(mCamera);
            }

        }

        /**
         * cancel() leaves the button at whatever alpha it had reached, so scale and alpha are
         * reset by hand.
         */
        public void showLoading(String deviceId) {
            if (isDeviceLoading(deviceId)) {
                mRecordingAnimation.start();
            } else {
                mRecordingAnimation.cancel();
                mStartRecording.setScaleX(1f);
                mStartRecording.setScaleY(1f);
                mStartRecording.setAlpha(1f);
            }
        }


        /**
         * Fades the record button to 20% opacity and back, one second each way, until cancelled.
         */
        private void setupRecordingAnimation() {
            mRecordingAnimation = ObjectAnimator.ofPropertyValuesHolder(mStartRecording,
                    PropertyValuesHolder.ofFloat("alpha", 0.2f));
            mRecordingAnimation.setDuration(1000);
            mRecordingAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mRecordingAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mRecordingAnimation.setRepeatMode(ValueAnimator.REVERSE);
        }

        public boolean isTerminated() {
            return mTerminated;
        }

        public void setTerminated(boolean terminated) {
            mTerminated = terminated;
        }

        /**
         * True when a non-empty URL is set; a tap on the video area shows the controls only then.
         */
        public boolean isStreamUrlAvailable() {
            return getVideoUrl() != null && !getVideoUrl().isEmpty();
        }
    }
}
