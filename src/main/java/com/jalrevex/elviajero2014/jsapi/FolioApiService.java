/*
 * Base for bridge services that show folios to the page as JSON and push property changes. A
 * subclass calls init to create one shared change handler, then addFolioSignals and
 * removeFolioSignals to attach it to or detach it from folios. Each batch of changes becomes one
 * JSON object of new values, keyed by property name, which the subclass sends through
 * sendFolioUpdate.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.signal.Signal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that shows folios to the page and pushes each watched folio's property changes.
 */
public abstract class FolioApiService extends JsApiService
{
    /**
     * Created by init and shared by every watched folio; the folio a batch belongs to is read from
     * the batch itself.
     */
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;

    protected void init()
    {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes)
            {
                try
                {
                    // The first change's source stands for the whole batch.
                    final Folio folio = changes.get(0).getSource();
                    JSONObject update = new JSONObject();
                    for (PropertyChange<Folio> change : changes)
                    {
                        Object value = change.getNewValue();
                        // Numbers and booleans keep their JSON type, null becomes JSONObject.NULL
                        // so the key stays present, and anything else is sent as its toString.
                        update.put(change.getPropertyName(), value == null ? JSONObject.NULL : value instanceof Number || value instanceof Boolean ? value : value.toString());
                    }
                    sendFolioUpdate(update, folio);
                }
                catch (JSONException e)
                {
                    // On a JSON error the batch is logged and dropped.
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
    }

    protected void addFolioSignals(Folio folio)
    {
        if (folio != null)
        {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    protected void removeFolioSignals(Folio folio)
    {
        if (folio != null)
        {
            folio.getChangedSignal().remove(_folioChangedHandler);
        }
    }

    /**
     * Null for no folio.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException
    {
        // No folio gives null rather than an empty object.
        if (folio == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", folio.getId());
        json.put("productId", folio.getProductId());
        json.put("title", folio.getMagazineTitle());
        json.put("folioNumber", folio.getFolioNumber());
        // The date is sent as epoch milliseconds; putting a null removes the key, so
        // publicationDate is left out when there is no date.
        json.put("publicationDate", folio.getDate() == null ? null : folio.getDate().getTime());
        json.put("price", folio.getPrice());
        json.put("isFree", folio.isFree());
        json.put("isViewable", folio.isViewable());
        json.put("entitlementType", folio.getEntitlementType());
        json.put("version", folio.getVersion());
        json.put("installedVersion", folio.getInstalledVersion());
        return json;
    }

    /**
     * update holds only the changed properties of that folio.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException;
}
