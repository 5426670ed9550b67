package com.jalrevex.elviajero2014.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Covers in view load before memory pre-caching, which loads before disk pre-caching; for the same
 * reason, the earlier request goes first. A greater priority is more urgent.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    /**
     * Keep this order: compareTo ranks an earlier constant as more urgent.
     */
    public enum LoadReason { IN_VIEW, MEMORY_PRE_CACHE, DISK_PRE_CACHE }

    private static final AtomicLong _sequence = new AtomicLong();

    private final LoadReason _reason;
    private final long _order;

    PreviewLoadPriority(final LoadReason reason) {
        _reason = reason;
        _order = _sequence.incrementAndGet();
    }

    @Override
    public int compareTo(final PreviewLoadPriority other) {
        if (_reason != other._reason) {
            return other._reason.compareTo(_reason);
        }
        // Reversed, so the earlier request (smaller order) compares greater. Orders come from one
        // shared counter, so two priorities never tie.
        return Long.compare(other._order, _order);
    }

    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(final LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority next() {
            return new PreviewLoadPriority(_reason);
        }
    }
}
