package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map operations and signals exposed by a signaling map.
 */
public interface SignalingMap<K, V> {
//Essential HashMap methods
	boolean containsKey(Object key);
	/**
	 * Read-only map access; the listed methods match HashMap so SignalingHashMap satisfies them
	 * directly.
	 */
	boolean containsValue(Object value);
	boolean isEmpty();
	V get(Object key);
	int size();
	Set<K> keySet();
	Collection<V> values();
	/**
	 * Returns a copy, which in SignalingHashMap sends no signals.
	 */
	Map<K, V> clone();

// Signal methods
	Signal<List<V>> getAddSignal();
	Signal<List<V>> getRemoveSignal();
}
