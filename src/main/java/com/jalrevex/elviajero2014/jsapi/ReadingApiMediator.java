/*
 * Registers the seven injected JavaScript-facing services in the _services registry inherited from
 * JsApiMediator, keyed by each service's getName(). It also returns the ready and actions event
 * type strings that the base class asks for, while ReadingApiMediator$$InjectAdapter assigns the
 * service fields.
 */
package com.jalrevex.elviajero2014.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator
{
    @Inject
    ReadingApi _readingApi;
    
    @Inject
    TransactionApi _transactionApi;

    @Inject
    DialogApi _dialogApi;

    @Inject
    DeviceApi _deviceApi;

    @Inject
    ConfigurationApi _configurationApi;

    @Inject
    AnalyticsApi _analyticsApi;

    @Inject
    FolioDataApi _folioDataApi;

    public ReadingApiMediator(WebView webView)
    {
        super(webView);

        // Register each service under its name
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);

    }

    /**
     * Each mediator subclass supplies its own pair of event names, and these two identify the
     * reading API.
     */
    @Override
    protected String getJsApiReadyEventType()
    {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }

}
