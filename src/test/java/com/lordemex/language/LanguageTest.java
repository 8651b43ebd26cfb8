/*
 * Checks that a language picked in settings is stored and that every screen on the back stack is
 * recreated in that language. The test keeps ActivityControllers for the dashboard, settings and
 * language screens. It pauses and stops each screen once another opens over it, so that restart
 * and resume on the way back behave like navigating back on a device. Recreation is detected with
 * assertNotSame on the controller's current activity, and the language is read from each
 * activity's resource configuration.
 */
package com.lordemex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lordemex.LanguageActivity;
import com.lordemex.SingleFragmentDrawerActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LanguageTest extends SignInSteps {

    /**
     * Takes the first locale of the activity's configuration as a language code, for example "nl"
     * once Nederlands is chosen.
     */
    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void chosenLanguageIsStoredAndTheScreensFollowIt() throws Exception {
        ActivityController<? extends Activity> dashboard = dashboard();
        ActivityController<? extends Activity> settings = openController(fromDrawer(dashboard.get(), R.string.menu_settings));
        // Stopped only after settings is open, so the dashboard sits underneath it the way it
        // would on a device.
        dashboard.pause().stop();
        tapText(settings.get().findViewById(R.id.settings_list), settings.get().getString(R.string.settings_language_title));
        ActivityController<? extends Activity> language = openController(started(settings.get()));
        settings.pause().stop();
        assertEquals(LanguageActivity.class, language.get().getClass());
        assertTrue(visibleTexts(language.get()).containsAll(List.of("Deutsch", "English", "Français", "Nederlands")));

        Activity before = language.get();
        tapText(before.findViewById(R.id.languages_list), "Nederlands");
        // One second of looper time covers the stored preference, the toast and the recreation of
        // the language screen.
        pass(java.time.Duration.ofSeconds(1));
        assertEquals("nl", QueryPreferences.getStoredLanguage(before));
        assertEquals("De app spreekt nu Nederlands.", ShadowToast.getTextOfLatestToast());
        // The controller now holds a new instance, which means the screen was recreated rather
        // than only relabelled.
        assertNotSame(before, language.get());
        assertEquals("nl", language(language.get()));
        assertTrue(visibleTexts(language.get()).contains("Taal"));

        // Back finishes the language screen, but Robolectric does not bring the activity
        // underneath forward by itself, so the settings controller is restarted and resumed by
        // hand.
        language.get().onBackPressed();
        Activity oldSettings = settings.get();
        settings.restart().resume();
        pass(java.time.Duration.ofSeconds(1));
        assertNotSame(oldSettings, settings.get());
        assertEquals("nl", language(settings.get()));
        assertTrue(visibleTexts(settings.get()).containsAll(List.of("Instellingen", "Jouw apparaten", "Taal", "Taal van de app")));

        settings.get().onBackPressed();
        Activity oldDashboard = dashboard.get();
        dashboard.restart().resume();
        pass(java.time.Duration.ofSeconds(1));
        assertNotSame(oldDashboard, dashboard.get());
        assertEquals("nl", language(dashboard.get()));
        SingleFragmentDrawerActivity drawer = (SingleFragmentDrawerActivity) dashboard.get();
        // Opens the drawer through the activity's fields without animation, so its Dutch menu
        // labels are laid out for visibleTexts.
        drawer.drawerLayout.openDrawer(drawer.navigationView, false);
        pass(java.time.Duration.ofMillis(100));
        assertTrue(visibleTexts(dashboard.get()).containsAll(List.of("Meldingen", "Onderhoud", "Instellingen", "Klantenservice")));
    }
}
