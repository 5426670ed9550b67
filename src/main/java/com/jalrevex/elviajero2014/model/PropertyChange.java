/*
 * Immutable record of one property change: its source, the property name and untyped old and new
 * values. createList wraps a single change in a new list, which is the payload the changed signals
 * send.
 */
package com.jalrevex.elviajero2014.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object, as sent in a changed signal.
 */
public class PropertyChange<T> {

    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue) {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * For example, createList(folio, "installedVersion", -1, 2) gives a list with one element.
     */
    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue) {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        changes.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
        return changes;
    }

    public T getSource() {
        return _source;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }
}
