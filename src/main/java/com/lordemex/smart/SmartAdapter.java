/*
 * Shows SmartItem rows in a RecyclerView and reports taps to a SmartItemListener. Every row uses
 * the single list_item_smart layout. onCreateViewHolder and onBindViewHolder delegate to
 * inflateViewHolder and bindViewHolder, and SmartViewHolder fills in the title, subtitle, icon and
 * active marker from its item. A tap passes only the item's type to the listener.
 */
package com.lordemex.smart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phonegap.lordemex.R;

import java.util.List;

public class SmartAdapter extends RecyclerView.Adapter {

   private List<SmartItem> items;
   private SmartItemListener listener;

   SmartAdapter(List<SmartItem> items, SmartItemListener listener) {
      this.items = items;
      this.listener = listener;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because inflateViewHolder is the only place where holders are created.
      bindViewHolder((SmartViewHolder) holder, position);
   }

   public SmartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      // Passing false lets the RecyclerView attach the row itself.
      View view = inflater.inflate(R.layout.list_item_smart, parent, false);

      SmartViewHolder viewHolder = new SmartViewHolder(view);

      return viewHolder;
   }

   public void bindViewHolder(SmartViewHolder holder, int position) {
      SmartItem item = items.get(position);
      holder.bind(item);
   }

   @Override
   public int getItemCount() {
      // A null list counts as empty, so the RecyclerView shows no rows.
      if (items != null)
         return items.size();
      return 0;
   }

   class SmartViewHolder extends RecyclerView.ViewHolder {

      private TextView titleView;
      private TextView subtitleView;
      private ImageView iconView;
      private RelativeLayout activeLayout;


      SmartViewHolder(View itemView) {
         super(itemView);
         titleView = (TextView) itemView.findViewById(R.id.settings_title);
         subtitleView = (TextView) itemView.findViewById(R.id.settings_subtitle);
         iconView = (ImageView) itemView.findViewById(R.id.settings_icon);
         activeLayout = (RelativeLayout) itemView.findViewById(R.id.active_layout);
      }

      void bind(SmartItem item) {
         titleView.setText(item.getTitle());
         subtitleView.setText(item.getSubtitle());

         iconView.setImageResource(getIconRes(item.getType()));

         // The listener is set again on every bind, so a recycled row reports the item it now
         // shows.
         itemView.setOnClickListener((View view) -> onItemClick(item, view));

         // Both branches set the visibility because a recycled row keeps the state of the item it
         // showed last.
         if (!item.isEnabled()) {
            activeLayout.setVisibility(View.GONE);
         }
         else {
            activeLayout.setVisibility(View.VISIBLE);
         }
      }

      private void onItemClick(SmartItem item, View view) {
         listener.onItemSelected(item.getType());

      }


      private int getIconRes(SmartItemType type) {
         switch (type) {

            case OPENDOORWINDOW:
               return R.drawable.ic_open_door_icon;
         }
         // Types with no icon get 0; only OPENDOORWINDOW has one.
         return 0;
      }
   }
}
