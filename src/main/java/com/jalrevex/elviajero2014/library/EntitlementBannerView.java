/*
 * A WebView that shows the entitlement banner page from the app's assets and gives that page's
 * script a LibraryApiMediator to call the app.
 */
package com.jalrevex.elviajero2014.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jalrevex.elviajero2014.jsapi.JsApiMediator;
import com.jalrevex.elviajero2014.jsapi.LibraryApiMediator;

/**
 * The entitlement banner: assets/banner/index.html, talking to the app through a LibraryApiMediator.
 */
public class EntitlementBannerView extends WebView
{
    public EntitlementBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl because a WebView only injects interfaces into
        // pages loaded after the call.
        addJavascriptInterface(new LibraryApiMediator(this), JsApiMediator.JAVASCRIPT_INTERFACE_NAME);
        loadUrl("file:///android_asset/banner/index.html");
    }
}
