/*
 * Builds the login dialog as an AlertDialog whose content is inflated from the login_dialog
 * layout. revealShow provides a circular animation for that layout's reveal_view. When showing,
 * the view grows from its centre; when hiding, it shrinks back to the centre and then the dialog
 * is dismissed. Below API 21, plain visibility changes are used instead.
 */
package com.lordemex.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.phonegap.lordemex.R;

public class LoginFragmentDialog extends DialogFragment {

    private static final String TAG = "LoginFragmentDialog";


    public static LoginFragmentDialog newInstance() {
        Bundle args = new Bundle();
        LoginFragmentDialog fragment = new LoginFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View view = layoutInflaterAndroid.inflate(R.layout.login_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view);
        final AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    private void revealShow(View rootView, boolean reveal, final AlertDialog dialog) {

        final View view = rootView.findViewById(R.id.reveal_view);

        int w = view.getWidth();
        int h = view.getHeight();
        // The radius reaches the corners from the centre, and integer division happens before the
        // square root. For example, w=200 and h=100 give 10000+2500=12500, so the radius is about
        // 111.8.
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (reveal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Visibility is set just before the start, so the circle is drawn growing from
                // radius 0.
                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);
                view.setVisibility(View.VISIBLE);
                revealAnimator.start();
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);
                // The dialog is dismissed only when the shrinking animation ends, so the collapse
                // stays on screen until then. The view is then hidden to match its collapsed
                // state.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dialog.dismiss();
                        view.setVisibility(View.INVISIBLE);

                    }
                });
                anim.start();
            } else {
                dialog.dismiss();
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
