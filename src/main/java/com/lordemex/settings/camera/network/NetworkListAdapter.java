/*
 * Shows each scanned access point as a row with its name, a lock icon when the auth value is 3,
 * and a signal bar icon picked from the signal value. Tapping a row hands its AccessPoint to the
 * listener. A null list gives zero rows.
 */
package com.lordemex.settings.camera.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.AccessPoint;
import com.phonegap.lordemex.R;

import java.util.List;

class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.NetworkViewHolder> {

    /**
     * The list is held by reference, not copied.
     */
    private List<AccessPoint> accessPoints;
    private OnNetworkSelectedListener listener;

    NetworkListAdapter(List<AccessPoint> accessPoints, OnNetworkSelectedListener listener) {
        this.accessPoints = accessPoints;
        this.listener = listener;
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_network, parent, false);
        return new NetworkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NetworkViewHolder holder, int position) {
        holder.bind(accessPoints.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of throwing.
        return accessPoints != null ? accessPoints.size() : 0;
    }

    class NetworkViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidView;
        private ImageView securityView;
        private ImageView signalView;

        NetworkViewHolder(View itemView) {
            super(itemView);
            this.ssidView = (TextView) itemView.findViewById(R.id.network_name);
            this.signalView = (ImageView) itemView.findViewById(R.id.network_signal);
            this.securityView = (ImageView) itemView.findViewById(R.id.network_security);
        }

        /**
         * Holders are recycled, so every bind resets the visibility, the icon and the click
         * listener to match the current item.
         */
        void bind(AccessPoint accessPoint) {
            ssidView.setText(accessPoint.getEssid());

            // auth 3 marks a secured network
            if (accessPoint.getAuth() == 3) {
                securityView.setVisibility(View.VISIBLE);
            } else {
                securityView.setVisibility(View.GONE);
            }

            // The thresholds are inclusive, checked from the strongest down. Example: -50 gives 4
            // bars, -65 fails -60 and passes -70 for 2 bars, and -90 falls through to 0 bars.
            int signal = accessPoint.getSignal();
            if(signal >= -50){
                signalView.setImageResource(R.drawable.ic_signal_wifi_4_bar);
            } else if(signal >= -60) {
                signalView.setImageResource(R.drawable.ic_signal_wifi_3_bar);
            } else if(signal >= -70) {
                signalView.setImageResource(R.drawable.ic_signal_wifi_2_bar);
            } else if(signal >= -85) {
                signalView.setImageResource(R.drawable.ic_signal_wifi_1_bar);
            } else {
                signalView.setImageResource(R.drawable.ic_signal_wifi_0_bar);
            }

            // setOnClickListener replaces the listener from the holder's previous item, so a tap
            // always reports the item bound last.
            itemView.setOnClickListener(view -> onItemClicked(accessPoint, view));
        }

        private void onItemClicked(AccessPoint accessPoint, View view) {
            listener.onNetworkSelected(accessPoint);
        }
    }

    public interface OnNetworkSelectedListener {
        void onNetworkSelected(AccessPoint accessPoint);
    }
}
