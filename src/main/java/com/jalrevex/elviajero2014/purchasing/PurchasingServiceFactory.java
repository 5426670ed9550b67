/*
 * Picks the billing service from the Marketplace setting and creates it lazily, at most once per
 * factory; synchronized keeps two threads from each creating one.
 */
package com.jalrevex.elviajero2014.purchasing;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.model.Marketplace;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory {

    private final SettingsService _settingsService;
    private PurchasingService _purchasingService = null;

    @Inject
    public PurchasingServiceFactory(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    /**
     * The billing of the settings' Marketplace, or null when it is NONE.
     */
    public synchronized PurchasingService getPurchasingService() {
        // valueOf throws IllegalArgumentException when the setting is not the exact name of a
        // Marketplace constant.
        Marketplace marketplace = Marketplace.valueOf(_settingsService.getString("Marketplace"));
        if (marketplace == Marketplace.NONE) {
            return null;
        }
        // The setting is read on every call, but once made, the instance is reused whatever
        // non-NONE marketplace is set later.
        if (_purchasingService == null) {
            _purchasingService = new StubPurchasingService();
        }
        return _purchasingService;
    }
}
