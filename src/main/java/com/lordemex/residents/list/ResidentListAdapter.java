/*
 * Feeds a RecyclerView with one row per resident and, unless the account is freemium, a trailing
 * row that asks to add a resident. Row count, view types and binding all read the list the
 * constructor receives, and removeAt, addAt, addAll and clear edit that same list and notify the
 * RecyclerView. Resident rows show an avatar loaded with Glide over a round initials placeholder,
 * a coloured state badge and a state text, and they forward clicks to the listener. The trailing
 * row forwards a request to add. A delete goes through the listener before the row leaves the
 * list.
 */
package com.lordemex.residents.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lordemex.api.QueryPreferences;
import com.lordemex.AppUtils;
import com.lordemex.residents.OnResidentInteractListener;
import com.lordemex.residents.Resident;
import com.lordemex.resources.LordemexDateFormatter;
import com.phonegap.lordemex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ResidentListAdapter extends RecyclerView.Adapter<ResidentListAdapter.ItemViewHolder> {
    /**
     * The view type of the list child item regardless of its position in the list.
     */
    private static final int VIEW_TYPE_RESIDENT_ITEM = 0;
    /**
     * Used for positions at or past the end of the resident list, so only the last visible row can
     * have this type.
     */
    private static final int VIEW_TYPE_ADD_ITEM = 1;
    /**
     * Held by reference, not copied: every edit made through this adapter changes the caller's
     * list.
     */
    private List<Resident> mResidentsList;
    private OnResidentInteractListener mListener;

    /**
     * Needed only to read the freemium preference in getItemCount.
     */
    private Context mContext;

    ResidentListAdapter(List<Resident> residentsList, OnResidentInteractListener listener, Context context) {
        this.mResidentsList = residentsList;
        this.mListener = listener;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder;

        // Any view type other than VIEW_TYPE_RESIDENT_ITEM inflates the add row.
        if (viewType == VIEW_TYPE_RESIDENT_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View callItemView = inflater.inflate(R.layout.list_item_resident, parent, false);
            viewHolder = new ResidentItemViewHolder(callItemView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View callItemView = inflater.inflate(R.layout.list_item_add_light, parent, false);
            viewHolder = new AddItemHolder(callItemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Switching on the holder's own type keeps each cast in line with the holder class that
        // onCreateViewHolder made for that type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_RESIDENT_ITEM: {
                ResidentItemViewHolder residentHolder = (ResidentItemViewHolder) holder;
                Resident resident = mResidentsList.get(position);
                residentHolder.bind(resident);
                break;
            }
            case VIEW_TYPE_ADD_ITEM:
                ((AddItemHolder) holder).bindItem();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 so a null list still shows the add row. With a list, freemium counts only
        // residents, otherwise one more for the add row, and the total is capped at 6. For
        // example, 3 residents give 4 rows with the add row at position 3, 5 give 6, and 8 give 6
        // rows that are all residents, so the add row drops out at 6 or more residents. Freemium
        // with an empty list gives 0 rows.
        int residentsCount = 1;
        if (mResidentsList != null) {
            if (isFreemium()) {
                residentsCount = mResidentsList.size();
            } else {
                residentsCount = mResidentsList.size() + 1;
            }

            if (residentsCount > 6) residentsCount = 6;
        }

        return residentsCount;
    }

    private boolean isFreemium(){
        return QueryPreferences.isFreemium(mContext);
    }


    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are residents; the first position past the end is the add
        // row.
        if (position < mResidentsList.size()) {
            return VIEW_TYPE_RESIDENT_ITEM;
        }
        return VIEW_TYPE_ADD_ITEM;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so the caller who owns
     * the list sees the new contents.
     */
    public void setResidentsList(List<Resident> residentsList) {
        clear();
        addAll(residentsList);
    }

    public void removeAt(int pos) {
        // The listener is told first, while the resident is still at pos, so it receives the same
        // index and object that addAt needs to put the row back.
        mListener.onResidentDeleted(pos, mResidentsList.get(pos));

        mResidentsList.remove(pos);
        notifyItemRemoved(pos);
    }

    void addAt(int pos, Resident resident) {
        // pos must lie in 0..size; later residents shift down by one.
        mResidentsList.add(pos, resident);
        notifyItemInserted(pos);
    }

    void addAll(List<Resident> residentsList) {
        mResidentsList.addAll(residentsList);
        notifyDataSetChanged();
    }

    void clear() {
        mResidentsList.clear();
        notifyDataSetChanged();
    }

    class ResidentItemViewHolder extends ItemViewHolder {
        private CircleImageView mResidentIcon;
        private CircleImageView mResidentBadge;
        private TextView mResidentName;
        private TextView mResidentState;

        ResidentItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mResidentIcon = itemView.findViewById(R.id.resident_icon);
            mResidentBadge = itemView.findViewById(R.id.resident_badge);
            mResidentName = itemView.findViewById(R.id.resident_name);
            mResidentState = itemView.findViewById(R.id.resident_state);
        }

        void bind(Resident resident) {
            loadResidentImage(resident);
            loadResidentState(resident);

            mResidentName.setText(String.format("%s %s",
                    resident.getFirstName(), resident.getLastName()));

            // The resident ID doubles as the shared-element transition name, and the click handler
            // passes the icon on with it.
            ViewCompat.setTransitionName(mResidentIcon, String.valueOf(resident.getResidentId()));

            // getAdapterPosition is read when the click happens, not at bind time, so the index is
            // still right after rows above this one were inserted or removed.
            itemView.setOnClickListener(view ->
                    mListener.onResidentClick(resident, getAdapterPosition(), mResidentIcon));
        }

        void loadResidentImage(Resident resident) {
            // The placeholder shows the uppercased initials on a 48dp round badge with a 20dp
            // font, e.g. "anna", "smit" gives "AS". An empty name adds no initial.
            TextDrawable placeholder = TextDrawable.builder().beginConfig()
                    .fontSize(AppUtils.dpToPx(mResidentIcon.getContext(), 20))
                    .width(AppUtils.dpToPx(mResidentIcon.getContext(), 48))
                    .height(AppUtils.dpToPx(mResidentIcon.getContext(), 48))
                    .endConfig()
                    .buildRound(String.format("%s%s",
                            initialOf(resident.getFirstName()),
                            initialOf(resident.getLastName())).toUpperCase(),
                            ContextCompat.getColor(mResidentIcon.getContext(), R.color.colorSkyDark));

            // Glide shows the placeholder while loading, the same badge on a load error and as the
            // fallback for a null URL, then cross-fades into the loaded image.
            Glide.with(mResidentIcon)
                    .load(resident.getImgUrl())
                    .apply(new RequestOptions()
                            .placeholder(placeholder)
                            .error(placeholder)
                            .fallback(placeholder))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mResidentIcon);
        }

        private String initialOf(String name) {
            // A null or empty name gives an empty string, so it drops out of the initials instead
            // of throwing on substring.
            return (name == null || name.isEmpty()) ? "" : name.substring(0, 1);
        }

        void loadResidentState(Resident resident) {
            String stateText = null;

            // Each case sets both the badge and the text, so a recycled row does not keep the
            // previous resident's badge.
            switch (resident.getState()) {
                case AT_HOME: {
                    mResidentBadge.setImageDrawable(new ColorDrawable(mResidentBadge.getResources().getColor(R.color.colorHome)));
                    stateText = mResidentState.getContext().getString(R.string.resident_home);
                    break;
                }
                case NOT_AT_HOME: {
                    mResidentBadge.setImageDrawable(new ColorDrawable(mResidentBadge.getResources().getColor(R.color.colorAway)));
                    stateText = mResidentState.getContext().getString(R.string.resident_away);
                    break;
                }
                case UNKNOWN: {
                    mResidentBadge.setImageDrawable(ContextCompat.getDrawable(mResidentState.getContext(), R.drawable.ic_unknown));
                    stateText = mResidentState.getContext().getString(R.string.resident_unknown);
                    break;
                }
            }

            // With a change time, the formatted time follows a middle dot, giving "<state text> ·
            // <formatted time>"; without one, the state text stands alone.
            if (resident.getLocationChangeTime() != null) {
                stateText = String.format("%s \u00b7 %s",
                        stateText,
                        LordemexDateFormatter.formatTimestamp(resident.getLocationChangeTime()));
            }

            mResidentState.setText(stateText);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class AddItemHolder extends ItemViewHolder {

        AddItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        void bindItem() {
            // The add row carries no data, so binding only wires the click to the listener.
            itemView.setOnClickListener(view -> mListener.onResidentAddRequest());
        }
    }
}
