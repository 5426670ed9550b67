package com.jalrevex.elviajero2014.analytics;

import java.util.Locale;

public enum PurchaseType {
    FREE, SINGLE, SUBSCRIPTION;

    /**
     * Null for a name that is no purchase type, any case accepted.
     */
    public static PurchaseType fromString(String name) {
        for (PurchaseType type : values()) {
            // Uppercases with Locale.US, so "free" matches FREE on any device locale. A null name
            // matches nothing.
            if (type.name().equals(name == null ? null : name.toUpperCase(Locale.US))) {
                return type;
            }
        }
        return null;
    }
}
