/*
 * Shows the devices and accessories that are working correctly, as a list with dividers. Each call
 * to showDevices builds a new MaintenanceAdapter from the given data and attaches it to the
 * RecyclerView and container inherited from BaseDeviceList. It also keeps the accessory list for
 * getAccessories. The empty and clear states go through the base class's error view.
 */
package com.lordemex.maintenance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.lordemex.devices.BaseDeviceList;
import com.lordemex.devices.DeviceStatusListener;
import com.lordemex.model.Accessory;
import com.phonegap.lordemex.R;

import java.util.List;

public class CorrectlyWorkingList extends BaseDeviceList {

    private List<Accessory> accessories;

    public CorrectlyWorkingList(Context context) {
        super(context);
    }

    public CorrectlyWorkingList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectlyWorkingList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new adapter and LinearLayoutManager are set on every call, so calling this again replaces
     * the rows shown before.
     */
    public void showDevices(boolean isOffline, GatewayDeviceDto data, List<SmartDevice> devices, List<Accessory> accessories, boolean isFreemium, DeviceStatusListener listener){
        this.accessories = accessories;

        MaintenanceAdapter adapter = new MaintenanceAdapter(data, devices, accessories, getContext(),isFreemium, listener, isOffline);

        // The count check adds the divider only once; without it, each repeated showDevices call
        // would stack one more divider on every row.
        if (list.getItemDecorationCount() == 0) {
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            list.addItemDecoration(decoration);
        }
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        list.setVisibility(View.VISIBLE);

        container.setMinimumHeight(0);
    }

    protected void showNoDevicesMessage() {
        super.showError(getContext().getString(R.string.no_correctly_wroking_devices_found));
    }

    /**
     * Only the base error view is hidden; the current adapter stays in place until the next
     * showDevices call replaces it.
     */
    public void clearDeviceList() {
        super.hideError();
    }

    public List<Accessory> getAccessories() {
        return accessories;
    }


}
