/*
 * Binds a list of lights to rows of a RecyclerView. Each row shows the light's name, a fixed
 * subtitle and an icon whose look depends on the light's selected flag. A tap on a row is passed
 * to the listener as that light's endpoint. The adapter never changes selection itself, so the
 * listener must change the item and ask for a rebind before the icon redraws.
 */
package com.lordemex.worksWith.philips.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.PhilipsLightItem;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.util.List;

public class PhilipsLightAdapter extends RecyclerView.Adapter<PhilipsLightAdapter.LightViewHolder> {

    private List<PhilipsLightItem> lights;
    private OnLightSelectedListener listener;

    PhilipsLightAdapter(List<PhilipsLightItem> lights, OnLightSelectedListener listener) {
        this.lights = lights;
        this.listener = listener;
    }

    @Override
    public LightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_philips_hue_lights, parent, false));
    }

    @Override
    public void onBindViewHolder(LightViewHolder holder, int position) {
        holder.bind(lights.get(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the adapter can exist before any lights are
        // set.
        return CollectionUtils.isEmpty(lights) ? 0 : lights.size();
    }

    /**
     * Replaces the backing list; this method sends no change notification itself.
     */
    void updateLights(List<PhilipsLightItem> lights) {
        this.lights = lights;
    }

    class LightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        /**
         * Item last bound to this holder; holders are recycled, so the click reports this field
         * rather than whatever the row first showed.
         */
        private PhilipsLightItem light;

        LightViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.philips_light_title);
            subtitleView = (TextView) itemView.findViewById(R.id.philips_light_subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.philips_light_icon);
        }

        void bind(PhilipsLightItem light) {
            this.light = light;
            titleView.setText(this.light.getName());
            subtitleView.setText(subtitleView.getContext().getString(R.string.philips_hue_light_substring_value));

            // Both branches set the image and the background, because a recycled holder may still
            // show the other state's check icon.
            if (this.light.isSelected()) {
                iconView.setImageDrawable(iconView.getContext().getResources().getDrawable(R.drawable.ic_check_circle_blue_48dp));
                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.bg_circle_blue_border));
            } else {
                iconView.setImageDrawable(null);
                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.bg_circle_brown_border));
            }

            // The holder itself is the click listener, so setting it again on every bind points to
            // the same object and simply picks up the newly bound item.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onLightSelected(light.getEndpoint());
        }
    }
}
