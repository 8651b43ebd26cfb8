/*
 * Shows maintenance-required devices in the inherited list view, or an error message when there
 * are none. showDevices builds a MaintenanceRequiredAdapter from the given data and configures the
 * list. showNoDevices removes the adapter and shows the no-devices text, and hideContent hides
 * that error again.
 */
package com.lordemex.maintenance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.lordemex.devices.BaseDeviceList;
import com.lordemex.devices.DeviceStatusListener;
import com.lordemex.model.Accessory;
import com.lordemex.settings.SettingsAdapter;
import com.phonegap.lordemex.R;

import java.util.List;

public class MaintenanceRequiredList extends BaseDeviceList {

    private Context context;
    /**
     * Holds the last device list passed to showDevices; it is null until that method is first
     * called.
     */
    private List<SmartDevice> devices;

    public MaintenanceRequiredList(Context context) {
        super(context);
        this.context = context;
    }

    public MaintenanceRequiredList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MaintenanceRequiredList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showDevices(boolean showGatewayModel, GatewayDeviceDto gatewayDto, List<SmartDevice> devices,
                            List<Accessory> accessories, boolean showFreemium,
                            DeviceStatusListener statusListener,
                            SettingsAdapter.PreferenceAccessor settingsListener) {
        this.devices = devices;
        // A new adapter is built on each call, so the rows always reflect the arguments of the
        // latest call.
        MaintenanceRequiredAdapter mAdapter = new MaintenanceRequiredAdapter(gatewayDto, devices, accessories,
                        context, showFreemium, statusListener, showGatewayModel, settingsListener);
        // The divider is added only once, so calling showDevices again does not stack extra
        // dividers between rows.
        if(list.getItemDecorationCount() == 0){
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            list.addItemDecoration(dividerItemDecoration);
        }
        list.setAdapter(mAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not take part in a scrolling parent's
        // nested scroll.
        list.setNestedScrollingEnabled(false);
        list.setVisibility(View.VISIBLE);
        container.setMinimumHeight(0);
    }

    public void showNoDevices() {
        // The adapter is removed first so earlier rows are not left visible under the error
        // message.
        list.setAdapter(null);
        super.showError(getContext().getString(R.string.no_required_maintenance_devices_found));
    }

    public void hideContent() {
        super.hideError();
    }

    public List<SmartDevice> getDevices() {
        return devices;
    }

    public RecyclerView getRecyclerView() {
        return list;
    }
}
