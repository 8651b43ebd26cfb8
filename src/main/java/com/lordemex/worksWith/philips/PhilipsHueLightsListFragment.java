/*
 * Lists Philips Hue lights in a RecyclerView and lets the user toggle which ones are selected.
 * requestPhilipsLights fetches the lights through TriggiRestClient and parses them with
 * TriggiFetcher. It pre-marks lights whose endpoint was passed to newInstance, then hands the list
 * to the private adapter. Tapping a row flips that item's selected flag in place, and the host
 * reads the result with getSelectedEndpoints. The adapter shares the fragment's list object, so a
 * toggle shows in its row after notifyItemChanged.
 */
package com.lordemex.worksWith.philips;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.TriggiFetcher;
import com.lordemex.api.TriggiRestClient;

import java.util.ArrayList;
import java.util.List;

public class PhilipsHueLightsListFragment extends LordemexFragment {

    /**
     * Bundle key for the endpoint strings of the lights that start out selected.
     */
    public static final String ARG_SELECTED_LIGHTS = "argument_selected_lights";


    private RecyclerView mPhilipsLightsRecyclerView;
    private TriggiRestClient mTriggiRestClient;


    private PhilipsLightsAdapter mAdapter;

    /**
     * Starts out empty, so updateUI and getSelectedEndpoints work before the first response
     * arrives. A successful parse replaces it.
     */
    private List<PhilipsLightItem> mPhilipsLightItems = new ArrayList<>();
    /**
     * Endpoints to pre-select. It can become null in onCreate if the arguments lack this key.
     */
    private ArrayList<String> mSelectedLights = new ArrayList<>();
    private PhilipsHueLightsListFragment.Callbacks mLocalCallbacks;

