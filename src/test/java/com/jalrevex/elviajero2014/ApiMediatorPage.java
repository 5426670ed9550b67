package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jalrevex.elviajero2014.jsapi.JsApiMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's side of a bridge: its JSON goes in through out(), and each javascript: URL the
 * WebView is asked to load is kept as one message.
 */
final class ApiMediatorPage {

    private static final String INPUT = "javascript:page.bridge.input(";

    private final WebView _webView;
    private final JsApiMediator _mediator;
    private final String _actionsType;
    private final List<String> _methods = new ArrayList<>();
    private final List<JSONArray> _messages = new ArrayList<>();
    private String _lastUrl;

    ApiMediatorPage(WebView webView, String apiName) throws Exception {
        _webView = webView;
        _mediator = (JsApiMediator) shadowOf(webView).getJavascriptInterface(JsApiMediator.JAVASCRIPT_INTERFACE_NAME);
        _actionsType = apiName + "APIActions";
        out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"page.bridge\"}}");
        out("{\"event\":{\"type\":\"" + apiName + "APIReady\",\"version\":\"1.0\",\"id\":\"page\"}}");
    }

    void out(String json) throws Exception {
        _mediator.out(json);
        record();
    }

    void call(String destination, String data) throws Exception {
        out("{\"event\":{\"type\":\"" + _actionsType + "\",\"actions\":[{\"destination\":\"" + destination
                + "\",\"action\":\"call\",\"data\":" + data + "}]}}");
    }

    int count() {
        return _messages.size();
    }

    /** The items of the last message sent with the method. */
    JSONArray last(String method) {
        return _messages.get(_methods.lastIndexOf(method));
    }

    /** The updates sent for the path, in order (folioMap's add and remove come without an "update"). */
    List<JSONObject> updates(String path) throws Exception {
        List<JSONObject> updates = new ArrayList<>();
        for (JSONArray message : _messages) {
            for (int i = 0; i < message.length(); i++) {
                if (path.equals(message.getJSONObject(i).optString("path"))) {
                    JSONObject item = message.getJSONObject(i);
                    updates.add(item.has("update") ? item.getJSONObject("update") : item);
                }
            }
        }
        return updates;
    }

    /** The last update sent for the path, or null. */
    JSONObject update(String path) throws Exception {
        List<JSONObject> updates = updates(path);
        return updates.isEmpty() ? null : updates.get(updates.size() - 1);
    }

    /** Runs the main looper one task at a time, so that no message is missed, until the condition holds. */
    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                record();
            }
            record();
            if (condition.call()) {
                return;
            }
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private void record() throws Exception {
        String url = shadowOf(_webView).getLastLoadedUrl();
        if (url != _lastUrl && url.startsWith("javascript:")) {
            assertTrue(url, url.startsWith(INPUT));
            int end = url.lastIndexOf(",'");
            _messages.add(new JSONArray(url.substring(INPUT.length(), end)));
            _methods.add(url.substring(end + 2, url.length() - 2));
        }
        _lastUrl = url;
    }
}
