/*
 * Base fragment that pairs a view with a presenter. A presenter is created only if none exists
 * yet, so an existing instance is reused, and it is attached on each onViewCreated.
 */
package com.lordemex.residents;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lordemex.BaseFragment;

public abstract class MvpFragment<P extends MvpPresenter> extends BaseFragment implements MvpView {

	public P mPresenter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mPresenter == null) {
			mPresenter = createPresenter();
		}
		mPresenter.attachView(this);
	}

	public abstract P createPresenter();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPresenter != null) {
			// The retain-instance flag is passed on, so the presenter's detachView can tell
			// whether this fragment survives recreation.
			mPresenter.detachView(getRetainInstance());
		}
	}
}
