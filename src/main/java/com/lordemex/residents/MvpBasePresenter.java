/*
 * A presenter's link to its view: getView returns null, and isAttached false, before any attach,
 * after detachView, or once the view has been garbage-collected.
 */
package com.lordemex.residents;

import java.lang.ref.WeakReference;

/**
 * Presenter base: holds its view weakly between {@link #attachView} and {@link #detachView}.
 */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

	private WeakReference<V> viewRef;

	@Override
	public void attachView(V view) {
		viewRef = new WeakReference<>(view);
	}

	@Override
	public void detachView(boolean retainInstance) {
		// retainInstance is not read, and a second detach does nothing.
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
	}

	@Override
	public V getView() {
		return viewRef == null ? null : viewRef.get();
	}

	@Override
	public boolean isAttached() {
		return getView() != null;
	}
}
