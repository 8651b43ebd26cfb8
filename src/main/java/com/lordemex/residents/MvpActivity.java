package com.lordemex.residents;

import android.os.Bundle;

import com.lordemex.PinLockActivity;

/**
 * Base screen of the MVP screens: creates its presenter and attaches itself as the view in
 * {@link #onCreate}, detaches in {@link #onDestroy}.
 */
public abstract class MvpActivity<P extends MvpPresenter> extends PinLockActivity implements MvpView {

	public P mPresenter;

	public abstract P createPresenter();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = createPresenter();
		if (mPresenter != null) {
			mPresenter.attachView(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPresenter != null) {
			mPresenter.detachView(false);
		}
	}
}
