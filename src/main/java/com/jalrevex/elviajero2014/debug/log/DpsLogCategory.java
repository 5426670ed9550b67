package com.jalrevex.elviajero2014.debug.log;

/**
 * The log tag of each entry is the category's name.
 */
public enum DpsLogCategory {
    /**
     * Renaming a constant changes the tag its entries are logged under.
     */
    DATABASE, MODEL, PREVIEW_IMAGES, JS_BRIDGE, ENTITLEMENT, FOLIO_PROCESSING, WEBVIEW, ACTIVITY, BITMAP_POOLING, ANALYTICS
}
