/*
 * Bridges a WebView page and a set of named JsApiService objects. Page script calls out() with
 * JSON events: BridgeInitialized records the page object to call back, the ready event activates
 * every service, and the actions event routes each action to the service named as its destination.
 * Replies go through sendToBridge, which serializes a JSON array and evaluates a call to that
 * object's input function on the UI thread.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.utils.Version;
import com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator
{
    /**
     * Threshold in string characters (1024 × 1024 = 1,048,576) that sendToBridge compares the
     * serialized message against.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;

    /**
     * The name pages call out() through.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "nativeBridge";

    /**
     * Keyed by service name; insertion order is kept, so activation and the init array follow the
     * order subclasses put services in.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;
    private WebView _webView = null;

    @Inject ThreadUtils _threadUtils;

    public JsApiMediator(WebView webView)
    {
        _webView = webView;
        // Runs before any subclass constructor body, so fields the graph injects are already set
        // when that body starts.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called by page script off the UI thread. Takes one event object or an array of them; other
     * JSON values are ignored. A bad element stops the loop there, with earlier elements already
     * handled, and the whole message is logged.
     */
    @JavascriptInterface
    public void out(String message)
    {
        try
        {
            Object value = new JSONTokener(message).nextValue();

            if(value instanceof JSONArray)
            {
                final JSONArray jsonArray = (JSONArray)value;
                final int len = jsonArray.length();

                for(int i = 0; i < len; i++)
                {
                    processJson(jsonArray.getJSONObject(i));
                }
            }
            else if(value instanceof JSONObject)
            {
                processJson((JSONObject)value);
            }
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", message);
        }
    }

    public void sendJsonUpdate(JSONObject update, String path)
    {
        try
        {
            // Mutates the caller's object; the page gets it as a one-element array sent with
            // method _update.
            update.put("path", path);

            JSONArray array = new JSONArray();
            array.put(update);

            sendToBridge(array, "_update");
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    protected String getJsApiReadyEventType()   {return "";}
    protected String getJsApiActionsEventType() {return "";}

    private void initializeServices()
    {
        JSONArray initData = new JSONArray();

        for(JsApiService service : _services.values())
        {
            // activate registers this mediator with the service; a null result adds nothing to the
            // array.
            JSONObject json = service.activate(this);

            if (json != null)
            {
                initData.put(json);
            }
        }

        sendToBridge(initData, "_initialize");
    }

    private void processJson(JSONObject json) throws JSONException
    {
        JSONObject event = json.getJSONObject("event");
        final String type = event.getString("type");

        if(type.equals("BridgeInitialized"))
        {
            _bridgeLocation = event.getString("bridgeLocation");
            return;
        }

        if(type.equals(getJsApiReadyEventType()))
        {
            // Set before initializeServices, whose send reads _apiVersion in canSendPartialInput.
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");
            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);

            initializeServices();
            return;
        }

        if(type.equals(getJsApiActionsEventType()))
        {
            final JSONArray actionsJson = event.getJSONArray("actions");
            final int len = actionsJson.length();

            for(int i = 0; i < len; i++)
            {
                // Actions naming no registered service are dropped without a log.
                final JsApiAction action = new JsApiAction(actionsJson.getJSONObject(i));

                if (_services.containsKey(action.getDestination()))
                {
                    _services.get(action.getDestination()).processAction(action);
                }
            }

            return;
        }
    }

    private boolean canSendPartialInput()
    {
        if(_canSendPartialInput == null)
        {
            // Cached after the first call: true only when the ready version compares above 1.0.
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray inputJson, final String method)
    {
        final String messageString = inputJson.toString();

        if(canSendPartialInput())
        {
            if(messageString.length() > MESSAGE_CHUNK_SIZE)
            {
                // Chunked sending is not implemented; the message is sent whole below.
            }
        }

        // WebView calls belong on the UI thread, and out() does not run there.
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // For location B and method _update this loads
                // javascript:B.input([...],'_update'), with the JSON inlined as the first
                // argument.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString, method));
            }
        });

    }

    public String getId()
    {
        return _apiId;
    }
}
