package com.jalrevex.elviajero2014.content.delegates;

/**
 * Content that is loaded and shown in the reading view.
 */
public interface IContentLifecycle {

    /**
     * VISIBLE is the only state. MemoryManager logs it.
     */
    enum LifecycleState { VISIBLE }
}
