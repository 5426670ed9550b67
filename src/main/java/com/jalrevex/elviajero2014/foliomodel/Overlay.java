package com.jalrevex.elviajero2014.foliomodel;

/**
 * One image or web piece of an article.
 */
public class Overlay {

    /**
     * Folio.xml's type attribute, upper-cased, must match one of these names.
     */
    public enum Type { IMAGE, WEB }

    public final Type type;
    public final Asset asset;

    public Overlay(Type type, Asset asset) {
        this.type = type;
        this.asset = asset;
    }
}
