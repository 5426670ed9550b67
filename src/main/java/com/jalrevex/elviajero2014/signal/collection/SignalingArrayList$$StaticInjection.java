/*
 * Fills the static SignalFactory field of SignalingArrayList from the Dagger graph. attach looks
 * up the factory binding, and inject, which needs attach to have run first, stores the factory
 * instance.
 */
package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", SignalingArrayList.class);
    }

    @Override
    public void inject() {
        // This has to happen before any SignalingArrayList is constructed, because the constructor
        // calls createSignal on this static field.
        SignalingArrayList._signalFactory = _signalFactory.get();
    }
}
