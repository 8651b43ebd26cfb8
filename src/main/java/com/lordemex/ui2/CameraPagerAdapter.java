/*
 * Supplies one recordings page per camera to a swipeable pager. The page count and the tab titles
 * come from the camera list given at construction, and each new page is built from that camera's
 * id and model name. Pages the pager creates or restores are tracked by position through weak
 * references: they are added after the base adapter instantiates them and dropped just before it
 * destroys them.
 */
package com.lordemex.ui2;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lordemex.api.Camera;
import com.lordemex.camera.recordings.RecordingsFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read directly for counts, titles and new pages, so page positions follow this list's order
     * and an index past its end fails in get.
     */
    private List<Camera> cameras;
    private final  SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();

    public CameraPagerAdapter(FragmentManager fm, List<Camera> cameras) {
        super(fm);

        this.cameras = cameras;
    }

    @Override
    public Fragment getItem(int position) {
        Camera camera = cameras.get(position);

        return RecordingsFragment.newInstance(camera.getId(), camera.getModelName());
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        // A weak reference does not by itself keep the fragment alive once the pager releases it.
        fragments.put(position, new WeakReference<Fragment>(fragment));

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cameras.get(position).getName();
    }
}
