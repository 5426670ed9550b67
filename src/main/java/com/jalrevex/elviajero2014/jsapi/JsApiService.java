/*
 * Base for a service the page reaches by name. Activation registers each mediator and returns the
 * init JSON, incoming actions are split into add and call, and sendUpdate pushes JSON to every
 * registered mediator under the service's path.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsApiService
{
    /**
     * Flips to true on the first activation only, so onActivate runs once however many mediators
     * activate the service; later ones get getInitJson directly.
     */
    protected boolean _active = false;

    /**
     * A set, so activating again from the same mediator adds no duplicate; the copy-on-write set
     * lets sendUpdate iterate while another mediator registers.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

    public JSONObject onActivate()
    {
        return getInitJson();
    }

    public JSONObject activate(JsApiMediator apiMediator)
    {
        _mediators.add(apiMediator);

        JSONObject initConfig = null;

        if (!_active)
        {
            _active = true;
            initConfig = onActivate();
        } 
        else 
        {
            initConfig = getInitJson();
        }

        return initConfig;
    }

    public abstract String getName();

    /**
     * The data the page gets on activation; by default the service's path alone.
     */
    protected JSONObject getInitJson()
    {
        try
        {
            return new JSONObject().put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return null;
        }
    }

    public void processAction(JsApiAction action)
    {
        if (action.action.equals("add"))
        {
            add(action);
        }

        else if (action.action.equals("call"))
        {
            call(action);
        }

        else
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected void add(JsApiAction action) {}
    protected void call(JsApiAction action) {}
    
    protected void sendUpdate(JSONObject update)
    {
        sendUpdate(update, null);
    }

    protected void sendUpdate(JSONObject update, String path)
    {
        // Updates sent before the first activation are dropped.
        if (!_active)
        {
            return;
        }

        // Name libraryService with path folioMap gives libraryService.folioMap; a null or empty
        // path leaves just the name.
        String fixedPath = getName();
        
        if (!Strings.isNullOrEmpty(path))
        {
            fixedPath += "." + path;
        }

        for (JsApiMediator apiMediator : _mediators)
        {
            apiMediator.sendJsonUpdate(update, fixedPath);
        }
    }
}
