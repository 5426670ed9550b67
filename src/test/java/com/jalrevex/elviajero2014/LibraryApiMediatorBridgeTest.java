/*
 * Tests the bridge between the library screen and the web page inside the grid's entitlement
 * banner. setUp opens the library and wraps the banner in an ApiMediatorPage. Tests send calls
 * with call and raw text with out, then read what the bridge pushed with update, updates and last.
 * await waits for a pushed value. The tests cover the initial push to every service, the routing
 * of actions and dropping of the rest, the gating of analytics calls by the tracker setting, and
 * pushes after folio, sign-in and network changes.
 */
package com.jalrevex.elviajero2014;

import static com.jalrevex.elviajero2014.ApiMediatorPage.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryApiMediatorBridgeTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;
    private LibraryModel _libraryModel;
    private ApiMediatorPage _page;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a library already open against the stub server; _libraryModel is
        // the model the bridge reports on.
        _activity = ApiMediatorPage.openLibrary();
        _libraryModel = TestSupport.field(_activity, "_libraryModel");
        _page = new ApiMediatorPage(TestSupport.field(_activity.findViewById(R.id.library_grid), "_entitlementBanner"), "Library");
    }

    @Test
    public void bannerPageGetsEveryLibraryServiceOnReady() throws Exception {
        // The service paths of the last _initialize message are compared as a set, so their order
        // does not matter, but the set must hold exactly these eight services.
        assertEquals(Set.of("libraryService", "authenticationService", "deviceService", "configurationService",
                "settingsService", "analyticsService", "transactionService", "dialogService"), values(_page.last("_initialize"), "path"));
        // The folioMap pushed to the page must carry one id for each folio key in the model.
        assertEquals(_libraryModel.getFolios().keySet(), values(_page.update("libraryService").getJSONArray("folioMap"), "id"));
        assertFalse(_page.update("authenticationService").getBoolean("isUserAuthenticated"));
        JSONObject device = _page.update("deviceService");
        // The three device fields are joined into one string so a single assertion shows all of
        // them on failure.
        assertEquals("true MOBILE true", device.get("isOnline") + " " + device.get("networkType") + " " + device.get("isPurchasingEnabled"));
        assertEquals(_activity.getPackageName(), _page.update("configurationService").getString("applicationID"));
        assertTrue(_page.update("settingsService").getJSONObject("analytics").getJSONObject("update").getBoolean("isEnabled"));
    }

    @Test
    public void actionsReachTheirServicesAndTheRestIsDropped() throws Exception {
        // Call data is written with single quotes. The reply echoes the callbackId c1 next to the
        // result.
        _page.call("configurationService", "{'method':'canOpenURL','url':'nowhere:x','callbackId':'c1'}");
        assertEquals("{\"callbackId\":\"c1\",\"urlCanBeOpened\":false}", _page.update("configurationService").toString());

        _page.call("settingsService", "{'method':'displaySettingsDialog'}");
        // displaySettingsDialog must start SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());

        // The pushed count is taken before three inputs that must push nothing: an unknown
        // service, an openURL action, and truncated text that is not valid JSON.
        int sent = _page.count();
        _page.call("noSuchService", "{'method':'canOpenURL','url':'x:y','callbackId':'c3'}");
        _page.call("configurationService", "{'method':'openURL','url':'x:y','callbackId':'c4'}");
        _page.out("{'event':{'type':'LibraryAPIActions'");
        assertEquals(sent, _page.count());
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("JS_BRIDGE");
        // The last JS_BRIDGE log line must report the truncated text as unparseable.
        assertTrue(logged.get(logged.size() - 1).msg.startsWith("Can't parse JSON data from bridge"));
    }

    @Test
    public void analyticsCallsAreTrackedOnlyWhileTrackingIsOn() throws Exception {
        String[] methods = {"trackPurchaseStart", "trackPurchaseComplete", "trackCustomEvent"};
        // The same event, with product p2 and category single, is sent through each of the three
        // methods.
        String data = "{'method':'%s','event':{'analyticsEvent':'customEvent3','variables':"
                + "{'productId':'p2','entitlementCategory':'single','purchasePrice':'$2.99'}}}";
        for (String method : methods) {
            _page.call("analyticsService", String.format(data, method));
        }
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
            // Each log message is cut at its first ", , ", so "FOLIO_PURCHASE_START [SINGLE, p2, ,
            // ..." becomes "FOLIO_PURCHASE_START [SINGLE, p2".
            tracked.add(item.msg.substring(0, item.msg.indexOf(", , ")));
        }
        assertEquals(List.of("FOLIO_PURCHASE_START [SINGLE, p2", "FOLIO_PURCHASE_COMPLETE [SINGLE, p2", "CUSTOM_EVENT3 [p2"), tracked);

        ((TrackerService) TestSupport.field(TestSupport.field(_page._mediator, "_settingsApi"), "_trackerService")).setTrackerEnabled(false);
        // Waits until settingsService pushes analytics isEnabled false, so the bridge has seen
        // tracking turned off before the second round of calls.
        _page.await("settingsService.analytics", "isEnabled", false);
        for (String method : methods) {
            _page.call("analyticsService", String.format(data, method));
        }
        // Still three ANALYTICS entries, so the second round logged nothing.
        assertEquals(3, ShadowLog.getLogsForTag("ANALYTICS").size());
    }

    @Test
    public void folioMapChangesArePushed() throws Exception {
        File folios = new File(_server.getDataDir(), "folios");
        // Renaming the folder swaps a folio id on the stub server. The folios folder's time is
        // moved ten seconds ahead so the next update sees the catalog as changed.
        new File(folios, "guia-playas-2014").renameTo(new File(folios, "guia-playas-2015"));
        folios.setLastModified(System.currentTimeMillis() + 10000);
        _libraryModel.update();
        // The pushed folioMap change that has an add key lists the new id. The first folioMap push
        // lists the old id as removed.
        assertEquals(Set.of("guia-playas-2015"), values(_page.await("libraryService.folioMap", "add", null).getJSONArray("add"), "id"));
        assertEquals(Set.of("guia-playas-2014"), values(_page.updates("libraryService.folioMap").get(0).getJSONArray("remove"), "id"));

        ((OperationFactory) TestSupport.field(_libraryModel, "_operationFactory")).createFolioDownload(
                _libraryModel.getFolios().get("elviajero-2014-01")).start(TestSupport.field(_libraryModel, "_executor"));
        // After the download of elviajero-2014-01 finishes, its currentStateChangingOperation is
        // pushed as null. The push just before that one carries installedVersion 1.
        String path = "libraryService.folioMap['elviajero-2014-01']";
        _page.await(path, "currentStateChangingOperation", JSONObject.NULL);
        assertEquals(1, _page.updates(path).get(_page.updates(path).size() - 2).get("installedVersion"));
    }

    @Test
    public void signInAndNetworkChangesArePushed() throws Exception {
        // The stub server's credentials; the authentication push must carry the user name once
        // isUserAuthenticated is true.
        _libraryModel.signIn("lector@elviajero.test", "viajero2014");
        assertEquals("lector@elviajero.test", _page.await("authenticationService", "isUserAuthenticated", true).getString("userName"));

        // With no active network and a connectivity broadcast, deviceService must push isOnline
        // false with networkType UNKNOWN.
        shadowOf(_activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        _activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("UNKNOWN", _page.await("deviceService", "isOnline", false).getString("networkType"));
    }
}
