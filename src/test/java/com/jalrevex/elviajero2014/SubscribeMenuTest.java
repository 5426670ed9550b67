/*
 * Checks the subscribe menu entry against the stub purchasing service, the Subscription rows it
 * stores, and the Marketplace setting. Setup waits for the initial library update to finish. Each
 * subscribe call builds and prepares a fresh menu, selects the item and waits for a result toast.
 * tearDown resets the purchasing stub's paid flag.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrevex.elviajero2014.jsapi.DeviceApi;
import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.jsapi.LibraryApiMediator;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.model.Subscription;
import com.jalrevex.elviajero2014.purchasing.StubPurchasingService;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeMenuTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;

    @Before
    public void setUp() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestSupport.waitFor("the library update", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return model().getCurrentStateChangingOperation() == null;
            }
        });
    }

    @After
    public void tearDown() {
        // The paid answer is set through a static method, so it is reset for the tests that
        // follow.
        StubPurchasingService.setAnswersPaid(false);
    }

    private static LibraryModel model() throws Exception {
        return TestSupport.field(MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class), "_libraryModel");
    }

    /**
     * Both create and prepare run, so the subscribe item's visibility reflects the current state,
     * e.g. hidden once subscribed.
     */
    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(_activity);
        _activity.onCreateOptionsMenu(menu);
        _activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * message is a string resource id; the wait ends when the latest toast shows that text.
     */
    private void subscribe(int message) throws Exception {
        RoboMenu menu = menu();
        assertTrue(menu.findItem(R.id.menu_subscribe).isVisible());
        _activity.onOptionsItemSelected(menu.findItem(R.id.menu_subscribe));
        final String text = _activity.getString(message);
        TestSupport.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void unpaidSubscribeFromTheMenuRecordsNothing() throws Exception {
        // Unpaid: the failure toast, no subscription, and no row stored.
        subscribe(R.string.subscribe_failed);
        assertFalse(model().isCurrentlySubscribed());
        assertEquals(0, Subscription.getDao().countOf());
    }

    @Test
    public void paidSubscribeAddsAnOpenEndedSubscriptionThatSurvivesARestart() throws Exception {
        StubPurchasingService.setAnswersPaid(true);
        subscribe(R.string.subscribe_done);
        assertTrue(model().isCurrentlySubscribed());
        assertFalse(menu().findItem(R.id.menu_subscribe).isVisible());
        List<Subscription> stored = Subscription.getDao().queryForAll();
        assertEquals(1, stored.size());
        // A null end date marks the stored subscription as open-ended.
        assertNull(stored.get(0).getEndDate());
        // After the restart the new model must still see the subscription from the database.
        TestSupport.restart();
        assertTrue(model().isCurrentlySubscribed());
    }

    @Test
    public void onlyAnOpenEndedSubscriptionIsActive() throws Exception {
        // A subscription from the epoch to 1000 ms has an end date and is not active after a
        // restart; the one from 2000 ms with a null end date is.
        new Subscription("com.jalrevex.elviajero2014.subscription", new Date(0), new Date(1000)).persist();
        TestSupport.restart();
        assertFalse(model().isCurrentlySubscribed());
        new Subscription("com.jalrevex.elviajero2014.subscription", new Date(2000), null).persist();
        TestSupport.restart();
        assertTrue(model().isCurrentlySubscribed());
    }

    @Test
    public void marketplaceNoneHasNoSubscribeEntryAndDisablesPurchasing() throws Exception {
        // Setting Marketplace to NONE in the live settings Properties hides the menu entry, and a
        // new LibraryApiMediator's DeviceApi reports purchasing disabled on activation.
        Properties settings = TestSupport.field(TestSupport.field(_activity, "_settingsService"), "_settings");
        settings.setProperty("Marketplace", "NONE");
        assertFalse(menu().findItem(R.id.menu_subscribe).isVisible());
        JsApiMediator page = new LibraryApiMediator(null);
        DeviceApi deviceApi = TestSupport.field(page, "_deviceApi");
        assertFalse(deviceApi.activate(page).getJSONObject("update").getBoolean("isPurchasingEnabled"));
    }
}
