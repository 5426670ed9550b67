/*
 * Bridges sign-in state to JavaScript as "authenticationService". On activation it subscribes to
 * the provider's authentication-changed signal, and also to token changes when the provider is an
 * EntitlementService, pushing an update JSON on each dispatch. getInitJson reports the current
 * state, and call handles "displaySignIn" by opening the sign-in screen on the UI thread.
 * getUpdateJson builds every payload.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.app.Activity;

import com.jalrevex.elviajero2014.LibraryActivity;
import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.auth.AuthenticationProvider;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService
{
  private AuthenticationProvider _authenticationProvider;
  /**
   * Both handlers stay null until onActivate assigns them; the token handler stays null when the
   * provider is not an EntitlementService.
   */
  private Signal.Handler<Boolean> _authenticationChangedHandler = null;
  private Signal.Handler<String> _tokenChangedHandler = null;

  @Inject
  AuthenticationApi(AuthenticationProvider authenticationProvider)
  {
    _authenticationProvider = authenticationProvider;
  }

  @Override
  public String getName()
  {
    return "authenticationService";
  }

  @Override
  public JSONObject onActivate()
  {
    _authenticationChangedHandler = new Signal.Handler<Boolean>()
    {
      @Override
      public void onDispatch(Boolean isAuthenticated)
      {
        try
        {
          // Passing null as the path makes org.json drop the "path" key, so pushed updates carry
          // no path; only the init payload has one.
          sendUpdate(getUpdateJson(null, isAuthenticated));
        }
        catch (JSONException e)
        {
          DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
      }
    };

    // Registered once: activate() calls onActivate only on this singleton's first activation.
    _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

    // Token changes are only reported by an entitlement service
    if (_authenticationProvider instanceof EntitlementService)
    {
      _tokenChangedHandler = new Signal.Handler<String>()
      {
        @Override
        public void onDispatch(String token)
        {
          try
          {
            // Sends only the token. The dispatched token argument is ignored and the current token
            // is reread from the provider inside getUpdateJson.
            sendUpdate(getTokenUpdateJson(null));
          }
          catch (JSONException e)
          {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
          }
        }
      };
      ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
    }

    return super.onActivate();
  }

  @Override
  protected JSONObject getInitJson()
  {
    JSONObject root = null;

    try
    {
      // Uses the service name as the path, so the initial payload differs from pushed updates by
      // carrying "path".
      root = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
    }
    catch (JSONException e)
    {
      // root stays null here because the assignment never completed.
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
    }

    return root;
  }

  @Override
  protected void call(JsApiAction action)
  {
    try
    {
      final String methodName = action.data.getString("method");

      if (methodName.equals("displaySignIn"))
      {
        // Signed-in users are ignored, and so is any request made while the current activity is
        // not a LibraryActivity.
        if (!_authenticationProvider.isAuthenticated())
        {
          Activity currentActivity = MainApplication.getCurrentActivity();
          if (currentActivity instanceof LibraryActivity)
          {
            final LibraryActivity finalActivity = (LibraryActivity) currentActivity;
            // showAuthentication is posted with runOnUiThread so it runs on the UI thread whatever
            // thread call runs on.
            currentActivity.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                finalActivity.showAuthentication();
              }
            });
          }
        }
      }
    }
    catch(JSONException e)
    {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  private JSONObject getTokenUpdateJson(String processId) throws JSONException
  {
    return getUpdateJson(processId, null);
  }

  /**
   * Example: an authenticated entitlement user "reader1" with token "t" gives
   * {"path":p,"update":{"isUserAuthenticated":true,"userName":"reader1","token":"t"}}. With
   * isAuthenticated null, only "token" appears. A provider that is not an EntitlementService
   * always yields token "" and userName "".
   */
  private JSONObject getUpdateJson(String processId, Boolean isAuthenticated) throws JSONException
  {
    JSONObject root = new JSONObject();
    JSONObject update = new JSONObject();

    String pmlToken = null;
    String userName = null;

    if (_authenticationProvider instanceof EntitlementService)
    {
      EntitlementService entitlementService = (EntitlementService)_authenticationProvider;
      pmlToken = entitlementService.getToken();
      userName = entitlementService.getUserName();
    }

    root.put("path", processId);

    if (isAuthenticated != null)
    {
      update.put("isUserAuthenticated", isAuthenticated);
      update.put("userName", (userName == null) ? "" : userName);
    }

    update.put("token", (pmlToken == null) ? "" : pmlToken);
    root.put("update", update);

    return root;
  }
}