    public PhilipsHueLightsListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    public static PhilipsHueLightsListFragment newInstance(ArrayList<String> selectedLights) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SELECTED_LIGHTS, selectedLights);
        PhilipsHueLightsListFragment fragment = new PhilipsHueLightsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_philips_hue_lights_select, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mPhilipsLightsRecyclerView = (RecyclerView) v.findViewById(R.id.philips_lights_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getStringArrayList returns null when the key is absent, which is why the success
            // handler checks mSelectedLights for null.
            mSelectedLights = getArguments().getStringArrayList(ARG_SELECTED_LIGHTS);
        }

        mTriggiRestClient = TriggiRestClient.getClient(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mPhilipsLightsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Sets an adapter over the current, initially empty, list before the request, so the
        // RecyclerView has an adapter from the start.
        updateUI();

        requestPhilipsLights();
    }

    private void requestPhilipsLights() {
        mTriggiRestClient.getPhilipsLights(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String data) {
                List<PhilipsLightItem> items = TriggiFetcher.getPhilipsLights(data);
                // A null parse result keeps the previous list and leaves the rows as they are.
                if (items == null) return;
                mPhilipsLightItems = items;

                // The channel id is stored, and pre-selection is applied, only when some endpoints
                // were passed in.
                if (mSelectedLights != null && mSelectedLights.size() > 0 && mPhilipsLightItems != null) {
                    if (!mPhilipsLightItems.isEmpty() && mPhilipsLightItems.get(0) != null) {
                        // Only the first light's channel account is stored.
                        String channelAccount = mPhilipsLightItems.get(0).getChannelAccount();
                        QueryPreferences.setPhilipsChannelId(getActivity(), channelAccount);
                    }
                    for (int i = 0; i < mPhilipsLightItems.size(); i++) {
                        // Marks each light whose endpoint is in the passed list. For example,
                        // passing [a, c] with lights a, b, c marks a and c and leaves b as parsed.
                        if (mSelectedLights.contains(mPhilipsLightItems.get(i).getEndpoint())) {
                            mPhilipsLightItems.get(i).setSelected(true);

                        }
                    }
                }
                updateUI();
            }

            @Override
            public void onError(int statusCode) {
                // A failed request clears the stored channel id and leaves the list unchanged.
                QueryPreferences.setPhilipsChannelId(getActivity(), null);
            }
        });
    }

    /**
     * Creates the adapter on the first call and swaps in the current list on later calls. It sets
     * the adapter on the view either way, so the view redraws.
     */
    private void updateUI() {
        if (mPhilipsLightItems == null) return;

        if (mAdapter == null) {
            mAdapter = new PhilipsLightsAdapter(mPhilipsLightItems);
        } else {
            mAdapter.setItems(mPhilipsLightItems);
        }

        mPhilipsLightsRecyclerView.setAdapter(mAdapter);
    }

    private void markSelected(String endpoint) {
        // Every item with a matching endpoint is toggled, not just the first, and only the changed
        // positions are redrawn.
        for (int i = 0; i < mPhilipsLightItems.size(); i++) {
            if (mPhilipsLightItems.get(i).getEndpoint().equals(endpoint)) {
                mPhilipsLightItems.get(i).toggleSelected();
                mAdapter.setItems(mPhilipsLightItems);
                mAdapter.notifyItemChanged(i);
            }
        }

    }

    /**
     * Returns the endpoints of selected items in list order, as a new list. With no lights, the
     * list is empty.
     */
    public ArrayList<String> getSelectedEndpoints() {
        ArrayList<String> selectedLights = new ArrayList<>();
        for (PhilipsLightItem item : mPhilipsLightItems) {
            if (item.isSelected()) {
                selectedLights.add(item.getEndpoint());
            }
        }
        return selectedLights;
    }

    /**
     * Binds one light row. The footer row also uses this holder, but onBindViewHolder skips the
     * footer, so bindItem is not called for it.
     */
    private class PhilipsLightHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PhilipsLightItem mPhilipsLight;

        private TextView mTitle;
        private TextView mSubTitle;
        private ImageView mIcon;


        PhilipsLightHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.philips_light_title);
            mSubTitle = (TextView) itemView.findViewById(R.id.philips_light_subtitle);
            mIcon = (ImageView) itemView.findViewById(R.id.philips_light_icon);
        }

        public void bindItem(PhilipsLightItem item) {
            mPhilipsLight = item;

            mTitle.setText(mPhilipsLight.getName());
            mSubTitle.setText(getString(R.string.philips_hue_light_substring_value));
            if (mPhilipsLight.isSelected()) {
                // Selected rows show a blue check on a blue ring. Unselected rows show no image on
                // a brown ring.
                mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_circle_blue_48dp));
                mIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_blue_border));
            } else {
                mIcon.setImageDrawable(null);
                mIcon.setBackground(getResources().getDrawable(R.drawable.bg_circle_brown_border));
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            markSelected(mPhilipsLight.getEndpoint());
        }
    }

    private class PhilipsLightsAdapter extends RecyclerView.Adapter<PhilipsLightHolder> {

        /**
         * View type for the trailing footer row. super.getItemViewType returns 0 for light rows,
         * so the value 1 keeps the two apart.
         */
        private static final int FOOTER_VIEW = 1;
        /**
         * The same list object as the fragment's field, so toggles made in markSelected are seen
         * here.
         */
        private List<PhilipsLightItem> mPhilipsLightItems;

        PhilipsLightsAdapter(List<PhilipsLightItem> items) {
            mPhilipsLightItems = items;
        }

        @Override
        public PhilipsLightHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            //Inflate footer view if viewType is FOOTER_VIEW
            if (viewType == FOOTER_VIEW) {
                View footer = layoutInflater.inflate(R.layout.list_item_philips_hue_lights_empty, parent, false);
                return new PhilipsLightHolder(footer);
            }

            View view = layoutInflater.inflate(R.layout.list_item_philips_hue_lights, parent, false);
            return new PhilipsLightHolder(view);

        }

        @Override
        public void onBindViewHolder(PhilipsLightHolder holder, int position) {
            // The footer position has no item behind it, so it returns before reading past the end
            // of the list.
            if (position == mPhilipsLightItems.size()) return;

            PhilipsLightItem item = mPhilipsLightItems.get(position);
            holder.bindItem(item);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mPhilipsLightItems.size()) {
                return FOOTER_VIEW;
            }

            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows nothing, not even the footer. Otherwise one extra slot is
            // added: for example, 3 lights give 4 rows, with the footer at position 3.
            if (mPhilipsLightItems == null || mPhilipsLightItems.isEmpty()) return 0;

            return mPhilipsLightItems.size() + 1;
        }

        void setItems(List<PhilipsLightItem> items) {
            mPhilipsLightItems = items;
        }
    }

    public interface Callbacks {

    }
}
