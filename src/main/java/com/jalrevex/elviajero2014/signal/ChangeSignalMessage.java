/*
 * Immutable pair of a value's old and new states, both fixed at construction; neither is checked
 * for null.
 */
package com.jalrevex.elviajero2014.signal;

public class ChangeSignalMessage<T> {

    private final T _oldValue;
    private final T _newValue;

    public ChangeSignalMessage(T oldValue, T newValue) {
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public T getOldValue() {
        return _oldValue;
    }

    public T getNewValue() {
        return _newValue;
    }
}
