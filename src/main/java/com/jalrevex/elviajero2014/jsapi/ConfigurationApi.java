/*
 * Reports application identity to JavaScript as "configurationService" and answers "canOpenURL"
 * queries. A URL is parsed into a Uri and ExternalIntentHandler is asked whether it can handle it;
 * the answer goes back through sendUpdate, tagged with the caller's callbackId. Unlike its sibling
 * services, this class is not a singleton.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.net.Uri;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService
{
  private DeviceUtils _deviceUtils;
  private ExternalIntentHandler _externalIntentHandler;

  @Inject
  public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler)
  {
    _deviceUtils = deviceUtils;
    _externalIntentHandler = externalIntentHandler;
  }

  @Override
  public String getName()
  {
    return "configurationService";
  }

  @Override
  protected JSONObject getInitJson()
  {
    JSONObject root = null;

    try
    {
      root = new JSONObject();
      JSONObject update = new JSONObject();
      root.put("path", getName());
      update.put("applicationID", _deviceUtils.getApplicationId());
      update.put("applicationVersion", _deviceUtils.getMarketingVersion());
      update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
      root.put("update", update);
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
      final String methodName = action.data.getString("method");

      if (methodName.equals("canOpenURL"))
      {
        // getString throws when url or callbackId is absent, so those requests end in the catch
        // and get no reply. Values that are present but empty pass here, fail the check below and
        // likewise get no reply.
        String url = action.data.getString("url");
        String callbackId = action.data.getString("callbackId");

        if(!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId))
        {
          final JSONObject root = new JSONObject();
          final JSONObject update = new JSONObject();

          // Reply example: {"update":{"callbackId":"c1","urlCanBeOpened":true}}, with no "path"
          // key. The echoed callbackId lets the script match the reply to its request.
          update.put("callbackId", callbackId);
          update.put("urlCanBeOpened", canUrlBeOpened(url));
          root.put("update", update);

          sendUpdate(root);
        }
      }
      else
      {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
      }
    }
    catch(JSONException e)
    {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  /**
   * Any exception from parsing or from the handler leaves the result false, so the reply always
   * carries a boolean.
   */
  private boolean canUrlBeOpened(String url)
  {
    boolean result = false;

    try
    {
      final Uri uri = Uri.parse(url);
      result = _externalIntentHandler.canHandleUri(uri);
    }
    catch (Exception e)
    {
      // Any failure means the URL cannot be opened
    }

    return result;
  }
}
