/*
 * Gives a gateway screen a fixed two-page pager: position 0 is the schedule settings page and any
 * other position is the schedule page, with tab titles read from string resources through the
 * stored context. Created pages are kept by position as weak references, recorded after the base
 * adapter creates or restores them and removed before it destroys them. The device passed in is
 * only stored.
 */
package com.lordemex.ui2;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.scheduler.gateway.GatewayScheduleFragment;
import com.lordemex.scheduler.gateway.ScheduleSettingsFragment;
import com.phonegap.lordemex.R;

import java.lang.ref.WeakReference;

public class GatewayPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private GatewayDeviceDto device;
    private final  SparseArray<WeakReference<Fragment>> fragments = new SparseArray<WeakReference<Fragment>>();

    public GatewayPagerAdapter(FragmentManager fm, Context context, GatewayDeviceDto device) {
        super(fm);
        this.context = context;
        this.device = device;
    }

    @Override
    public Fragment getItem(int position) {
        // Only 0 and 1 occur because getCount returns 2; any index other than 0 falls through to
        // the schedule page.
        if (position == 0) {
            return ScheduleSettingsFragment.newInstance();
        } else{
            return GatewayScheduleFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        // The base call returns either a restored fragment or one newly made by getItem; the weak
        // reference keeps this map from holding it alive on its own.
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
        // Titles follow the same 0/else split as getItem, so tab order and page order match.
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
