/*
 * Checks the review prompt tied to alarm changes. The third change from the dashboard stores one
 * record in Gateway_Rating_Prod and requests the Play in-app review once. Later changes in the
 * same app version do neither. changeAlarm drives the dashboard's alarm chooser and waits until
 * the status text changes. ratingRecords reads the collection through RatingTest.firestore, and
 * reviewRequests counts the Play library's log lines.
 */
package com.lordemex.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordemex.LordemexApplication;
import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ReviewPromptTest extends SignInSteps {

    /** Taps the alarm icon, then the chooser's first choice, and lets time pass until the new state shows. */
    private static void changeAlarm(Activity dashboard) throws InterruptedException {
        TextView status = dashboard.findViewById(R.id.dashboard_alarm_status_text);
        // Both texts are kept so the wait below can tell a finished change from an unchanged or
        // still-loading status.
        String before = status.getText().toString(), loading = dashboard.getString(R.string.alarm_loading_text);
        dashboard.findViewById(R.id.dashboard_alarm_icon).performClick();
        // 800 ms of app time lets the chooser appear before its visibility is checked.
        pass(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
        dashboard.findViewById(R.id.dashboard_change_alarm_first).performClick();
        // The loop runs at most 100 rounds. Each round moves app time on by 100 ms and sleeps 20
        // ms of real time. It stops once the status differs from both the old and the loading
        // text. The worst case is 10 s of app time and about 2 s of real time, after which the
        // assertNotEquals fails.
        for (int i = 0; i < 100 && (before.equals(status.getText().toString()) || loading.equals(status.getText().toString())); i++) {
            pass(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotEquals(before, status.getText().toString());
        settle();
    }

    private static int ratingRecords() throws Exception {
        Map<String, Map<String, Object>> records = RatingTest.firestore("Gateway_Rating_Prod");
        // A collection that was never written counts as zero records.
        return records == null ? 0 : records.size();
    }

    /** Requests of the in-app review flow, as the Play library reports them (the host has no Play Store to show it). */
    private static long reviewRequests() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("requestInAppReview (com.phonegap.lordemex)")).count();
    }

    @Test
    public void thirdAlarmChangeStoresARatingRecordAndRequestsTheReviewOncePerVersion() throws Exception {
        portal.alarm().addProperty("on", false);
        portal.alarm().addProperty("atHome", false);
        Activity dashboard = dashboard().get();
        // Counts are compared against this starting value, not against zero.
        int stored = ratingRecords();

        changeAlarm(dashboard);
        changeAlarm(dashboard);
        assertEquals(stored, ratingRecords());
        // Two changes are not enough to write a record or request a review.
        assertEquals(0, reviewRequests());
        changeAlarm(dashboard);
        assertEquals(stored + 1, ratingRecords());
        assertEquals(1, reviewRequests());
        // reduce keeps the last value in the map's iteration order.
        Map<String, Object> record = RatingTest.firestore("Gateway_Rating_Prod").values().stream()
                .reduce((first, second) -> second).get();
        assertEquals(1, record.get("userId"));
        assertEquals("android-2.6.5", record.get("platformAndVersion"));
        // The stored version marks this version as already prompted, which stops the later changes
        // from prompting again.
        assertEquals("2.16.3", LordemexApplication.getInstance().getString("ALARM_STATUS_RATING_LAST_VERSION"));

        changeAlarm(dashboard);
        changeAlarm(dashboard);
        changeAlarm(dashboard);
        assertEquals(stored + 1, ratingRecords());
        assertEquals(1, reviewRequests());
        // At least six PUTs show that the later changes reached the portal even though they wrote
        // no record.
        assertTrue(portal.requestLog().stream().filter(call -> call.equals("PUT homeOauth/secure/v1/alarmsystem")).count() >= 6);
    }
}
