/*
 * Builds folios in two ways: by parsing one catalog entry's string attributes into typed fields,
 * or by copying another folio's catalog fields while setting new local state. It sits in the model
 * package, so it writes Folio's package-private fields directly.
 */
package com.jalrevex.elviajero2014.model;

import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the folios the library update and sign-out put into the library model.
 */
@Singleton
public class FolioFactory {

    @Inject
    public FolioFactory() {
    }

    /**
     * A folio from the attributes of one catalog entry; the date is yyyy-MM-dd (UTC).
     */
    public Folio createFolio(Map<String, String> attributes) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this class is a singleton. With UTC, "2014-03-01" parses to midnight UTC whatever the
        // device's time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Folio folio = new Folio();
        folio.id = attributes.get("id");
        folio.productId = attributes.get("productId");
        folio.magazineTitle = attributes.get("title");
        folio.folioNumber = attributes.get("number");
        // A missing or empty date gives null. A malformed date throws ParseException out of this
        // method.
        folio.date = Strings.isNullOrEmpty(attributes.get("date")) ? null : dateFormat.parse(attributes.get("date"));
        // A missing or empty version gives 0. Non-numeric text throws NumberFormatException.
        folio.version = Strings.isNullOrEmpty(attributes.get("version")) ? 0 : Integer.parseInt(attributes.get("version"));
        // An empty price is stored as null, so an empty price and a missing one compare equal in
        // hasSameCatalogData.
        folio.price = Strings.emptyToNull(attributes.get("price"));
        // Only "true", ignoring case, gives true. A missing value or any other text gives false.
        folio.free = Boolean.parseBoolean(attributes.get("free"));
        folio.entitlementType = Strings.emptyToNull(attributes.get("entitlementType"));
        folio.stage = Boolean.parseBoolean(attributes.get("stage"));
        return folio;
    }

    /**
     * A copy of the source's catalog data with the given local state.
     */
    public Folio createFolio(Folio source, int installedVersion, String entitlementType, boolean persist) {
        Folio folio = new Folio();
        folio.id = source.id;
        folio.productId = source.productId;
        folio.magazineTitle = source.magazineTitle;
        folio.folioNumber = source.folioNumber;
        folio.date = source.date;
        folio.version = source.version;
        folio.price = source.price;
        folio.free = source.free;
        folio.stage = source.stage;
        // Entitlement, installed version and persist come from the arguments, not the source. The
        // new folio gets its own key and no running operation.
        folio.entitlementType = entitlementType;
        folio.installedVersion = installedVersion;
        folio.persist = persist;
        return folio;
    }
}
