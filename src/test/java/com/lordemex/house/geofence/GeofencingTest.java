/*
 * Tests auto-arm once it is already on: setUp writes the preferences AutoArmTest leaves behind,
 * and startFromLauncher boots the launcher activity so its splash restarts GeofenceService. moveTo
 * feeds a GPS fix to the shadow location manager and expects one broadcast to
 * StartJobIntentServiceReceiver, which queues a job. The test then runs GeofenceTransitionService
 * itself with that broadcast, which reports the resident's state to the portal and may post a
 * notification. notification and idOf find posted notifications by id, which the shadow's list
 * alone does not carry.
 */
package com.lordemex.house.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.model.LatLng;
import com.lordemex.api.QueryPreferences;
import com.lordemex.house.AutoArmTest;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.lordemex.worksWith.ScreenTestSupport;
import com.phonegap.lordemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto arm running: the splash restarts the geofence service; coming home, leaving and GPS off reach the portal. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest extends ScreenTestSupport {

    /**
     * The home position, set as both the fence target and the home target.
     */
    private static final LatLng HOME = new LatLng(52.36, 4.88);

    private Application app;

    @Before
    public void setUp() throws Exception {
        // a new process: JobIntentService keeps the job scheduler of the first process that queued work
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        AutoArmTest.location(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // auto arm was switched on for the home (see AutoArmTest)
        QueryPreferences.setAutoArmEnabled(app, true);
        QueryPreferences.setGeofenceTarget(app, HOME);
        QueryPreferences.setHomeTarget(app, HOME);
        // The zoom comes from the default radius at HOME, as the area screen would store it, so
        // the fence comes out at the default radius.
        QueryPreferences.setGeofenceZoom(app, new GeofenceManager(app).zoomForDefaultRadius(HOME));
        QueryPreferences.setGeofenceEnabled(app, true);
    }

    /** The phone starts the app from its icon: the splash restarts the service, which the system then runs. */
    private GeofenceService startFromLauncher() throws Exception {
        // setup takes the launcher activity through create, start and resume, which is where the
        // service gets started.
        Robolectric.buildActivity(launcherActivity(), new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), started.getComponent().getClassName());
        // The recorded start is run as the system would; the returned instance lets tests check or
        // stop it.
        GeofenceService service = Robolectric.buildService(GeofenceService.class, started).create().startCommand(0, 1).get();
        tick(0);
        return service;
    }

    /** The phone is now at lat/lng: Play services reports a crossing; the system then runs the queued job with that intent. */
    private void moveTo(double lat, double lng) throws Exception {
        // Counting broadcasts first lets the check demand exactly one new broadcast per move.
        int before = shadowOf(app).getBroadcastIntents().size();
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        tick(0);
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        Intent transition = sent.get(sent.size() - 1);
        assertEquals(StartJobIntentServiceReceiver.class.getName(), transition.getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver must have queued job 42 before the test runs that work itself.
        assertNotNull("the receiver queued the job", jobs.getPendingJob(42));
        // onHandleWork is called directly with the broadcast intent instead of waiting for the
        // scheduler.
        GeofenceTransitionService job = Robolectric.buildService(GeofenceTransitionService.class).create().get();
        job.onHandleWork(transition);
        tick(0);
    }

    private Notification notification(int id) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Notifications without a title are skipped, and the id comes from idOf.
            if (shadowOf(n).getContentTitle() != null && id == idOf(n)) return n;
        }
        return null;
    }

    private int idOf(Notification n) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ids come from the active notifications, matched by identity with the instance from
        // the shadow's list; -1 when none matches.
        for (android.service.notification.StatusBarNotification s : nm.getActiveNotifications()) if (s.getNotification() == n) return s.getId();
        return -1;
    }

    @Test
    public void comingHomeWithTheAlarmOnAsksToDisarmAndLeavingIsReported() throws Exception {
        // An alarm that is on makes coming home ask to disarm.
        portal.alarm().addProperty("on", true);
        GeofenceService service = startFromLauncher();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, GeofencingClient.getRegisteredGeofences(app).size());

        // 52.3601, 4.8801 is about 13 m from HOME, inside the 500 m fence; 52.40, 4.95 below is
        // roughly 6.5 km away, outside it.
        moveTo(52.3601, 4.8801);
        assertEquals("AT_HOME", portal.resident(1).get("state").getAsString());
        Notification disarm = notification(1);
        assertEquals(app.getString(R.string.geofence_enter_title), shadowOf(disarm).getContentTitle().toString());
        // The notification opens PinEnterActivity with notification_extras true.
        Intent pin = shadowOf(disarm.contentIntent).getSavedIntent();
        assertEquals(PinEnterActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(pin.getBooleanExtra("notification_extras", false));

        moveTo(52.40, 4.95);
        assertEquals("NOT_AT_HOME", portal.resident(1).get("state").getAsString());
        // Leaving sets a left-home mark, which is cleared again once 10 s have passed.
        assertTrue(QueryPreferences.didResidentLeaveGeofence(app));
        tick(10_000);
        assertFalse(QueryPreferences.didResidentLeaveGeofence(app));

        moveTo(52.3601, 4.8801);
        // The failure is queued after re-entering, so it hits only the exit report, and the portal
        // keeps AT_HOME from that re-entry.
        portal.failNext("resident/location", 500, "down");
        moveTo(52.40, 4.95);
        assertEquals("AT_HOME", portal.resident(1).get("state").getAsString());
        assertFalse("a failed report leaves no left-home mark", QueryPreferences.didResidentLeaveGeofence(app));

        // Each transition is also written to a stored log.
        String log = QueryPreferences.getGeofencingLogs(app);
        assertTrue(log.contains("GEOFENCE_TRANSITION_ENTER triggered"));
        assertTrue(log.contains("GEOFENCE_TRANSITION_EXIT triggered"));
    }

    @Test
    public void gpsOffShowsItsNotificationAndReportsUnknown() throws Exception {
        // Starting AT_HOME makes the change to UNKNOWN visible.
        portal.resident(1).addProperty("state", "AT_HOME");
        startFromLauncher();
        // With the service running, switching location off reports UNKNOWN and posts notification
        // 42.
        AutoArmTest.location(false);
        tick(0);
        assertEquals("UNKNOWN", portal.resident(1).get("state").getAsString());
        Notification gps = notification(42);
        assertEquals(app.getString(R.string.gps_notification_title), shadowOf(gps).getContentTitle().toString());

        AutoArmTest.location(true);
        tick(0);
        // Location back on removes notification 42.
        assertNull(notification(42));
        // coming home is still noticed
        moveTo(52.3601, 4.8801);
        assertEquals("AT_HOME", portal.resident(1).get("state").getAsString());
        // The alarm is not on in this test, so entering posts nothing under id 1.
        assertNull("alarm off: no question to disarm", notification(1));
    }

    @Test
    public void aStoppedServiceNoLongerReportsGpsOff() throws Exception {
        portal.resident(1).addProperty("state", "AT_HOME");
        GeofenceService service = startFromLauncher();
        // onDestroy is called directly, as on a stop; afterwards location going off must neither
        // reach the portal nor post notification 42.
        service.onDestroy();
        AutoArmTest.location(false);
        tick(0);
        assertEquals("AT_HOME", portal.resident(1).get("state").getAsString());
        assertNull(notification(42));
    }
}
