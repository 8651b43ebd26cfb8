/*
 * A single intro page showing an image, a title with a drop shadow and a description. newInstance
 * packs the values into the argument bundle, and onCreate copies them into fields. onCreateView
 * picks the fullscreen or standard layout from the flag and fills the views. Holding the data in
 * arguments lets a fragment recreated by the system read it again.
 */
package com.lordemex.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.phonegap.lordemex.R;

public class SlideFragment extends Fragment {

    private String title;
    private String description;
    private int imageResId;
    private boolean fullscreen;

    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    /**
     * The empty public constructor lets the system recreate the fragment, after which onCreate
     * restores its state from the arguments.
     */
    public SlideFragment() {
    }

    /**
     * title and description must be non-null, since toString is called on each of them.
     */
    public static SlideFragment newInstance(String title, String description, int image, boolean fullscreen) {
        Bundle args = new Bundle();
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(args);
        args.putString("slide_arg_title", title.toString());
        args.putString("slide_arg_desc", description.toString());
        args.putInt("slide_arg_image", image);
        args.putBoolean("slide_arg_fullscreen", fullscreen);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null texts, image id 0 and the
        // standard layout.
        if (getArguments() != null && getArguments().size() != 0) {

            imageResId = getArguments().getInt("slide_arg_image");
            title = getArguments().getString("slide_arg_title");
            description = getArguments().getString("slide_arg_desc");
            fullscreen = getArguments().getBoolean("slide_arg_fullscreen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView;
        if (fullscreen) {
            rootView = inflater.inflate(R.layout.fragment_slide_fullscreen, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_slide, container, false);
        }
        imageView = (ImageView) rootView.findViewById(R.id.slide_image);

        titleView = rootView.findViewById(R.id.slide_title);
        // Shadow offset and blur come from dimension resources in whole pixels, and the shadow has
        // no horizontal offset.
        float dy = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_dy);
        float radius = getResources().getDimensionPixelSize(R.dimen.slide_title_shadow_blur);
        titleView.setShadowLayer(radius, 0, dy, getResources().getColor(R.color.colorTextShadow));

        descriptionView = rootView.findViewById(R.id.slide_description);

        // imageResId must name a real drawable; the default 0 left by missing arguments would make
        // getDrawable throw Resources.NotFoundException.
        imageView.setImageDrawable(getResources().getDrawable(imageResId));
        titleView.setText(title);
        descriptionView.setText(description);

        return rootView;
    }
}
