package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.Signal;

import java.util.List;

/**
 * The list operations and signals exposed by a signaling list.
 */
public interface SignalingList<E> extends Iterable<E> {

// Essential ArrayList Methods
	E get(int index);
	/**
	 * Read-only access only; mutation goes through the concrete class so signals are dispatched.
	 */
	int size();
	<T> T[] toArray(T[] a);
// Signaling List
	Signal<List<E>> getAddSignal();
	Signal<List<E>> getRemoveSignal();
	/**
	 * SignalingArrayList exposes this signal but dispatches nothing on it.
	 */
	Signal<List<E>> getReorderSignal();
}
