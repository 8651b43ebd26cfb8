package com.lordemex.devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.model.Accessory;
import com.lordemex.resources.DeviceResources;
import com.phonegap.lordemex.R;

import java.util.List;

/**
 * Shows each accessory's icon and location as a row. Tapping a row passes the accessory to the
 * listener.
 */
public class AccessoryAdapter extends RecyclerView.Adapter<AccessoryAdapter.AccessoryViewHolder> {

    /**
     * Held by reference, not copied. Null means no rows.
     */
    private List<Accessory> accessories;
    private AccessoryListener listener; //Receives accessory clicks

    public AccessoryAdapter(List<Accessory> accessories, AccessoryListener listener)
    {
        //Constructor for the adapter, set the accessory list and listener to the one provided
        this.accessories = accessories;
        this.listener = listener;
    }

    @Override
    public AccessoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false here, because RecyclerView adds the item view to the parent
        // itself.
        return new AccessoryViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_accessory, parent, false)
        ); //Inflate the view for the ViewHolder (the accessory list item layout)
    }

    @Override
    public void onBindViewHolder(AccessoryViewHolder holder, int position)
    {
        holder.bind(accessories.get(position)); //bind the viewHolder holder
    }

    @Override
    public int getItemCount() //return the accessory list size
    {
        // Treating null as zero means onBindViewHolder is never called while the list is null.
        return accessories == null ? 0 : accessories.size();
    }

    class AccessoryViewHolder extends RecyclerView.ViewHolder
    {
        private final int iconSize = 20;
        private ImageView icon;
        private TextView nameView;
        private ImageView settingsButton;

        AccessoryViewHolder(View itemView)
        {
            super(itemView); //Sets the RecyclerView.ViewHolder super
            icon = (ImageView) itemView.findViewById(R.id.accessory_icon);
            nameView = (TextView) itemView.findViewById(R.id.accessory_name);

            //Get the buttons from the View and assign it to the holder obj
            settingsButton = (ImageView) itemView.findViewById(R.id.devices_settings_button);
        }

        void bind(final Accessory accessory)
        {
            icon.setImageResource(DeviceResources.getDeviceIcon(accessory.getTypeId()));
            // The row label is the accessory's location, not a name.
            nameView.setText(accessory.getLocation());

            // The whole row is clickable. settingsButton gets no listener of its own.
            itemView.setOnClickListener(v -> onSettingsClicked(accessory, v));
        }


        private void onSettingsClicked(Accessory accessory, View view)
        {
            listener.onAccessoryClicked(accessory);
        }
    }
}
