package com.lordemex.devices;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordemex.api.Camera;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Custom View that displays a list of smart devices and a gateway. Includes the header
 * and error views as well.
 */
public class DeviceList extends BaseDeviceList {

    private Context context ;
    private GatewayDeviceDto gateway;
    private List<SmartDevice> devices;

    public DeviceList(Context context) {
        super(context);
        this.context = context ;
    }

    public DeviceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DeviceList(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the gateway and the supported devices. The empty message appears only when no device
     * is supported and there is no gateway.
     */
    public void showDevices(GatewayDeviceDto gateway, List<SmartDevice> devices, DeviceActionListener listener){//Show the devices in the DeviceList view


        // this.devices is always the list built by filterSupported, so clearing it never touches
        // the caller's list.
        if (this.devices != null && this.devices.size() > 0)//Check if the devices SmartDevice list contains devices
        {
            this.devices.clear();
        }

        // After this line this.devices is never null. Null input becomes an empty list.
        this.devices = filterSupported(devices);

        // check if the device list is empty or not

        if (this.devices.isEmpty() && gateway == null )
        {
            // showError also hides the retry button, so the empty state offers no retry.
            showEmptyMessage();
        }
        else
        {
            hideError();
        }
        this.gateway = gateway; //Store the received gateway
        DevicesAdapter adapter = new DevicesAdapter(gateway != null, gateway, this.devices, listener, context); //Creates the DevicesAdapter adapter
        // Decorations survive adapter replacement, so the divider is added only on the first call.
        if (list.getItemDecorationCount() == 0)//Add the divider only once
        {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL); //Create a DividerItemDecoration itemDecoration
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            list.addItemDecoration(itemDecoration); //Add the itemDecoration to the RecyclerView
        }

        list.setAdapter(adapter);//Add the adapter
        list.setLayoutManager(new LinearLayoutManager(getContext())); //Create/set the layout for the RecyclerView (Linear layout)
        list.setHasFixedSize(true);

        // If it is attached to a ScrollView or inside a ListView, this has to be set to false to be able
        // to properly handle scrolling.
        list.setNestedScrollingEnabled(false);

        list.setVisibility(VISIBLE); //Set the list to the visible state
        container.setMinimumHeight(0); // for height animation
    }

    /**
     * Filters out unsupported device models.
     *
     * @param devices List of devices to filter.
     * @return Filtered list of supported devices.
     */
    private List<SmartDevice> filterSupported(List<SmartDevice> devices)
    {
        List<SmartDevice> filtered = new ArrayList<>();
        // A null input list yields an empty result instead of throwing.
        if (devices != null)
        {
            for (SmartDevice device : devices)
            {
                if (isSupportedDevice(device))
                {
                    filtered.add(device);
                }
            }
        }

        return filtered;
    }

    public void showEmptyMessage()
    {
        super.showError(getContext().getString(R.string.no_devices_found));
    }

    public List<SmartDevice> getDevices()
    {
        return devices;
    }

    public GatewayDeviceDto getGateway()
    {
        return gateway;
    }

    /**
     * Checks if the given device model is supported by the app or not.
     *
     * @param device The device object to check.
     * @return TRUE if the device is supported, FALSE otherwise.
     */
    public static boolean isSupportedDevice(SmartDevice device)
    {
        // Model names are matched exactly and case-sensitively. For example, "CAM-07AI" passes,
        // but "cam-07ai" and any model not listed are filtered out.
        List<String> supportedCameras = Arrays.asList("CAM-05", "CAM-05s", "CAM-06", "CAM-06s",
                "CAM-07", "CAM-08", "CAM-07AI", "CAM-08AI");

        // Any type other than camera or smart plug is unsupported. A CAMERA device must carry
        // Camera data, or the cast below fails.
        if (device.getDeviceType().equals(DeviceType.CAMERA))
        {
            return supportedCameras.contains(((Camera) device.getData()).getModelName());
        }
        else if (device.getDeviceType().equals(DeviceType.SMARTPLUG))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
