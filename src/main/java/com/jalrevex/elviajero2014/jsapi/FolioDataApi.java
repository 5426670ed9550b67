package com.jalrevex.elviajero2014.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page's folioDataService, whose init data is its path alone.
 */
@Singleton
public class FolioDataApi extends JsApiService
{
    @Inject
    FolioDataApi()
    {
    }

    @Override
    public String getName()
    {
        // Must equal the destination the page puts in its actions for this service.
        return "folioDataService";
    }
}
