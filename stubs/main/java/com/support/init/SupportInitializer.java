/*
 * Stand-in for the start-up helper of an outside support library (com.support.init), which no registry here
 * serves.
 */
package com.support.init;

import android.app.Application;

import timber.log.Timber;

/**
 * Start-up of the support libraries the app logs through: plants Timber's debug tree once.
 */
public final class SupportInitializer {

    private SupportInitializer() {
    }

    public static void initialize(Application application) {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
