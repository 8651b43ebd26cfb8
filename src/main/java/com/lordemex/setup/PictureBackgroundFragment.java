/*
 * Shows one fixed drawable as a selectable background card, reusing the photo layout with the
 * camera texture hidden. It can also act as an empty placeholder view. The four-argument
 * newInstance stores the image id, position and selection in the arguments, and onCreateView reads
 * them back to draw the card. Taps report the position to the listener, and showFrame and
 * hideFrame toggle the selection frame afterwards.
 */
package com.lordemex.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.phonegap.lordemex.R;

import timber.log.Timber;

public class PictureBackgroundFragment extends Fragment {

    private static final String TAG = "ImgBackgroundFragment";

    private static final String ARG_PICTURE = "picture";

    private static final String ARG_POSITION = "position";
    private static final String ARG_IS_SELECTED = "is_selected";
    private static final String ARG_IS_EMPTY = "is_empty";

    /**
     * Set per instance by the four-argument newInstance call. The empty variant and instances
     * recreated by the system leave it null.
     */
    private ItemClickListener mListener;

    private boolean mIsSelected;
    private boolean mIsEmpty;

    private int mImage;
    private int mPosition;

    private View mFrame;

    public static PictureBackgroundFragment newInstance(int image, boolean isSelected, int position, ItemClickListener listener) {

        PictureBackgroundFragment fragment = new PictureBackgroundFragment();
        fragment.mListener = listener;

        Bundle args = new Bundle();
        args.putInt(ARG_PICTURE, image);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_IS_SELECTED, isSelected);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores only the empty flag. onCreateView then returns a bare View, so mFrame stays null and
     * showFrame and hideFrame do nothing.
     */
    public static PictureBackgroundFragment newInstance(boolean isEmpty) {


        PictureBackgroundFragment fragment = new PictureBackgroundFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EMPTY, isEmpty);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Both newInstance variants set arguments, which this call requires.
        if (getArguments().getBoolean(ARG_IS_EMPTY, false)) {
            Timber.d("onCreateView: empty view");
            return new View(getActivity());
        }


        View view = inflater.inflate(R.layout.fragment_chose_background, container, false);

        TextureView textureView = view.findViewById(R.id.photo_texture_view);
        textureView.setVisibility(View.GONE);

        // Falls back to bg_dashboard_1 when no picture id was stored.
        mImage = getArguments().getInt(ARG_PICTURE, R.drawable.bg_dashboard_1);
        mPosition = getArguments().getInt(ARG_POSITION, 0);
        mIsSelected = getArguments().getBoolean(ARG_IS_SELECTED, false);

        ImageView imageView = view.findViewById(R.id.choose_background_card_image);

        imageView.setImageDrawable(getActivity().getResources().getDrawable(mImage));

        mFrame = view.findViewById(R.id.choose_background_frame);
        if (mIsSelected) {
            showFrame();
        } else {
            hideFrame();
        }
        // The click listener sits on the whole card. With a null listener, as after recreation, a
        // tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnClick(mPosition);
                }
            }
        });
        return view;
    }

    public void showFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.GONE);
        }
    }
}
