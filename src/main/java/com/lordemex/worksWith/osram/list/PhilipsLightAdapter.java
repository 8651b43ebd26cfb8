/*
 * Shows a list of MozaiqDevice items as rows with a title, a subtitle and a selection icon, and
 * lets the user toggle selection on online devices. The RecyclerView callbacks hand off to
 * createHolder and bindItem, and each holder reads the device at its position from the shared
 * devices list. Tapping an online row flips that device's selected flag in place and asks the
 * adapter to rebind the row, so the list objects themselves carry the selection state. setDevices
 * only swaps the list reference and sends no change notification.
 */
package com.lordemex.worksWith.osram.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.phonegap.lordemex.R;

import java.util.List;

public class PhilipsLightAdapter extends RecyclerView.Adapter {

    private List<MozaiqDevice> devices;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders and always builds a
        // LightViewHolder.
        bindItem((LightViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    PhilipsLightAdapter(List<MozaiqDevice> devices) {
        this.devices = devices;
    }

    @NonNull
    public LightViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_philips_hue_lights, parent, false);
        return new LightViewHolder(view);
    }

    public void bindItem(LightViewHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so bindItem is never reached with a null list.
        return devices != null && !devices.isEmpty() ? devices.size() : 0;
    }

    void setDevices(List<MozaiqDevice> devices) {
        this.devices = devices;
    }

    class LightViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        LightViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.philips_light_title);
            subtitleView = (TextView) itemView.findViewById(R.id.philips_light_subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.philips_light_icon);
        }

        public void bind(final MozaiqDevice device) {
            titleView.setText(device.getTitle());
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the default
            // subtitle string.
            String label = !TextUtils.isEmpty(device.getLabel()) ?
                           device.getLabel() :
                           subtitleView.getContext().getString(R.string.osram_default_light_substring_value);
            subtitleView.setText(label);

            // Both branches set the icon and the background, because a recycled row may still show
            // the previous device's check mark.
            if (device.isSelected()) {
                iconView.setImageDrawable(iconView.getContext().getResources().getDrawable(R.drawable.ic_check_circle_blue_48dp));
                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.bg_circle_blue_border));
            } else {
                iconView.setImageDrawable(null);
                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.bg_circle_brown_border));
            }

            if (device.isOnline()) {
                // Recycled views may still carry the offline state
                itemView.setAlpha(1f);
                itemView.setEnabled(true);
                // The lambda captures the device bound now, so rebinding a recycled row replaces
                // the listener along with the device.
                itemView.setOnClickListener(v -> toggleSelection(device, v));
            } else {
                itemView.setAlpha(0.4f);
                itemView.setEnabled(false);
                itemView.setOnClickListener(null);
            }
        }

        private void toggleSelection(MozaiqDevice device, View v) {
            device.setSelected(!device.isSelected());
            // Rebinding the row redraws the icon and background from the flipped flag.
            notifyItemChanged(getAdapterPosition());
        }
    }
}
