/*
 * Test helper that plays the web page's side of a JavaScript bridge under Robolectric. It fetches
 * the JsApiMediator that the WebView exposes and sends JSON to it with out(). After each step it
 * reads the WebView's last loaded URL and parses each javascript: call into a JSON message plus
 * its method name. Tests then query the recorded messages by method or by the path of their items.
 * They can also step the main looper in await() until an expected update arrives.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.library.model.LibraryModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A bridge's page: JSON in through out(), each javascript: URL the WebView loads kept as a message. */
final class ApiMediatorPage {

    /**
     * Every javascript: URL the mediator loads must start with this call; record asserts it.
     */
    private static final String INPUT = "javascript:page.bridge.input(";

    private final WebView _webView;
    private final String _api;
    final JsApiMediator _mediator;
    /**
     * Runs parallel to _messages: index i holds the method name of message i.
     */
    private final List<String> _methods = new ArrayList<>();
    private final List<JSONArray> _messages = new ArrayList<>();
    /**
     * Kept so a URL is recorded only when a new one has been loaded since the last check.
     */
    private String _lastUrl;

    ApiMediatorPage(View webView, String api) throws Exception {
        _webView = (WebView) webView;
        _api = api;
        _mediator = (JsApiMediator) shadowOf(_webView).getJavascriptInterface(JsApiMediator.JAVASCRIPT_INTERFACE_NAME);
        // Announces the bridge at page.bridge, the object INPUT calls, then reports this page's
        // API as ready; any replies are recorded.
        out("{'event':{'type':'BridgeInitialized','bridgeLocation':'page.bridge'}}");
        out("{'event':{'type':'" + api + "APIReady','version':'1.0','id':'page'}}");
    }

    static LibraryActivity openLibrary() throws Exception {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        final LibraryModel model = TestSupport.field(activity, "_libraryModel");
        // Ready once the model holds all four catalog folios and no state-changing operation is
        // running.
        TestSupport.waitFor("the catalog", () -> model.getFolios().size() == 4 && model.getCurrentStateChangingOperation() == null);
        return activity;
    }

    void out(String json) throws Exception {
        _mediator.out(json);
        record();
    }

    void call(String destination, String data) throws Exception {
        // Wraps one call action into an APIActions event for this page's API; data is inserted as
        // raw JSON, unquoted.
        out("{'event':{'type':'" + _api + "APIActions','actions':[{'destination':'" + destination + "','action':'call','data':" + data + "}]}}");
    }

    int count() {
        return _messages.size();
    }
    JSONArray last(String method) {
        // When the method never arrived, lastIndexOf gives -1 and get throws.
        return _messages.get(_methods.lastIndexOf(method));
    }

    /** folioMap add/remove come without "update". */
    List<JSONObject> updates(String path) throws Exception {
        List<JSONObject> updates = new ArrayList<>();
        for (JSONArray message : _messages) {
            for (int i = 0; i < message.length(); i++) {
                JSONObject item = message.getJSONObject(i);
                if (path.equals(item.optString("path"))) {
                    updates.add(item.has("update") ? item.getJSONObject("update") : item);
                }
            }
        }
        return updates;
    }

    JSONObject update(String path) throws Exception {
        List<JSONObject> updates = updates(path);
        // The latest matching update, or null when there is none.
        return updates.isEmpty() ? null : updates.get(updates.size() - 1);
    }

    /** Steps the looper, missing no URL, till the path's last update has the key (and value). */
    JSONObject await(String path, String key, Object value) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The whole wait gets 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            while (!looper.isIdle() && System.currentTimeMillis() < deadline) {
                // Runs one task at a time and records after each, because the WebView keeps only
                // its last URL, and a later load would hide an earlier one.
                looper.runOneTask();
                record();
            }
            record();
            JSONObject update = update(path);
            // A null value accepts any value for the key.
            if (update != null && update.has(key) && (value == null || value.equals(update.get(key)))) {
                return update;
            }
            assertTrue("No " + path + "." + key, System.currentTimeMillis() < deadline);
            // Background threads may still be working, so the loop pauses briefly before stepping
            // the looper again.
            Thread.sleep(20);
        }
    }

    static Set<String> values(JSONArray items, String key) throws Exception {
        Set<String> values = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            // Items are either objects, whose key is read, or plain strings.
            values.add(items.get(i) instanceof JSONObject ? items.getJSONObject(i).getString(key) : items.getString(i));
        }
        return values;
    }

    private void record() throws Exception {
        String url = shadowOf(_webView).getLastLoadedUrl();
        // The check is by reference, so the same URL object seen again is not recorded twice.
        if (url != _lastUrl && url.startsWith("javascript:")) {
            assertTrue(url, url.startsWith(INPUT));
            // For "javascript:page.bridge.input([{"path":"a"}],'update')", the message is the text
            // between INPUT and the last ",'", which is [{"path":"a"}]. The method is the text
            // between that ",'" and the closing "')", which is update.
            int end = url.lastIndexOf(",'");
            _messages.add(new JSONArray(url.substring(INPUT.length(), end)));
            _methods.add(url.substring(end + 2, url.length() - 2));
        }
        _lastUrl = url;
    }
}
