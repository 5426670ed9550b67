/*
 * Opens the settings screen from the library menu, turns off the tracking and mobile-warning check
 * boxes, and checks the effects. The change must reach the library's banner page, let a download
 * start without a warning dialog, and still hold after a restart. Setup wraps the library grid's
 * _entitlementBanner view as the "Library" page. downloadsAtOnce probes the warning with a fresh
 * CoverView's AlertUtils and reports whether the download callback ran.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.library.CoverView;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;
import com.jalrevex.elviajero2014.utils.AlertUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private LibraryActivity _library;
    private ApiMediatorPage _page;

    @Before
    public void setUp() throws Exception {
        _library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _page = new ApiMediatorPage(TestSupport.field(_library.findViewById(R.id.library_grid), "_entitlementBanner"), "Library");
    }

    /**
     * Asserting the intent's target first makes a wrongly wired menu item fail here, not later
     * with an unrelated error.
     */
    private static SettingsActivity open(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static boolean downloadsAtOnce(SettingsActivity settings) throws Exception {
        // A one-element array, since the anonymous Runnable can only capture an effectively final
        // local.
        final boolean[] started = {false};
        AlertUtils alertUtils = TestSupport.field(new CoverView(settings, null, null), "_alertUtils");
        alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
            @Override
            public void run() {
                started[0] = true;
            }
        }, null);
        // Idling the main looper lets the warning dialog or the callback run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Ties the two outcomes together: the callback ran exactly when no dialog was shown, so a
        // warning both blocks and shows.
        assertEquals(started[0], ShadowAlertDialog.getLatestAlertDialog() == null);
        return started[0];
    }

    @Test
    public void togglesFromTheMenuReachThePageAndDownloadsAndSurviveARestart() throws Exception {
        _library.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        SettingsActivity settings = open(shadowOf(_library).getNextStartedActivity());
        CheckBox tracking = (CheckBox) settings.findViewById(R.id.settings_tracking);
        CheckBox mobileWarning = (CheckBox) settings.findViewById(R.id.settings_mobile_warning);
        assertTrue(tracking.isChecked());
        assertTrue(mobileWarning.isChecked());
        // Both boxes start checked, so the first download waits behind the warning.
        assertFalse(downloadsAtOnce(settings));

        tracking.performClick();
        mobileWarning.performClick();
        // Waits until the banner page sees analytics disabled, so the tracking click has taken
        // effect before the restart.
        _page.await("settingsService.analytics", "isEnabled", false);

        TestSupport.restart();
        // Clears the dialog left from the first probe; otherwise getLatestAlertDialog would still
        // return it and the second probe's check would fail.
        ShadowAlertDialog.reset();
        // Built with no intent after the restart, so both unchecked boxes and the disabled tracker
        // must come from stored state.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_tracking)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_mobile_warning)).isChecked());
        assertFalse(((TrackerService) TestSupport.field(settings, "_trackerService")).getTrackerEnabled());
        assertTrue(downloadsAtOnce(settings));
    }
}
