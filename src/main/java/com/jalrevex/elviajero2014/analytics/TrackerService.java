/*
 * Keeps a tracking-enabled flag in preferences, defaulting to true, and dispatches a signal only
 * when the flag really changes. Both public track methods pass their arguments, in order, to
 * track, which logs the event type and the values only while the flag is on. The flag is read from
 * preferences on every event, so a change applies from the next event.
 */
package com.jalrevex.elviajero2014.analytics;

import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.PreferencesService;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Usage tracking, on unless the user turns it off. The analytics server can't be had here, so an
 * enabled tracker writes each event through DpsLog (category ANALYTICS); a disabled one drops it.
 */
@Singleton
public class TrackerService {

    private final PreferencesService _preferencesService;
    /**
     * Kept as the concrete SignalImpl so this class can dispatch; callers receive it only as a
     * Signal.
     */
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(PreferencesService preferencesService, SignalFactory signalFactory) {
        _preferencesService = preferencesService;
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        return _preferencesService.getBoolean(R.string.FLAG_TRACKING_ENABLED, true);
    }

    public void setTrackerEnabled(boolean enabled) {
        // An unchanged value causes no write and no dispatch. For example, setTrackerEnabled(true)
        // when the flag was never set, and so reads as the default true, does nothing.
        if (enabled != getTrackerEnabled()) {
            _preferencesService.setBoolean(R.string.FLAG_TRACKING_ENABLED, enabled);
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioPurchaseExtra(TrackEventType type, PurchaseType purchaseType, String productId, String folioNumber,
            String folioManifestId, String purchasePrice, String articleId, String articleTitle,
            String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4, String customVariable5,
            String customVariable6, String customVariable7, String customVariable8, String customVariable9, String customVariable10) {
        // The values are positional, so the log shows them as a bare list in this order, without
        // names.
        track(type, purchaseType, productId, folioNumber, folioManifestId, purchasePrice, articleId, articleTitle,
                screenId, stackId, stackTitle, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
    }

    public void trackCustom(TrackEventType type, String productId, String folioManifestId, String purchasePrice,
            String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4, String customVariable5,
            String customVariable6, String customVariable7, String customVariable8, String customVariable9, String customVariable10) {
        // Same as above, but without purchase type, folio number or article fields.
        track(type, productId, folioManifestId, purchasePrice, screenId, stackId, stackTitle,
                customVariable1, customVariable2, customVariable3, customVariable4, customVariable5,
                customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
    }

    private void track(TrackEventType type, Object... values) {
        if (getTrackerEnabled()) {
            // Arrays.toString prints null entries as null. For example, a type X with values a and
            // null logs "X [a, null]".
            DpsLog.d(DpsLogCategory.ANALYTICS, "%s %s", type, Arrays.toString(values));
        }
    }
}
