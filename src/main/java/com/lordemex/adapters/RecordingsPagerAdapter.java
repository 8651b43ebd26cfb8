/*
 * Supplies one RecordingsFragment per camera to a view pager, with each page titled by its
 * camera's name. instantiateItem and destroyItem keep a position-to-fragment map in step with the
 * pager's live pages, and getFragment reads that map so other code can reach a page's fragment by
 * position.
 */
package com.lordemex.adapters;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lordemex.camera.RecordingsFragment;
import com.lordemex.dto.camera.BasicCameraInformation;

import java.lang.ref.WeakReference;
import java.util.List;


public class RecordingsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "RecordingsPagerAdapter";

    /**
     * Weak references keep the map from holding a released fragment in memory; entries are keyed
     * by page position.
     */
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

    private List<BasicCameraInformation> mCameras;

    public RecordingsPagerAdapter(final FragmentManager fm, List<BasicCameraInformation> cameras) {
        super(fm);
        mCameras = cameras;
    }

    @Override
    public Fragment getItem(final int position) {
        // The base class calls this only when it has no fragment for the position, and the camera
        // id is the only value passed to the new fragment.
        return RecordingsFragment.newInstance(mCameras.get(position).getId());
    }

    @Override
    public int getCount() {
        return mCameras.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base class may return an existing or restored fragment without calling getItem, so
        // recording the result here covers both cases.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Dropped when the pager releases the page, so getFragment returns null for that position
        // afterwards.
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getFragment(final int position) {
        final WeakReference<Fragment> wr = instantiatedFragments.get(position);
        if (wr != null) {
            // Can still be null if the fragment was garbage-collected while its entry remained.
            return wr.get();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCameras.get(position).getName();
    }
}
