/*
 * Exposes the currently open folio to the page as readingService.currentFolio. Activation attaches
 * folio signals to the current folio and listens for current-folio changes. A change moves the
 * signals from the old folio to the new one and resends the whole currentFolio block.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.signal.ChangeSignalMessage;
import com.jalrevex.elviajero2014.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService
{
    private FolioViewModel _folioViewModel = null;

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject public ReadingApi(FolioViewModel model)
    {
        _folioViewModel = model;
    }

    @Override public String getName()
    {
        return "readingService";
    }

    @Override protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            // Shape {path: readingService, update: {currentFolio: folio JSON}}; on JSONException
            // the result stays null and the mediator skips it.
            json = getFolioUpdateJson(getCurrentFolio());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return json;
    }

    @Override public JSONObject onActivate()
    {
        init();

        // init precedes the add below because it creates the handler being registered.
        addFolioSignals(getCurrentFolio());
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
        return super.onActivate();
    }

    @Override protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException
    {
        JSONObject fixedJson = new JSONObject();
        fixedJson.put("update", json);

        // Per-folio changes arrive at readingService.currentFolio, wrapped under update.
        sendUpdate(fixedJson, "currentFolio");
    }

    @Override protected void init()
    {
        super.init();

        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>()
        {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> signalMessage)
            {
                onCurrentFolioChanged(signalMessage.getOldValue(), signalMessage.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio()
    {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio)
    {
        // Old signals are removed even when the new folio is null; in that case nothing is sent
        // and the page keeps its last currentFolio.
        removeFolioSignals(oldFolio);

        if (newFolio != null)
        {
            addFolioSignals(newFolio);

            try
            {
                // No path argument, so the target is readingService; sendJsonUpdate then
                // overwrites the path key already in this JSON with the same name.
                sendUpdate(getFolioUpdateJson(newFolio));
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws  JSONException
    {
        JSONObject fixedJson = new JSONObject();
        fixedJson.put("path", getName());

        JSONObject updateJson = new JSONObject();
        updateJson.put("currentFolio", getFolioJson(folio));

        fixedJson.put("update", updateJson);

        return fixedJson;
    }
}
