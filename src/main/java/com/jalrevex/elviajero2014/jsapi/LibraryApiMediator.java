/*
 * Library-screen mediator that registers eight services and names LibraryAPIReady and
 * LibraryAPIActions as the events that drive activation and action routing.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class LibraryApiMediator extends JsApiMediator
{
    @Inject AuthenticationApi _authenticationApi;
    @Inject LibraryApi        _libraryApi;
    @Inject TransactionApi    _transactionApi;
    @Inject DialogApi         _dialogApi;
    @Inject DeviceApi         _deviceApi;
    @Inject SettingsApi       _settingsApi;
    @Inject ConfigurationApi  _configurationApi;
    @Inject AnalyticsApi      _analyticsApi;

    public LibraryApiMediator(WebView webView)
    {
        super(webView);

        // Injected fields are already set because super(webView) ran the injection. Put order is
        // activation order, so settings comes last, after analytics; a repeated name would replace
        // the earlier service.
        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_libraryApi.getName(),        _libraryApi);
        _services.put(_transactionApi.getName(),    _transactionApi);
        _services.put(_dialogApi.getName(),         _dialogApi);
        _services.put(_deviceApi.getName(),         _deviceApi);
        _services.put(_configurationApi.getName(),  _configurationApi);
        _services.put(_analyticsApi.getName(),      _analyticsApi);
        _services.put(_settingsApi.getName(),       _settingsApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        return "LibraryAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "LibraryAPIActions";
    }
}
