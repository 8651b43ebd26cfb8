package com.lordemex.devices;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordemex.model.Accessory;
import com.phonegap.lordemex.R;

import java.util.List;

/**
 * View that displays a list of accessories. Includes the header and error views as well.
 */
public class AccessoryList extends BaseDeviceList
{
    /**
     * Holds the list exactly as passed in, which may be null. The activity reads it back to save
     * instance state.
     */
    private List<Accessory> accessories;

    public AccessoryList(Context context)
    {
        super(context);
    }

    public AccessoryList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AccessoryList(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a new adapter on every call. A null list shows no rows, because the adapter counts
     * null as zero items.
     */
    public void showAccessories(List<Accessory> accessories, AccessoryListener listener)
    {
        this.accessories = accessories;
        AccessoryAdapter adapter = new AccessoryAdapter(accessories, listener); //Creates the AccessoryAdapter adapter
        // The RecyclerView keeps its decorations across adapter changes. Adding the divider on
        // every call would stack several dividers.
        if (list.getItemDecorationCount() == 0)
        {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            list.addItemDecoration(itemDecoration);
        }
        list.setAdapter(adapter);//Add the adapter
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);

        // If it is attached to a ScrollView or inside a ListView, this has to be set to false to be able
        // to properly handle scrolling.
        list.setNestedScrollingEnabled(false);

        list.setVisibility(VISIBLE); //Set the list to the visible state
        container.setMinimumHeight(0); // for height animation
    }

    public List<Accessory> getAccessories()
    {
        return accessories;
    }
}
