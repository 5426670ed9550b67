package com.jalrevex.elviajero2014.signal;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * Dispatches synchronously, on the caller's thread, to a snapshot of the handlers, so a handler
     * may add or remove handlers while it runs.
     */
    public static class SignalImpl<T> implements Signal<T> {

        private final CopyOnWriteArrayList<Handler<T>> _handlers = new CopyOnWriteArrayList<Handler<T>>();
        private final CopyOnWriteArrayList<Handler<T>> _onceHandlers = new CopyOnWriteArrayList<Handler<T>>();

        @Override
        public void add(Handler<T> handler) {
            // addIfAbsent keeps each handler at most once, so it runs once per dispatch.
            _handlers.addIfAbsent(handler);
        }

        @Override
        public void addOnce(Handler<T> handler) {
            // Marked as once before it becomes visible to dispatch, so a dispatch that sees it
            // also finds the mark. Calling this after add turns an existing handler into a
            // one-shot one.
            _onceHandlers.addIfAbsent(handler);
            _handlers.addIfAbsent(handler);
        }

        @Override
        public void remove(Handler<T> handler) {
            _handlers.remove(handler);
            _onceHandlers.remove(handler);
        }

        public void dispatch(T payload) {
            for (Handler<T> handler : _handlers) {
                // A once handler is taken out of both lists before it runs, so a dispatch it
                // triggers does not call it again. If another dispatch already claimed it, remove
                // returns false and the contains check skips it.
                if (_onceHandlers.remove(handler)) {
                    _handlers.remove(handler);
                } else if (!_handlers.contains(handler)) {
                    // Removed by an earlier handler of this dispatch.
                    continue;
                }
                handler.onDispatch(payload);
            }
        }
    }
}
