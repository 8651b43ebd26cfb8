/*
 * Presenter contract: attach a view, detach it, expose it and its attachment state.
 */
package com.lordemex.residents;

public interface MvpPresenter<V extends MvpView> {

	void attachView(V view);

	void detachView(boolean retainInstance);

	V getView();

	boolean isAttached();
}
