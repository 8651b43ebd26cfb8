/*
 * Sends the boot-completed and package-replaced broadcasts to the app and checks three things. The
 * geofence service starts only when auto-arm is on. It carries the boot flag only after a boot. An
 * update deletes the stored geofence log file. Each test first broadcasts with auto-arm off and
 * asserts nothing started, then turns auto-arm on and repeats the same broadcast.
 */
package com.lordemex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lordemex.AppTestSupport;
import com.lordemex.api.QueryPreferences;
import com.lordemex.helper.GeofenceLogs;
import com.lordemex.house.geofence.GeofenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The system's broadcasts after a restart of the phone and after an update of the app. */
@RunWith(RobolectricTestRunner.class)
public class BootAndUpdateTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheGeofenceServiceOnlyWithAutoArm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so the looper is drained before the queue of
        // started services is read.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        QueryPreferences.setAutoArmEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("service_started_from_boot", false));
    }

    @Test
    public void updateClearsTheGeofenceLogAndStartsTheServiceWithAutoArm() throws Exception {
        // The log is written straight to the path getGeofenceLogDirectory returns, so the test can
        // watch the receiver delete it.
        File log = new File(GeofenceLogs.getGeofenceLogDirectory(app));
        Files.writeString(log.toPath(), "entered home\n");                      // a log from before the update

        // The package is set explicitly, so the broadcast reaches only this app, as the system's
        // replaced broadcast does.
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        app.sendBroadcast(replaced);
        ShadowLooper.idleMainLooper();
        assertFalse(log.exists());
        assertNull(QueryPreferences.getGeofencingLogs(app));                    // the receiver deleted it
        // Without auto-arm the update still deletes the log but starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        QueryPreferences.setAutoArmEnabled(app, true);
        app.sendBroadcast(replaced);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), started.getComponent().getClassName());
        // Only a boot adds the flag; after an update the extra is missing altogether rather than
        // false.
        assertFalse(started.hasExtra("service_started_from_boot"));
    }
}
