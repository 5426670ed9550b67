/*
 * Supplies SignalingHashMap instances to the Dagger graph through the map's no-argument
 * constructor; this binding links no dependencies.
 */
package com.jalrevex.elviajero2014.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding for SignalingHashMap
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {
    public SignalingHashMap$$InjectAdapter() {
        // The false flag marks the binding as unscoped, so every get() returns a new map.
        super("com.jalrevex.elviajero2014.signal.collection.SignalingHashMap<K, V>", "members/com.jalrevex.elviajero2014.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
    }

    @Override
    public SignalingHashMap get() {
        return new SignalingHashMap();
    }
}
