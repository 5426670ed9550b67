/*
 * Bridge service named "settingsService" that reports the analytics tracking state to the page and
 * opens the settings screen on request. getInitJson takes a snapshot of the TrackerService state,
 * and call dispatches on the action's "method" field. onActivate subscribes to the tracker's
 * enabled signal, so later toggles are pushed as "analytics" updates through sendUpdate.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.library.settings.SettingsActivity;
import com.jalrevex.elviajero2014.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService
{
    private TrackerService _trackerService;
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
    public SettingsApi(TrackerService trackerService)
    {
        super();
        _trackerService = trackerService;
    }

    @Override
    public String getName()
    {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // The result has the shape
        // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<tracker
        // state>,"isSupported":true}}}}. Any JSONException is logged and null is returned instead
        // of a partial object.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());

            JSONObject updateInfo = new JSONObject();
            updateInfo.put("isEnabled", _trackerService.getTrackerEnabled());
            updateInfo.put("isSupported", true);
            JSONObject analyticsObject = new JSONObject();
            analyticsObject.put("update", updateInfo);
            update.put("analytics", analyticsObject);
            json.put("update", update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // getString throws JSONException when "method" is missing; the catch below logs that
            // as a warning instead of propagating it.
            String method = action.data.getString("method");
            if (method.equals("displaySettingsDialog"))
            {
                // Display settings screen
                Activity currentActivity = MainApplication.getCurrentActivity();
                Intent intent = new Intent(currentActivity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity in the task to the front
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                currentActivity.startActivityForResult(intent, 0);
            }
            else
            {
                // Log a warning for methods the native viewer does not support
                DpsLog.w(DpsLogCategory.JS_BRIDGE,
                    "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    @Override
    public JSONObject onActivate()
    {
        // For each toggle, the handler builds
        // {"path":"settingsService","update":{"isEnabled":value}} and passes "analytics" to
        // sendUpdate as a separate argument. getInitJson, by contrast, nests the value inside an
        // analytics object.
        _changeHandler = new Signal.Handler<Boolean>()
        {
            @Override
            public void onDispatch(Boolean trackValue)
            {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                try
                {
                    json.put("path", SettingsApi.this.getName());
                    update.put("isEnabled", trackValue);
                    json.put("update", update);
                    SettingsApi.this.sendUpdate(json, "analytics");
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);
        return super.onActivate();
    }
}
