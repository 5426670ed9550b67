package com.jalrevex.elviajero2014.foliomodel;

import android.net.Uri;

/**
 * A file of an article, with the size it is laid out at.
 */
public class Asset {

    /**
     * The size the asset is laid out at; web overlays take their view height from it.
     */
    public final Dimension size;
    public final Uri uri;

    public Asset(Dimension size, Uri uri) {
        this.size = size;
        this.uri = uri;
    }
}
