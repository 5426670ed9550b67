package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryApiMediatorBridgeTest {

    @Rule
    public StubServerRule _server = new StubServerRule();

    private LibraryActivity _activity;
    private LibraryModel _libraryModel;
    private BackgroundExecutor _executor;
    private ApiMediatorPage _page;

    static Set<String> ids(JSONArray folios) throws Exception {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < folios.length(); i++) {
            ids.add(folios.get(i) instanceof JSONObject ? folios.getJSONObject(i).getString("id") : folios.getString(i));
        }
        return ids;
    }

    @Before
    public void setUp() throws Exception {
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _libraryModel = TestSupport.field(_activity, "_libraryModel");
        _executor = TestSupport.field(_libraryModel, "_executor");
        TestSupport.waitFor("the catalog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _libraryModel.getFolios().size() == 4 && _libraryModel.getCurrentStateChangingOperation() == null;
            }
        });
        WebView banner = TestSupport.field(_activity.findViewById(R.id.library_grid), "_entitlementBanner");
        _page = new ApiMediatorPage(banner, "Library");
    }

    @Test
    public void bannerPageGetsEveryLibraryServiceOnReady() throws Exception {
        Set<String> paths = new HashSet<>();
        JSONArray init = _page.last("_initialize");
        for (int i = 0; i < init.length(); i++) {
            paths.add(init.getJSONObject(i).getString("path"));
        }
        assertEquals(Set.of("libraryService", "authenticationService", "deviceService", "configurationService",
                "settingsService", "analyticsService", "transactionService", "dialogService"), paths);
        assertEquals(Set.of("elviajero-2014-01", "elviajero-2014-02", "elviajero-2014-03", "guia-playas-2014"),
                ids(_page.update("libraryService").getJSONArray("folioMap")));
        assertFalse(_page.update("authenticationService").getBoolean("isUserAuthenticated"));
        JSONObject device = _page.update("deviceService");
        assertTrue(device.getBoolean("isOnline"));
        assertEquals("MOBILE", device.getString("networkType"));
        assertTrue(device.getBoolean("isPurchasingEnabled"));
        assertEquals(_activity.getPackageName(), _page.update("configurationService").getString("applicationID"));
        assertTrue(_page.update("settingsService").getJSONObject("analytics").getJSONObject("update").getBoolean("isEnabled"));
    }

    @Test
    public void actionsReachTheirServicesAndTheRestIsDropped() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.View";
        shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://elviajero.test/")), browser);
        _page.call("configurationService", "{\"method\":\"canOpenURL\",\"url\":\"https://elviajero.test/\",\"callbackId\":\"c1\"}");
        assertEquals("c1", _page.update("configurationService").getString("callbackId"));
        assertTrue(_page.update("configurationService").getBoolean("urlCanBeOpened"));
        _page.call("configurationService", "{\"method\":\"canOpenURL\",\"url\":\"nowhere:x\",\"callbackId\":\"c2\"}");
        assertEquals("c2", _page.update("configurationService").getString("callbackId"));
        assertFalse(_page.update("configurationService").getBoolean("urlCanBeOpened"));

        _page.call("settingsService", "{\"method\":\"displaySettingsDialog\"}");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());

        int sent = _page.count();
        _page.call("noSuchService", "{\"method\":\"canOpenURL\",\"url\":\"https://elviajero.test/\",\"callbackId\":\"c3\"}");
        _page.call("configurationService", "{\"method\":\"openURL\",\"url\":\"https://elviajero.test/\",\"callbackId\":\"c4\"}");
        _page.call("settingsService", "{\"method\":\"displayAboutDialog\"}");
        _page.out("{\"event\":{\"type\":\"LibraryAPIActions\"");
        assertEquals(sent, _page.count());
        assertNull(shadowOf(_activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("JS_BRIDGE").get(ShadowLog.getLogsForTag("JS_BRIDGE").size() - 1).msg
                .startsWith("Can't parse JSON data from bridge"));
    }

    @Test
    public void analyticsCallsAreTrackedOnlyWhileTrackingIsOn() throws Exception {
        String[] methods = {"trackPurchaseStart", "trackPurchaseComplete", "trackCustomEvent"};
        String data = "{\"method\":\"%s\",\"event\":{\"analyticsEvent\":\"customEvent3\",\"variables\":{"
                + "\"productId\":\"com.jalrevex.elviajero2014.issue201402\",\"entitlementCategory\":\"single\",\"purchasePrice\":\"$2.99\"}}}";
        for (String method : methods) {
            _page.call("analyticsService", String.format(data, method));
        }
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANALYTICS")) {
            tracked.add(item.msg.substring(0, item.msg.indexOf(", , ")));
        }
        assertEquals(List.of("FOLIO_PURCHASE_START [SINGLE, com.jalrevex.elviajero2014.issue201402",
                "FOLIO_PURCHASE_COMPLETE [SINGLE, com.jalrevex.elviajero2014.issue201402",
                "CUSTOM_EVENT3 [com.jalrevex.elviajero2014.issue201402"), tracked);

        Object settingsApi = TestSupport.field(TestSupport.field(_page, "_mediator"), "_settingsApi");
        ((TrackerService) TestSupport.field(settingsApi, "_trackerService")).setTrackerEnabled(false);
        _page.waitFor("tracking off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _page.update("settingsService.analytics") != null;
            }
        });
        assertFalse(_page.update("settingsService.analytics").getBoolean("isEnabled"));
        for (String method : methods) {
            _page.call("analyticsService", String.format(data, method));
        }
        assertEquals(3, ShadowLog.getLogsForTag("ANALYTICS").size());
    }

    @Test
    public void folioMapChangesArePushed() throws Exception {
        File folios = new File(_server.getDataDir(), "folios");
        File added = new File(folios, "elviajero-2014-04");
        added.mkdirs();
        Files.writeString(new File(added, "folio.properties").toPath(),
                "productId=com.jalrevex.elviajero2014.issue201404\ntitle=El Viajero\nnumber=Abril 2014\ndate=2014-04-01\nversion=1\nfree=true\n");
        for (File file : new File(folios, "guia-playas-2014").listFiles()) {
            file.delete();
        }
        new File(folios, "guia-playas-2014").delete();
        folios.setLastModified(System.currentTimeMillis() + 10000);
        _libraryModel.update();
        _page.waitFor("the added folio", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _page.update("libraryService.folioMap") != null && _page.update("libraryService.folioMap").has("add");
            }
        });
        assertEquals(Set.of("elviajero-2014-04"), ids(_page.update("libraryService.folioMap").getJSONArray("add")));
        assertEquals(Set.of("guia-playas-2014"), ids(_page.updates("libraryService.folioMap").get(0).getJSONArray("remove")));

        ((OperationFactory) TestSupport.field(_libraryModel, "_operationFactory")).createFolioDownload(_libraryModel.getFolios().get("elviajero-2014-01")).start(_executor);
        final String path = "libraryService.folioMap['elviajero-2014-01']";
        _page.waitFor("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _page.updates(path).size() > 1 && _page.update(path).has("currentStateChangingOperation");
            }
        });
        assertTrue(_page.update(path).isNull("currentStateChangingOperation"));
        assertEquals(1, _page.updates(path).get(_page.updates(path).size() - 2).getInt("installedVersion"));
    }

    @Test
    public void signInAndNetworkChangesArePushed() throws Exception {
        _libraryModel.signIn("lector@elviajero.test", "viajero2014");
        _page.waitFor("the signed-in state", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _page.update("authenticationService").optBoolean("isUserAuthenticated");
            }
        });
        assertEquals("lector@elviajero.test", _page.update("authenticationService").getString("userName"));

        ConnectivityManager connectivity = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        _activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        _page.waitFor("the network change", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return _page.update("deviceService").getString("networkType").equals("WIFI");
            }
        });
        shadowOf(connectivity).setActiveNetworkInfo(null);
        _activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        _page.waitFor("going offline", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !_page.update("deviceService").getBoolean("isOnline");
            }
        });
        assertEquals("UNKNOWN", _page.update("deviceService").getString("networkType"));
    }
}
