/*
 * Binds a list of NoticeDetails to rows that each show a name and a time of day. NoticeDetailsList
 * creates it, and the RecyclerView then drives onCreateViewHolder, onBindViewHolder and
 * getItemCount.
 */
package com.lordemex.notifications.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.NoticeDetails;
import com.lordemex.resources.LordemexDateFormatter;
import com.phonegap.lordemex.R;

import java.util.List;

public class NoticeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as given and may be null, which getItemCount reports as zero rows.
     */
    private List<NoticeDetails> notices;

    public NoticeDetailsAdapter(List<NoticeDetails> notices) {
        this.notices = notices;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventHolder(parent, viewType);
    }

    public EventViewHolder createEventHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View notificationDetailsView = layoutInflater.
                inflate(R.layout.list_item_notification_details_event, parent, false);
        return new EventViewHolder(notificationDetailsView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EventViewHolder instances.
        bindEventHolder((EventViewHolder) holder, position);
    }

    public void bindEventHolder(EventViewHolder holderEvent, int position) {
        NoticeDetails current = notices.get(position);
        holderEvent.bind(current);
    }

    @Override
    public int getItemCount() {
        if (notices != null) {
            return notices.size();
        }
        return 0;
    }

    /**
     * Looks up both text views once per inflated row, so rebinding a recycled row only sets text.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView dateView;

        EventViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.notification_details_events_name);
            dateView = (TextView) itemView.findViewById(R.id.notification_details_events_date);
        }

        void bind(NoticeDetails details) {
            nameView.setText(details.getName());
            dateView.setText(LordemexDateFormatter.formatTimeOfDay(details.getDate()));
        }
    }
}
