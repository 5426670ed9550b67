package com.jalrevex.elviajero2014.model.vo;

import com.jalrevex.elviajero2014.foliomodel.Overlay;

import java.util.List;

/**
 * What an article's Folio.xml says: its overlays, in reading order.
 */
public class ArticleDescriptor {

    /**
     * The list is held as given, not copied.
     */
    public final List<Overlay> overlays;

    public ArticleDescriptor(List<Overlay> overlays) {
        this.overlays = overlays;
    }
}
