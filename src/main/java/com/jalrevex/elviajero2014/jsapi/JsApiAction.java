/*
 * Parsed form of one message from the page; getString throws JSONException when destination or
 * action is missing.
 */
package com.jalrevex.elviajero2014.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action sent by the page: {"destination":service,"action":"add"|"call","data":{...}}.
 */
public class JsApiAction
{
    public final String action;
    public final JSONObject data;
    private final String _destination;

    public JsApiAction(JSONObject json) throws JSONException
    {
        _destination = json.getString("destination");
        action = json.getString("action");
        // A missing data field becomes an empty object, so data is never null.
        data = json.has("data") ? json.getJSONObject("data") : new JSONObject();
    }

    public String getDestination()
    {
        return _destination;
    }
}
