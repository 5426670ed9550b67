package com.jalrevex.elviajero2014.signal;

/**
 * A typed event that handlers subscribe to. Handlers may remove themselves while being dispatched.
 */
public interface Signal<T> {

    void add(Handler<T> handler);

    /**
     * The handler is removed before its only dispatch.
     */
    void addOnce(Handler<T> handler);

    /**
     * Removes the handler whether it was added with add or addOnce.
     */
    void remove(Handler<T> handler);

    interface Handler<T> {
        void onDispatch(T payload);
    }
}
