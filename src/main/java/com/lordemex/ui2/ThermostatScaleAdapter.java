/*
 * Supplies the rows of a scrolling thermostat scale labelled in half-degree steps. The row count
 * is the configured step count plus two, every position reports view type 2 and is inflated from
 * the scale item layout, and binding derives the temperature label from the row position.
 */
package com.lordemex.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phonegap.lordemex.R;

public class ThermostatScaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed at construction; it sets the row count and enters the label condition in
     * bindTemperature.
     */
    private final int temperatureSteps;

    public ThermostatScaleAdapter(int temperatureSteps) {
        this.temperatureSteps = temperatureSteps;
    }

    @Override
    public int getItemCount() {
        // Two rows beyond the step count, e.g. 30 steps give 32 rows.
        return this.temperatureSteps + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 selects the labelled scale item layout; other types would get the spacing
        // layout, both wrapped in the same holder class.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_thermostat_scale_item, parent, false);
            return new ThermostatScaleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_thermostat_scale_spacing, parent, false);
            return new ThermostatScaleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only view type 2 rows have a temperature label to fill.
        if(getItemViewType(position) == 2) {
            ((ThermostatScaleViewHolder) holder).bindTemperature(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is shown as a temperature step
        return 2;
    }

    public class ThermostatScaleViewHolder extends RecyclerView.ViewHolder {

        private TextView tempLabel;
        private ViewGroup container;

        public ThermostatScaleViewHolder(View itemView) {
            super(itemView);

            this.tempLabel = itemView.findViewById(R.id.thermostat_scale_temp);
            this.container = itemView.findViewById(R.id.thermostat_scale_container);
        }

        public void bindTemperature(int position) {
            if (position > 2 || position < ThermostatScaleAdapter.this.temperatureSteps - 2) {
                // Steps of half a degree, starting at 2.5
                float temperature = (2.5f + position * 0.5f);

                // Position 3 gives 2.5 + 1.5 = 4.0, shown as "4.0°"; String.valueOf keeps the
                // trailing .0 for whole degrees.
                tempLabel.setText(String.valueOf(temperature) + "°");
            }
        }

    }
}
