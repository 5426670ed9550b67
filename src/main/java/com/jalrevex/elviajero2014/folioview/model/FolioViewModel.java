/*
 * Holds the folio open in the reading view and announces changes to it. setCurrentFolio swaps the
 * value under the lock and then, outside the lock, dispatches the old and new folio when the
 * reference changed; setting the same folio again, or null twice, sends nothing.
 */
package com.jalrevex.elviajero2014.folioview.model;

import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.signal.ChangeSignalMessage;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folio open in the reading view.
 */
@Singleton
public class FolioViewModel {

    private Folio _currentFolio = null;
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;

    @Inject
    public FolioViewModel(SignalFactory signalFactory) {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public synchronized Folio getCurrentFolio() {
        return _currentFolio;
    }

    public void setCurrentFolio(Folio folio) {
        Folio oldFolio;
        synchronized (this) {
            oldFolio = _currentFolio;
            _currentFolio = folio;
        }
        //noinspection ObjectEquality
        if (oldFolio != folio) {
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }
}
