/*
 * Exposes analytics tracking to JavaScript as "analyticsService". Each request arrives as a
 * JsApiAction whose data holds a "method" name and an "event" object with a "variables" object.
 * call maps trackPurchaseStart, trackPurchaseComplete and trackCustomEvent onto TrackerService
 * calls, passing each variable as a string. The init payload only names the service path and
 * carries no update block.
 */
package com.jalrevex.elviajero2014.jsapi;

import com.jalrevex.elviajero2014.analytics.PurchaseType;
import com.jalrevex.elviajero2014.analytics.TrackEventType;
import com.jalrevex.elviajero2014.analytics.TrackerService;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService
{
  /**
   * Set once by the injected constructor; call is its only reader.
   */
  TrackerService _trackerService;

  @Inject
  AnalyticsApi(TrackerService trackerService)
  {
    _trackerService = trackerService;
  }

  @Override
  public String getName()
  {
    return "analyticsService";
  }

  /**
   * Returns {"path": "analyticsService"}. If a JSONException occurs it is logged and null is
   * returned instead.
   */
  @Override
  protected JSONObject getInitJson()
  {
    JSONObject root = null;

    try
    {
      root = new JSONObject();
      root.put("path", getName());
    }
    catch (JSONException e)
    {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      root = null;
    }

    return root;
  }

  @Override
  protected void call(JsApiAction action)
  {
    try
    {
      // getString and getJSONObject throw when "method", "event" or "event.variables" is absent.
      // Any of these missing sends control to the catch, so nothing is tracked, even for methods
      // that are not supported.
      final String methodName = action.data.getString("method");
      final JSONObject event = action.data.getJSONObject("event");
      final JSONObject variables = event.getJSONObject("variables");

      // optString returns "" for an absent key, so missing variables reach the tracker as empty
      // strings rather than nulls. For example, variables {"productId":"p1"} gives productId "p1"
      // and folioManifestId "".
      if (methodName.equals("trackPurchaseStart"))
      {
        // The purchase type comes from "entitlementCategory". The slot after folioManifestId gets
        // "" here, where the completion call passes purchasePrice.
        _trackerService.trackFolioPurchaseExtra(
            TrackEventType.FOLIO_PURCHASE_START,
            PurchaseType.fromString(variables.optString("entitlementCategory")),
            // Product Id
            variables.optString("productId"),
            // Passed as an empty string
            "",
            // Folio manifest ID
            variables.optString("folioManifestId"),
            // Passed as an empty string
            "",
            null,
            null,
            // Extra data for the analytics event, taken from the JS variables
                variables.optString("screenId"),
                variables.optString("stackId"),
                variables.optString("stackTitle"),
                variables.optString("customVariable1"),
            variables.optString("customVariable2"),
            variables.optString("customVariable3"),
            variables.optString("customVariable4"),
            variables.optString("customVariable5"),
                variables.optString("customVariable6"),
                variables.optString("customVariable7"),
                variables.optString("customVariable8"),
                variables.optString("customVariable9"),
                variables.optString("customVariable10")
        );
      }
      else if (methodName.equals("trackPurchaseComplete"))
      {
        // Uses the same argument order as the start call, except that the slot after
        // folioManifestId carries purchasePrice.
        _trackerService.trackFolioPurchaseExtra(
            TrackEventType.FOLIO_PURCHASE_COMPLETE,
            PurchaseType.fromString(variables.optString("entitlementCategory")),
            // Product Id
            variables.optString("productId"),
            // Passed as an empty string
            "",
            // Folio manifest ID
            variables.optString("folioManifestId"),
            // Purchase price
            variables.optString("purchasePrice"),
            null,
            null,
            // Extra data for the analytics event, taken from the JS variables
            variables.optString("screenId"),
            variables.optString("stackId"),
            variables.optString("stackTitle"),
                variables.optString("customVariable1"),
                variables.optString("customVariable2"),
                variables.optString("customVariable3"),
                variables.optString("customVariable4"),
                variables.optString("customVariable5"),
                variables.optString("customVariable6"),
                variables.optString("customVariable7"),
                variables.optString("customVariable8"),
                variables.optString("customVariable9"),
                variables.optString("customVariable10")
        );

      }
      else if (methodName.equals("trackCustomEvent"))
      {
        // The event name is read from the event object itself, not from its variables. An
        // unrecognised or absent name yields null, and the event is then dropped without logging.
        final TrackEventType type = getCustomEventType(event.optString("analyticsEvent"));

        // Unlike the purchase calls, trackCustom takes no PurchaseType and no null placeholders,
        // only the type, three ids and the thirteen extra strings.
        if (type != null)
          _trackerService.trackCustom(
              type,
              // Product Id
              variables.optString("productId"),
              // Folio manifest ID
              variables.optString("folioManifestId"),
              // Purchase price
              variables.optString("purchasePrice"),
              // Extra data for the analytics event, taken from the JS variables
              variables.optString("screenId"),
              variables.optString("stackId"),
              variables.optString("stackTitle"),
                variables.optString("customVariable1"),
                variables.optString("customVariable2"),
                variables.optString("customVariable3"),
                variables.optString("customVariable4"),
                variables.optString("customVariable5"),
                variables.optString("customVariable6"),
                variables.optString("customVariable7"),
                variables.optString("customVariable8"),
                variables.optString("customVariable9"),
                variables.optString("customVariable10")
          );
      }
      else
      {
        // Unknown method names are only logged; no reply is sent back to JavaScript.
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
      }
    }
    catch(JSONException e)
    {
      // Catches any missing required key from the reads above; it is logged at warning level and
      // the call has no other effect.
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  /**
   * Maps "customEvent1" through "customEvent10" to CUSTOM_EVENT1 through CUSTOM_EVENT10 by exact,
   * case-sensitive match. For example, "customEvent3" gives CUSTOM_EVENT3, while "CustomEvent3" or
   * "customEvent11" give null.
   */
  private TrackEventType getCustomEventType(String analyticsEvent)
  {
    TrackEventType type = null;

    if(analyticsEvent != null)
    {
      if(analyticsEvent.equals("customEvent1"))
      {
        type = TrackEventType.CUSTOM_EVENT1;
      }
      else if(analyticsEvent.equals("customEvent2"))
      {
        type = TrackEventType.CUSTOM_EVENT2;
      }
      else if(analyticsEvent.equals("customEvent3"))
      {
        type = TrackEventType.CUSTOM_EVENT3;
      }
      else if(analyticsEvent.equals("customEvent4"))
      {
        type = TrackEventType.CUSTOM_EVENT4;
      }
      else if(analyticsEvent.equals("customEvent5"))
      {
        type = TrackEventType.CUSTOM_EVENT5;
      }
      else if(analyticsEvent.equals("customEvent6"))
      {
        type = TrackEventType.CUSTOM_EVENT6;
      }
      else if(analyticsEvent.equals("customEvent7"))
      {
        type = TrackEventType.CUSTOM_EVENT7;
      }
      else if(analyticsEvent.equals("customEvent8"))
      {
        type = TrackEventType.CUSTOM_EVENT8;
      }
      else if(analyticsEvent.equals("customEvent9"))
      {
        type = TrackEventType.CUSTOM_EVENT9;
      }
      else if(analyticsEvent.equals("customEvent10"))
      {
        type = TrackEventType.CUSTOM_EVENT10;
      }
    }

    return type;
  }
}
