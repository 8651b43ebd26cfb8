/*
 * Binds SettingsItem rows into list_item_settings views, each showing a title, a subtitle and an
 * icon chosen by type. Every bound row forwards taps to the OnSettingsItemClickListener given at
 * construction. Rows for residents and house are disabled while the stored gateway status is
 * false. It also declares a nested preference-access interface.
 */
package com.lordemex.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.QueryPreferences;
import com.phonegap.lordemex.R;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    /**
     * The caller's list object itself, not a copy; getItemCount tolerates it being null.
     */
    private List<SettingsItem> items;

    private OnSettingsItemClickListener listener;

    class SettingsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        SettingsViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.settings_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.settings_subtitle);
            this.iconView = (ImageView) itemView.findViewById(R.id.settings_icon);
        }

        /**
         * Called on every bind, including when a recycled holder moves to a different item.
         */
        void bind(final SettingsItem item) {
            this.titleView.setText(item.getTitle());
            this.subtitleView.setText(item.getSubtitle());
            this.iconView.setImageResource(this.getIconRes(item.getType()));

            // The lambda captures this bind's item, so a recycled holder reports its current type
            // rather than an older one.
            this.itemView.setOnClickListener((view) -> {
                onItemClick(item, view);
            });

            // Without a connected gateway, residents and house settings are unavailable
            this.itemView.setEnabled(true);
            // Enabled is reset to true above first because holders are reused: a row disabled as
            // RESIDENTS would otherwise stay disabled when rebound to DEVICES. A disabled view
            // does not deliver its click to the listener.
            if (!QueryPreferences.getGatewayStatus(this.itemView.getContext())) {
                switch (item.getType()) {
                    case RESIDENTS:
                        this.itemView.setEnabled(false);
                        break;
                    case HOUSE:
                        this.itemView.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        }

        private void onItemClick(final SettingsItem item, View view) {
            listener.onItemClick(item.getType());
        }

        /**
         * Maps each type to its drawable; a type with no case, such as FEEDBACK, gets 0.
         */
        private int getIconRes(SettingsType type) {
            switch (type) {
                case DEVICES:
                    return R.drawable.icon_settings_devices;
                case RESIDENTS:
                    return R.drawable.icon_settings_users;
                case CONTACTS:
                    return R.drawable.icon_settings_contacts;
                case HOUSE:
                    return R.drawable.icon_settings_house;
                case THEME:
                    return R.drawable.icon_settings_theme;
                case SMART:
                    return R.drawable.ic_notifications;
                case AUTHENTICATION:
                    return R.drawable.icon_settings_passcode;
                case LANGUAGE:
                    return R.drawable.icon_settings_language;
            }
            return 0;
        }
    }

    SettingsAdapter(List<SettingsItem> items, OnSettingsItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public interface PreferenceAccessor {
        void setStringForId(int value, String key);

        void setIntForKey(String key, int value);

        void setBooleanForKey(boolean value, String key);

        void removeStringForId(int value, String key);

        void removeIntForKey(String key, int value);

        int readIntOrDefault(String key);

        int readInt(String key);

        Long readLong(String key);

        boolean readBoolean(String key);

        void clearKey(String key);

        void clearAll(String key);

        void removeKey(String key);
    }
}
