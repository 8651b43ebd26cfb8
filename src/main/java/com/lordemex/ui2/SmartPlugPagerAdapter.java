/*
 * Gives a smart plug screen a fixed two-page pager: position 0 builds the plug schedule page and
 * any other position the time schedule page, both given the plug id as a string. Tab titles come
 * from string resources through the stored context. Created pages are tracked by position through
 * weak references, recorded after the base adapter creates or restores them and removed before it
 * destroys them.
 */
package com.lordemex.ui2;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lordemex.api.SmartPlug;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleFragment;
import com.lordemex.scheduler.smartplug.TimeScheduleFragment;
import com.phonegap.lordemex.R;

import java.lang.ref.WeakReference;

public class SmartPlugPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private SmartPlug plug;
    private final  SparseArray<WeakReference<Fragment>> fragments = new SparseArray<WeakReference<Fragment>>();

    public SmartPlugPagerAdapter(FragmentManager fm, Context context, SmartPlug plug) {
        super(fm);
        this.context = context;
        this.plug = plug;
    }

    @Override
    public Fragment getItem(int position) {
        // Only 0 and 1 occur because getCount returns 2; any index other than 0 builds the time
        // schedule page.
        if (position == 0) {
            // String.valueOf turns the id into text for the fragment factory, e.g. an id of 42 is
            // passed as "42".
            return SmartPlugScheduleFragment.newInstance(String.valueOf(plug.getId()));
        } else{
            return TimeScheduleFragment.newInstance(String.valueOf(plug.getId()));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        // The base call returns a restored fragment or one built by getItem; the weak reference
        // does not by itself keep it alive.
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
        // Titles follow the same 0/else split as getItem, so tab order matches page order.
        if (position == 0) {
            return context.getString(R.string.smart_plug_schedule_settings_tab);
        } else {
            return context.getString(R.string.smart_plug_schedule_tab);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

}
