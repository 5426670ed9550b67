/*
 * Supplies SignalingArrayList instances to the Dagger graph by calling the list's no-argument
 * constructor; this binding links no dependencies of its own.
 */
package com.jalrevex.elviajero2014.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding for SignalingArrayList
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {
    public SignalingArrayList$$InjectAdapter() {
        // The false flag marks the binding as unscoped, so each get() call builds a separate list.
        super("com.jalrevex.elviajero2014.signal.collection.SignalingArrayList<E>", "members/com.jalrevex.elviajero2014.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
    }

    @Override
    public SignalingArrayList get() {
        return new SignalingArrayList();
    }
}
