/*
 * Gives the app's screens a shared layout and a few small helpers. onCreate inflates the layout
 * that getLayoutResId returns, and subclasses may override that id. The screen name comes from the
 * runtime class and feeds both getActivityName and the event logging helpers. openLogin replaces
 * the whole task with the login screen.
 */
package com.lordemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordemex.login.LoginActivity;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * Base of the single-fragment screens: sets the layout of {@link #getLayoutResId()} before the
 * subclasses look up their views, and names the screen for analytics.
 */
public abstract class BaseActivity extends PinLockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so a subclass that calls findViewById after its own
		// super.onCreate finds the views of this layout.
		setContentView(getLayoutResId());
	}

	protected int getLayoutResId() {
		return R.layout.activity_fragment_with_toolbar;
	}

	public String getScreenName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getActivityName() {
		return getScreenName();
	}

	public void logEvent(String event) {
		logFirebaseEvent(event);
	}

	public void trackEvent(String event) {
		logFirebaseEvent(event);
	}

	public void logAction(String action) {
		logFirebaseEvent(action, getScreenName());
	}

	public View getContainerView() {
		return findViewById(R.id.fragment_container);
	}

	public void showError(String message) {
		TastyToast.makeText(this, message, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
	}

	public void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK drops every activity of the task, so Back from the
		// login screen cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
