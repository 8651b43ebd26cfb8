/*
 * Shows one fixed background picture as a selectable card, with a frame marking the current
 * choice, and reports the card's position to the listener when clicked. newInstance stores the
 * picture, position and selection in the arguments, and onCreateView reads them to fill the shared
 * card layout and hide its camera surface. newEmptyInstance yields a blank placeholder view with
 * no click handling.
 */
package com.lordemex.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.phonegap.lordemex.R;
import logging.core.AppLogger;

public class ChooseBackgroundFragment extends Fragment {
    private int picture;
    private int position;
    private boolean selected;
    private View frameView;

    /**
     * Held per instance. newEmptyInstance and instances recreated by the system leave it unset.
     */
    private OnPositionSelectedListener callback;

    public ChooseBackgroundFragment() {
    }

    /**
     * The arguments keep picture, position and selection across recreation. The listener is set
     * only on this instance.
     */
    public static ChooseBackgroundFragment newInstance(int picture, boolean selected, int position, OnPositionSelectedListener listener) {
        ChooseBackgroundFragment fragment = new ChooseBackgroundFragment();
        fragment.callback = listener;
        Bundle args = new Bundle();
        args.putInt("picture", picture);
        args.putInt("position", position);
        args.putBoolean("is_selected", selected);
        fragment.setArguments(args);
        return fragment;
    }

    //Empty view
    public static ChooseBackgroundFragment newEmptyInstance(boolean isEmpty) {
        ChooseBackgroundFragment fragment = new ChooseBackgroundFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_empty", isEmpty);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty instance returns a bare View, so frameView stays null and the frame methods do
        // nothing.
        boolean empty = getArguments().getBoolean("is_empty", false);
        if (empty) {
            AppLogger.debug("onCreateView: empty view");
            return new View(getActivity());
        } else {
            View v = inflater.inflate(R.layout.fragment_chose_background, container, false);
            TextureView textureView = (TextureView) v.findViewById(R.id.photo_texture_view);
            // The layout is shared with the camera card, so its preview surface is hidden here.
            textureView.setVisibility(View.GONE);

            // Missing arguments fall back to the bg_dashboard_1 picture, position 0 and not
            // selected.
            picture = getArguments().getInt("picture", R.drawable.bg_dashboard_1);
            position = getArguments().getInt("position", 0);
            selected = getArguments().getBoolean("is_selected", false);
            ImageView cardImage = (ImageView) v.findViewById(R.id.choose_background_card_image);
            cardImage.setImageDrawable(getActivity().getResources().getDrawable(picture));
            frameView = v.findViewById(R.id.choose_background_frame);
            if (selected) {
                showSelectedFrame();
            } else {
                hideSelectedFrame();
            }

            // The whole card is clickable. With no listener set, a click does nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onPositionSelected(position);
                    }
                }
            });

            return v;
        }
    }

    /**
     * The null check covers calls made before onCreateView or on an empty instance.
     */
    public void showSelectedFrame() {
        if (frameView != null) frameView.setVisibility(View.VISIBLE);
    }

    public void hideSelectedFrame() {
        if (frameView != null) frameView.setVisibility(View.GONE);
    }

}
