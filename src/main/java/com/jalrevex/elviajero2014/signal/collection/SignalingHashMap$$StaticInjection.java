/*
 * Sets the static SignalFactory field of SignalingHashMap from the Dagger graph. attach resolves
 * the factory binding first, and inject then stores the resolved instance into the static field.
 */
package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2014.signal.SignalFactory", SignalingHashMap.class);
    }

    @Override
    public void inject() {
        // This must run before the first SignalingHashMap is built, since its constructor calls
        // createSignal on the static field.
        SignalingHashMap._signalFactory = _signalFactory.get();
    }
}
