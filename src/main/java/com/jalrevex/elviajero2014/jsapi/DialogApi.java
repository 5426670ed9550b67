package com.jalrevex.elviajero2014.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page's dialogService, whose init data is its path alone.
 */
@Singleton
public class DialogApi extends JsApiService
{
    @Inject
    DialogApi()
    {
    }

    @Override
    public String getName()
    {
        // Must equal the destination the page puts in its actions for this service.
        return "dialogService";
    }
}
