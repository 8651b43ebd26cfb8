/*
 * Empty observable singleton for UI-thread data binding, with no members.
 */
package com.lordemex.api;

import android.databinding.BaseObservable;
import android.support.annotation.UiThread;

import javax.inject.Singleton;

@Singleton
@UiThread
public class LordemexLab extends BaseObservable {

}
