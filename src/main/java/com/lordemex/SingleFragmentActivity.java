/*
 * Base activity that hosts exactly one fragment in the fragment_container view. It adds the
 * subclass's initial fragment only on a fresh start, lets a CallbackFragment take over the back
 * button when its intercept flag is set, and sends fragment events to analytics logging. It
 * implements FragmentCallbacks so that the fragments' onAttach cast succeeds, and leaves showError
 * to subclasses.
 */
package com.lordemex;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.phonegap.lordemex.R;

/**
 * Base class for all activities with single visible fragment
 *
 */
public abstract class SingleFragmentActivity extends BaseActivity implements CallbackFragment.FragmentCallbacks {

	protected abstract Fragment createInitialFragment();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

		// After recreation the FragmentManager restores the earlier fragment into the container,
		// so adding it again would stack a second copy.
		if (fragment == null) {
			final Fragment initialFragment = createInitialFragment();
			fragmentManager.beginTransaction().add(R.id.fragment_container, initialFragment).commit();
		}
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
	
	@Override
	public void onBackPressed() {
		// check if there is a fragment attached to this activity && it has to be CallBackFragment
		if (getCurrentFragment() instanceof CallbackFragment) {
			if (((CallbackFragment) getCurrentFragment()).isBackButtonIntercepted()) {
				((CallbackFragment) getCurrentFragment()).onInterceptedBackPressed();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
    	
	@Override
	public void onEvent(String event) {
		logEvent(event);
	}
}
