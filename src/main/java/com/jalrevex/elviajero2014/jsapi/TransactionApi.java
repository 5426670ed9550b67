package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's transactionService, which has no state to report.
 */
@Singleton
public class TransactionApi extends JsApiService
{
    @Inject
    TransactionApi()
    {
    }

    @Override
    public String getName()
    {
        return "transactionService";
    }

    @Override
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
}
