/*
 * Exposes the library's folios to the page under the libraryService path. On activation it
 * subscribes to the folio map's add and remove signals and sends the full folio list as init data.
 * After that, added folios go out as an add list, removed ones as a remove list of ids, and
 * per-folio changes under folioMap['id']. init must run before any subscription, because it
 * creates the handlers that get registered.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService
{
    private LibraryModel _libraryModel = null;
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler   = null;

    @Inject LibraryApi(LibraryModel model)
    {
        _libraryModel = model;
    }

    @Override public String getName()
    {
        return "libraryService";
    }

    @Override public JSONObject onActivate()
    {
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();
        
        // With no folio map nothing is subscribed, yet the init JSON is still built, with an empty
        // folioMap.
        if (folios != null)
        {
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            for(Folio folio : folios.values())
            {
                addFolioSignals(folio);
            }
        }

        // The base onActivate returns this class's getInitJson.
        return super.onActivate();
    }

    /**
     * Produces {path: libraryService, update: {folioMap: [one entry per folio]}}; on JSONException
     * it returns null, which the mediator leaves out of the init array.
     */
    @Override protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            json.put("path", getName());

            JSONObject updateJson = new JSONObject();
            JSONArray folioMapJson = new JSONArray();

            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            Map<String, Folio> folioMap = folios != null ? folios.clone() : null;

            if (folioMap != null)
            {
                for (Folio f : folioMap.values())
                {
                    folioMapJson.put(getFolioJson(f));
                }
            }

            updateJson.put("folioMap", folioMapJson);
            json.put("update", updateJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    @Override protected void init()
    {
        super.init();
        
        // Both handlers only forward the dispatched folio list to the matching method below.
        _folioAddedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> folio)
            {
                onFolioAdded(folio);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override public void onDispatch(List<Folio> folio)
            {
                onFolioRemoved(folio);
            }
        };
    }

    @Override protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("update", update);

        // A folio with id abc updates libraryService.folioMap['abc'], with the change wrapped
        // under update.
        sendUpdate(json, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject update) throws JSONException
    {
        sendUpdate(update, "folioMap");
    }

    /**
     * Sends {add: [folio JSON...]} to libraryService.folioMap. If building one entry throws,
     * folios before it already have signals attached but nothing is sent.
     */
    private void onFolioAdded(List<Folio> folios)
    {
        try
        {
            JSONObject updateJson = new JSONObject();
            JSONArray addListJson = new JSONArray();

            for(Folio folio : folios)
            {
                addFolioSignals(folio);
                addListJson.put(getFolioJson(folio));
            }
            
            updateJson.put("add", addListJson);

            sendFolioMapUpdate(updateJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }  
    }

    /**
     * Mirrors onFolioAdded: it detaches signals and sends {remove: [ids]} to the same path.
     */
    private void onFolioRemoved(List<Folio> folios)
    {
        try
        {
            JSONObject updateJson = new JSONObject();
            JSONArray removeListJson = new JSONArray();

            for(Folio folio : folios)
            {
                removeFolioSignals(folio);
                removeListJson.put(folio.getId());
            }

            updateJson.put("remove", removeListJson);

            sendFolioMapUpdate(updateJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

}
