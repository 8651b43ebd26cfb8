/*
 * Shows the settings menu as a fixed list of rows, each with a title, a subtitle and an icon
 * chosen by its type. The list is built once in onCreate and bound in onViewCreated through
 * SettingsAdapter and SettingsHolder. A tap on a row passes that row's SettingsItemType to the
 * host activity through the Callbacks interface. The host must implement Callbacks because
 * onAttach casts it, and the reference is held only between onAttach and onDetach.
 */
package com.lordemex.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.ui.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends LordemexFragment {
    private static final String TAG = "SettingsFragment";
    private RecyclerView mRecyclerView;

    /**
     * Filled in onCreate and kept for the fragment's life, so it survives the view being destroyed
     * and created again.
     */
    private List<SettingsItem> mSettingsItems = new ArrayList<>();
    private SettingsAdapter mAdapter;
    private SettingsFragment.Callbacks mLocalCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Retain a local reference to the parent activity.
        mLocalCallbacks = (SettingsFragment.Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the reference to avoid potential memory leak.
        mLocalCallbacks = null;
    }

    /**
     * Returns the callbacks attached to the container activity.
     *
     * @return Container activity's callback interface.
     */
    public SettingsFragment.Callbacks getLocalCallbacks() {
        // Null before onAttach and after onDetach.
        return mLocalCallbacks;
    }


    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process death; callers use newInstance.
     */
    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        final Bundle args = new Bundle();
        final SettingsFragment fragment = new SettingsFragment();
        // The arguments bundle starts empty.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuItems();
    }

    private void setMenuItems() {
        // Rows appear in the order added here: devices, theme, contacts, passcode, then language.
        // USERS, HOUSE, PUSH_NOTIFICATIONS and RESIDENTS have icons but no row.
        mSettingsItems.add(new SettingsItem(SettingsItemType.DEVICES,
                getString(R.string.your_devices),
                getString(R.string.settings_subtitle_devices)));

        mSettingsItems.add(new SettingsItem(SettingsItemType.THEME,
                getString(R.string.settings_theme_title),
                getString(R.string.settings_subtitle_theme)));

        mSettingsItems.add(new SettingsItem(SettingsItemType.CONTACTS,
                getString(R.string.settings_contacts_title),
                getString(R.string.settings_subtitle_contacts)));

        mSettingsItems.add(new SettingsItem(SettingsItemType.PASSCODE,
                getString(R.string.settings_passcode_title),
                getString(R.string.settings_subtitle_passcode)));
        if ("lordemex".equals("lordemex")) {
            mSettingsItems.add(new SettingsItem(SettingsItemType.LANGUAGE,
                    getString(R.string.settings_language_title),
                    getString(R.string.settings_subtitle_language)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view brings a fresh RecyclerView, so its layout manager and adapter are
        // attached again here.
        mRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        updateUI();
    }

    private void updateUI() {
        // The adapter outlives the view, so on recreation it is reused and only its list reference
        // is swapped; setAdapter then makes the new RecyclerView bind every row.
        if (mAdapter == null) {
            mAdapter = new SettingsAdapter(mSettingsItems);
        } else {
            mAdapter.setItems(mSettingsItems);
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    private class SettingsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SettingsItem mSettingsItem;
        private TextView mTitle, mSubTitle;
        private ImageView mIcon;

        public SettingsHolder(View view) {
            super(view);

            // The whole row is clickable, and the holder handles the click with the item it bound
            // last.
            view.setOnClickListener(this);
            mTitle = (TextView) view.findViewById(R.id.settings_title);
            mSubTitle = (TextView) view.findViewById(R.id.settings_subtitle);
            mIcon = (ImageView) view.findViewById(R.id.settings_icon);
        }

        public void bindItem(SettingsItem settingsItem) {
            mSettingsItem = settingsItem;
            mTitle.setText(settingsItem.getTitle());
            mSubTitle.setText(settingsItem.getSubtitle());
            mIcon.setImageResource(getImageResourceByType(mSettingsItem.getType()));
        }

        /**
         * USERS and RESIDENTS share one icon, and any type without a case falls back to the
         * devices icon.
         */
        private @DrawableRes int getImageResourceByType(SettingsItemType itemType) {
            switch (itemType) {
                case DEVICES:
                    return R.drawable.icon_settings_devices;
                case THEME:
                    return R.drawable.icon_settings_theme;
                case CONTACTS:
                    return R.drawable.icon_settings_contacts;
                case USERS:
                    return R.drawable.icon_settings_users;
                case HOUSE:
                    return R.drawable.icon_settings_house;
                case PASSCODE:
                    return R.drawable.icon_settings_passcode;
                case LANGUAGE:
                    return R.drawable.icon_settings_language;
                case PUSH_NOTIFICATIONS:
                    return R.drawable.icon_settings_push_notifications;
                case RESIDENTS:
                    return R.drawable.icon_settings_users;
                default:
                    return R.drawable.icon_settings_devices;
            }

        }

        @Override
        public void onClick(View view) {
            // Uses the item from the latest bindItem, so a recycled holder reports the row it
            // currently shows; mLocalCallbacks is null once the fragment is detached.
            mLocalCallbacks.onSettingSelected(mSettingsItem.getType());
        }
    }

    private class SettingsAdapter extends RecyclerView.Adapter<SettingsHolder> {
        private List<SettingsItem> SettingsItems;

        public SettingsAdapter(List<SettingsItem> SettingsItem) {
            SettingsItems = SettingsItem;
        }

        @Override
        public SettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_settings, parent, false);
            return new SettingsHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingsHolder holder, int position) {
            SettingsItem settingsItem = SettingsItems.get(position);
            holder.bindItem(settingsItem);
        }

        @Override
        public int getItemCount() {
            return SettingsItems.size();
        }

        /**
         * Replaces the list reference without notifying observers, so the caller must rebind, as
         * updateUI does by calling setAdapter.
         */
        public void setItems(List<SettingsItem> items) {
            SettingsItems = items;
        }
    }

    /**
     * Implemented by the host activity to react to the settings row the user picked.
     */
    public interface Callbacks {
        /**
         * Called when a menu item is selected.
         */
        public void onSettingSelected(SettingsItemType mSettingsItem);
    }
}
