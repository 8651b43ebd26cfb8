/*
 * Binds notification entries into list rows, and adds one trailing loading row of view type 0 when
 * hasMore is true and at least 15 items are held. Data rows show location, name, formatted date
 * and a type icon, with a bold title when the entry compares as new against the last-seen date
 * stored under the current filter's code. The list passed to the constructor is kept and changed
 * in place by the append, clear and replace methods, so the caller shares it. Tapping a data row
 * forwards the entry to the NotificationClickListener and sets the title back to the normal font.
 */
package com.lordemex.notifications.list;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.AlarmLogInformation;
import com.lordemex.api.QueryPreferences;
import com.lordemex.notifications.NotificationType;
import com.lordemex.resources.LordemexDateFormatter;
import com.phonegap.lordemex.R;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list object itself, not a copy.
     */
    private List<AlarmLogInformation> items;
    private NotificationType filter;
    private final NotificationClickListener listener;
    /**
     * Starts true; with 15 or more items it adds the footer row, and setHasMore(false) removes it.
     */
    private boolean hasMore;

    public NotificationsAdapter(List<AlarmLogInformation> items,
                                NotificationType filter,
                                NotificationClickListener listener) {
        this.items = items;
        this.filter = filter;
        this.listener = listener;
        hasMore = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int position) {
        // RecyclerView passes the view type in this argument; every type uses the same layout, and
        // the holder chooses between loading and data display at bind time.
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItem((NotificationViewHolder) holder, position);
    }

    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NotificationViewHolder(
                inflater.inflate(R.layout.list_item_notifications, parent, false));
    }

    public void bindItem(NotificationViewHolder holder, int position) {
        // The footer position equals items.size(), so items.get would be out of range there; it
        // binds an empty placeholder instead.
        AlarmLogInformation item = new AlarmLogInformation();
        if (getItemViewType(position) == 1) {
            item = items.get(position);
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        // Example: 15 items with hasMore gives 16 rows, the last being the footer; 14 items gives
        // 14 rows, with no footer even while more pages exist.
        return hasMore && items.size() >= 15 ? items.size() + 1 : items.size();
    }

    public void replaceItems(List<AlarmLogInformation> items, NotificationType filter) {
        clearItems();
        appendItems(items);
        // The filter is read later by markIfNew, when rows are bound.
        this.filter = filter;
    }

    public void appendItems(List<AlarmLogInformation> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Below 15 items getItemCount adds no footer, so every position is a data row.
        if (items.size() < 15) {
            return 1;
        }
        // Example: with 20 items and a footer, position 20 is type 0 and positions 0 to 19 are
        // type 1.
        return position >= items.size() ? 0 : 1;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Only false triggers a refresh, to drop the footer; setting true relies on the reload
        // that follows to notify.
        if (!hasMore) {
            notifyDataSetChanged();
        }
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, userView;
        private TextView dateView;
        private ImageView iconView;
        private ViewGroup rootView;
        private ViewGroup loadingBlock;

        NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.notification_title);
            dateView = itemView.findViewById(R.id.notification_date);
            iconView = itemView.findViewById(R.id.notification_icon);
            loadingBlock = itemView.findViewById(R.id.notification_loading_block);
            rootView = itemView.findViewById(R.id.notification_root_view);
            userView = itemView.findViewById(R.id.notification_user);
        }

        void bind(final AlarmLogInformation item) {
            // The holder's own view type, fixed when it was bound to this position.
            if (getItemViewType() == 0) {
                setLoadingState(true, null);
            } else {
                setLoadingState(false, item);
                // Runs before setTitleBold below, which reads the isNew value it sets.
                markIfNew(item);

                // The location line is hidden when the location is null or empty.
                if (item.getLocation() == null || item.getLocation().isEmpty()) {
                    userView.setVisibility(View.GONE);
                } else {
                    userView.setVisibility(View.VISIBLE);
                    userView.setText(item.getLocation());
                }

                applyTitleSize(item.getName());
                titleView.setText(item.getName());

                String formattedDate;
                // If the formatter throws, the raw date string is shown unchanged.
                try {
                    formattedDate = LordemexDateFormatter.formatLongDateTime(
                            itemView.getContext(), item.getDate());
                } catch (Exception e) {
                    formattedDate = item.getDate();
                }
                dateView.setText(formattedDate);
                setTitleBold(item.isNew());
                iconView.setImageResource(iconForType(item.getObjectType()));
            }

        }

        private void applyTitleSize(String title) {
            // More than three space-separated words use the small size. Example: a five-word name
            // gets text_size_small, a two-word name text_size_medium. getDimension returns pixels,
            // hence COMPLEX_UNIT_PX.
            Float unit = title.split(" ").length > 3
                    ? titleView.getContext().getResources().getDimension(R.dimen.text_size_small)
                    : titleView.getContext().getResources().getDimension(R.dimen.text_size_medium);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        }

        private void setLoadingState(boolean isLoading, AlarmLogInformation item) {
            titleView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            dateView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            iconView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            loadingBlock.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            setTitleBold(false);

            // The loading row gets no click listener, so tapping the footer does nothing; data
            // rows capture their own entry.
            rootView.setOnClickListener(isLoading ? null : v -> onItemClick(item, v));
        }

        private void onItemClick(AlarmLogInformation item, View v) {
            listener.onNotificationClick(item);
            // Clears the flag on the entry and switches the font directly, without a rebind; a
            // later bind recomputes isNew from the stored last-seen date.
            if (item.isNew()) {
                item.setNew(false);
                titleView.setTypeface(Typeface.createFromAsset(
                        titleView.getContext().getAssets(), "fonts/metaweb-normal.ttf"));
            }
        }

        private void markIfNew(AlarmLogInformation info) {
            // The preference key is the filter code as a string, so filter must be set before any
            // data row binds.
            String lastSeen = QueryPreferences.getNotificationLastSeenDate(
                    itemView.getContext(),
                    String.valueOf(filter.getCode()));
            // The entry is new when isBeforeDate reports the stored last-seen date as before the
            // entry's date.
            info.setNew(LordemexDateFormatter.isBeforeDate(lastSeen, info.getDate()));
        }

        private void setTitleBold(boolean bold) {
            // Both typefaces are loaded from assets on every call, including each bind and each
            // loading-state change.
            Typeface base = Typeface.createFromAsset(titleView.getContext().getAssets(), "fonts/metaweb-normal.ttf");
            Typeface boldy = Typeface.createFromAsset(titleView.getContext().getAssets(), "fonts/metaweb-bold.ttf");
            if (bold) {
                titleView.setTypeface(boldy);
            } else {
                titleView.setTypeface(base);
            }
        }

        private int iconForType(int type) {
            // Any code not matched below keeps this default icon.
            int resId = R.drawable.icon_notifications_default;
            switch (type) {
                case 2003:
                    resId = R.drawable.icon_notifications_alarm_on;
                    break;
                case 2004:
                    resId = R.drawable.icon_notifications_alarm_unlocked;
                    break;
                case 2011:
                    resId = R.drawable.icon_notifications_alarm_partially_on;
                    break;
                case 3037:
                    resId = R.drawable.icon_notifications_movement;
                    break;
                case 3043:
                    resId = R.drawable.ic_notifications;
                    break;
                case 3030:
                    resId = R.drawable.icon_notifications_smartplug_on;
                    break;
                case 3031:
                    resId = R.drawable.icon_notifications_smartplug_off;
                    break;
                case 4001:
                    resId = R.drawable.icon_notifications_thermostat_eco;
                    break;
                case 4002:
                    resId = R.drawable.icon_notifications_thermostat_comfort;
                    break;
                case 4003:
                    resId = R.drawable.icon_notifications_thermostat_set_point;
                    break;
            }
            return resId;
        }
    }
}
