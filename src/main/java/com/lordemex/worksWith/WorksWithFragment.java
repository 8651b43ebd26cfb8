/*
 * Shows a list of partner integrations, each row with a title, subtitle, logo and an optional
 * connected label. The list is rebuilt from remote account data. onCreate asks the client for the
 * account status. On success it stores the account details and token, then asks for Eneco devices
 * and Philips lights, and their replies store channel ids in preferences. Most of these replies,
 * and every onResume, rebuild the rows through setMenuItems and redraw them through updateUI. Row
 * taps go to the hosting activity through Callbacks.
 */
package com.lordemex.worksWith;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.TriggiAccontDetails;
import com.lordemex.api.TriggiFetcher;
import com.lordemex.api.TriggiRestClient;
import com.lordemex.ui.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WorksWithFragment extends LordemexFragment {
    /**
     * The adapter is handed this same list object, so replacements made by addMenuItem appear once
     * notifyDataSetChanged runs.
     */
    private List<WorksWithItem> mWorksWithItems = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private WorksWithAdapter mAdapter;

    /**
     * Holds the hosting activity from onAttach until onDetach, and is null outside that span.
     */
    private Callbacks mLocalCallbacks;

    private TextView mWorksWithInformation;

    private TriggiRestClient mTriggiRestClient;

    public interface Callbacks {
        void onPartnerSelected(WorksWithItem.WorksWithItemType type);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement Callbacks.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    public static WorksWithFragment newInstance() {
        Bundle args = new Bundle();
        WorksWithFragment fragment = new WorksWithFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_works_with, container, false);

        initView(v);

        return v;
    }

    private void initView(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.works_with_list);
        mWorksWithInformation = (TextView) v.findViewById(R.id.works_with_information);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client must be set before the account check below, which calls it at once.
        mTriggiRestClient = TriggiRestClient.getClient(getActivity());

        checkTriggiAccountAndUpdateConnected();
    }

    private void setMenuItems() {

        // The connected flags are read again on each rebuild, so a row's label follows the
        // client's current answer rather than the earlier item.
        boolean alreadyLikedToPhilips = TriggiRestClient.isAlreadyLikedToPhilips(getActivity());
        boolean alreadyLikedToEneco = TriggiRestClient.isAlreadyLikedToEneco(getActivity());

        addMenuItem(new WorksWithItem(WorksWithItem.WorksWithItemType.PHILIPS,
                getString(R.string.philips_hue_title),
                getString(R.string.philips_hue_subtitle, getString(R.string.app_name)),
                alreadyLikedToPhilips));

        // Build flavor checks
        if ("lordemex".equals("woonveilig")) {
            // The enclosing condition compares two different fixed literals, so these three items
            // are never added, and only PHILIPS and CONRAD reach the list.
            addMenuItem(new WorksWithItem(WorksWithItem.WorksWithItemType.ENECO_TOON,
                    getString(R.string.eneco_toon_title),
                    getString(R.string.eneco_toon_subtitle),
                    alreadyLikedToEneco));

            addMenuItem(new WorksWithItem(WorksWithItem.WorksWithItemType.OLISTO,
                    getString(R.string.works_with_olisto),
                    getString(R.string.works_with_olisto_info),
                    false));

            addMenuItem(new WorksWithItem(WorksWithItem.WorksWithItemType.VEILIGEBUURT,
                    getString(R.string.veiligebuurt_title),
                    getString(R.string.veiligebuurt_subtitle),
                    false));
        }
        // Both literals match, so CONRAD is always added, with its connected flag fixed at false.
        if ("lordemex".equals("lordemex")) {
            addMenuItem(new WorksWithItem(WorksWithItem.WorksWithItemType.CONRAD,
                    getString(R.string.conrad_connect_title),
                    getString(R.string.conrad_connect_subtitle, getString(R.string.app_name)),
                    false));
        }
    }

    /**
     * Replaces by type rather than appending, so each type appears once and keeps its position.
     * For example, with [PHILIPS, CONRAD], adding a connected PHILIPS item overwrites index 0 and
     * the size stays 2. Without this, the repeated rebuilds from onResume and network replies
     * would grow the list.
     */
    private void addMenuItem(WorksWithItem item) {
        for(int i = 0; i < mWorksWithItems.size(); i++) {
            if(mWorksWithItems.get(i).getType() == item.getType()) {
                mWorksWithItems.set(i, item);
                return;
            }
        }
        mWorksWithItems.add(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager is set once here, and the adapter is attached later in updateUI.
        mRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        mWorksWithInformation.setText(getString(R.string.works_with_information,
                getString(R.string.app_name)));
    }

    /**
     * The replies may arrive after the fragment has left its activity. Every callback here returns
     * early when isAdded() is false, because they use getActivity() and string resources.
     */
    private void checkTriggiAccountAndUpdateConnected() {
        mTriggiRestClient.getTriggiAccountStatus(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                if(!isAdded()) return;

                TriggiAccontDetails triggiAccontDetails =
                        TriggiFetcher.getTriggiAccountDetails(content);
                // If parsing gives null, nothing is stored and no rebuild happens.
                if (triggiAccontDetails != null) {
                    mTriggiRestClient.setTriggiAccountDetails(triggiAccontDetails);
                    TriggiRestClient.setTriggiToken(getActivity(), triggiAccontDetails.getToken());
                    // Both requests start together, and their replies can come back in either
                    // order. Each reply rebuilds the list on its own.
                    requestEnecoDevices();
                    requestPhilipsLights();
                }
            }

            @Override
            public void onError(int errorCode) {
                if(!isAdded()) return;

                Timber.d("checkTriggiAccountAndUpdateConnected onError: " + errorCode);
                // Only 404 clears the token and both channel ids before rebuilding. Other codes
                // are only logged and leave the list as it was.
                if (errorCode == 404) {
                    TriggiRestClient.setTriggiToken(getActivity(), null);
                    QueryPreferences.setEnecoChannelId(getActivity(), null);
                    QueryPreferences.setPhilipsChannelId(getActivity(), null);
                    setMenuItems();
                    updateUI();
                }
            }
        });
    }

    private void requestEnecoDevices() {
        mTriggiRestClient.getEnecoDevices(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                if(!isAdded()) return;

                List<EnecoThermostatItem> thermostats = TriggiFetcher.getEnecoThermostats(content);
                // Only a non-empty list triggers a rebuild. The channel id comes from the first
                // thermostat alone, and if that entry is null the stored id is left unchanged but
                // the rows are still rebuilt.
                if (thermostats != null && !thermostats.isEmpty()) {
                    String eneco_channel_id = null;
                    if (thermostats.get(0) != null) {
                        eneco_channel_id = thermostats.get(0).getChannelAccount();
                        QueryPreferences.setEnecoChannelId(getActivity(), eneco_channel_id);
                    }
                    setMenuItems();
                    updateUI();
                }
            }

            @Override
            public void onError(int errorCode) {
                if(!isAdded()) return;

                // Only 400 clears the Eneco channel id and rebuilds. Other error codes change
                // nothing.
                if (errorCode == 400) {
                    QueryPreferences.setEnecoChannelId(getActivity(), null);
                    setMenuItems();
                    updateUI();
                }
            }
        });
    }

    private void requestPhilipsLights() {
        mTriggiRestClient.getPhilipsLights(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                if(!isAdded()) return;

                List<PhilipsLightItem> lights = TriggiFetcher.getPhilipsLights(content);
                // Unlike the Eneco reply, this one rebuilds even when the list is null or empty,
                // and then keeps the previously stored Philips channel id.
                if (lights != null && lights.size() > 0 && lights.get(0) != null) {
                    String philips_channel_id = lights.get(0).getChannelAccount();
                    QueryPreferences.setPhilipsChannelId(getActivity(), philips_channel_id);
                }
                setMenuItems();
                updateUI();
            }

            @Override
            public void onError(int errorCode) {
                if(!isAdded()) return;

                // Only 400 clears the Philips channel id and rebuilds, as on the Eneco side.
                if (errorCode == 400) {
                    QueryPreferences.setPhilipsChannelId(getActivity(), null);
                    setMenuItems();
                    updateUI();
                }
            }
        });
    }

    /**
     * The first call creates the adapter. Later calls hand it the same list again, reattach it and
     * redraw every row through notifyDataSetChanged.
     */
    private void updateUI() {
        if (mAdapter == null) {
            mAdapter = new WorksWithAdapter(mWorksWithItems);
        } else {
            mAdapter.setItems(mWorksWithItems);
        }
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The rows are rebuilt before super.onResume, so items and connected flags reflect any
        // change made while the fragment was paused.
        setMenuItems();
        updateUI();
        super.onResume();
    }

    /**
     * Row view holder. It keeps the bound item so that a tap can report that item's type.
     */
    private class WorksWithHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitle;
        private TextView mSubTitle;
        private TextView mConnectedButton;
        private ImageView mIcon;

        private WorksWithItem mWorksWithItem;

        public void bindItem(WorksWithItem worksWithItem) {
            mWorksWithItem = worksWithItem;
            mTitle.setText(worksWithItem.getTitle());
            mSubTitle.setText(worksWithItem.getSubtitle());
            mIcon.setImageResource(getImageResourceByType(worksWithItem.getType()));

            // The connected label takes no space when hidden, because GONE removes it from layout
            // rather than just hiding it.
            if(worksWithItem.isConnected()) {
                mConnectedButton.setVisibility(View.VISIBLE);
            } else {
                mConnectedButton.setVisibility(View.GONE);
            }
        }

        /**
         * Each current enum constant has its own case. 0 is returned only for a constant added
         * later without one.
         */
        private int getImageResourceByType(WorksWithItem.WorksWithItemType type) {
            switch(type) {
                case PHILIPS:
                    return R.drawable.philips_hue_logo;
                case ENECO_TOON:
                    return R.drawable.eneco_toon_logo;
                case HOMEY:
                    return R.drawable.homey_logo;
                case VEILIGEBUURT:
                    return R.drawable.veiligebuurt_logo;
                case OLISTO:
                    return R.drawable.olisto_logo;
                case CONRAD:
                    return R.drawable.conrad_logo;
                default:
                    return 0;
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards the bound row's type to the hosting activity, which decides what opening a
            // partner means.
            mLocalCallbacks.onPartnerSelected(mWorksWithItem.getType());
        }

        public WorksWithHolder(View itemView) {
            super(itemView);
            // The whole row view is the click target, not just one child view.
            itemView.setOnClickListener(this);

            mTitle = (TextView) itemView.findViewById(R.id.works_with_title);
            mSubTitle = (TextView) itemView.findViewById(R.id.works_with_subtitle);
            mConnectedButton = (TextView) itemView.findViewById(R.id.works_with_connected_label);
            mIcon = (ImageView) itemView.findViewById(R.id.works_with_icon);
        }
    }

    private class WorksWithAdapter extends RecyclerView.Adapter<WorksWithHolder> {
        /**
         * The same list object as the fragment's own list once set, so rows are read live at bind
         * time.
         */
        private List<WorksWithItem> mWorksWithItems;

        public WorksWithAdapter(List<WorksWithItem> worksWithItems) {
            mWorksWithItems = worksWithItems;
        }

        @Override
        public WorksWithHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_works_with, parent, false);
            return new WorksWithHolder(view);
        }

        @Override
        public void onBindViewHolder(WorksWithHolder holder, int position) {
            holder.bindItem(mWorksWithItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mWorksWithItems.size();
        }

        public void setItems(List<WorksWithItem> items) {
            mWorksWithItems = items;
        }
    }
}
