/*
 * Turns a list of WorksWithInfo into rows that show a logo, a name, a subtitle and a connected
 * label. Rows react to taps only in edit mode. The connected label appears only for connected
 * partners, and tapping it reports a delete request to the PartnerActionListener. The adapter
 * keeps the caller's list reference, so changes made to those objects show up once the caller
 * notifies a change.
 */
package com.lordemex.worksWith.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.worksWith.WorksWithInfo;
import com.phonegap.lordemex.R;

import java.util.List;

public class PartnerAdapter extends RecyclerView.Adapter {

    private List<WorksWithInfo> partners;
    private PartnerActionListener listener;
    /**
     * This starts false, and setEditMode does not redraw, so a caller must rebind or notify after
     * changing it.
     */
    private boolean editMode;


    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a PartnerViewHolder.
        bindPartner((PartnerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class PartnerViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleText;
        private TextView subtitleText;
        private TextView connectedLabel;

        PartnerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.works_with_icon);
            titleText = itemView.findViewById(R.id.works_with_title);
            subtitleText = itemView.findViewById(R.id.works_with_subtitle);
            connectedLabel = itemView.findViewById(R.id.works_with_connected_label);
        }

        public void bind(WorksWithInfo partner){
            icon.setImageResource(iconFor(partner.getType()));
            titleText.setText(partner.getName());
            subtitleText.setText(partner.getUrl());
            connectedLabel.setVisibility(partner.isEnabled() ? View.VISIBLE : View.GONE);
            // Outside edit mode a row is drawn at half opacity and, on the next line, gets no
            // click listener.
            itemView.setAlpha(editMode ? 1f : 0.5f);
            // Listeners are set to null rather than left alone because holders are recycled;
            // otherwise a row would keep the click handler of the partner it showed before.
            itemView.setOnClickListener(editMode ? (v -> onItemClick(partner, v)) : null);
            // It is the label, not the row, that asks for deletion, and a disconnected partner
            // both hides the label and drops its listener, for the same recycling reason.
            connectedLabel.setOnClickListener(partner.isEnabled() ? (v -> onConnectClick(partner, v)) : null);
        }

        private void onItemClick(WorksWithInfo partner, View view) {
            listener.onPartnerSelected(partner);
        }

        private void onConnectClick(WorksWithInfo partner, View view) {
            listener.onPartnerDeleteRequested(partner);
        }

        /**
         * Picks the logo from the partner's type; the type itself was chosen from the server id
         * when the list was built.
         */
        private int iconFor(IntegrationType integrationType){
            switch (integrationType){
                case PHILIPS:
                    return R.drawable.philips_hue_logo;
                case OLISTO:
                    return R.drawable.olisto_logo;
                case OSRAM:
                    return R.drawable.osram_logo;
                case VEILIGEBUURT:
                    return R.drawable.veiligebuurt_logo;
                case CONRAD:
                    return R.drawable.conrad_logo;
                case ENECO_TOON:
                    return R.drawable.toon_logo;
                case HOMEY:
                    return R.drawable.works_with_new_icon;
                case GOOGLE_ASSISTANT:
                    return R.drawable.google_assistent_logo;
            }
            return 0;
        }
    }

    public PartnerAdapter(List<WorksWithInfo> partners, PartnerActionListener listener){
        this.partners = partners;
        this.listener = listener;
        editMode = false;
    }

    public PartnerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new PartnerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_works_with, parent, false));
    }

    public void bindPartner(PartnerViewHolder holder, int position) {
        holder.bind(partners.get(position));
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    /**
     * This only stores the flag, so rows already bound keep their old opacity and clicks until
     * they are rebound.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }
}
