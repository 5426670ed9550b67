/*
 * Extends HashMap so that put, putAll, remove, clear and a key-list removeAll dispatch the
 * affected values, never the keys, as a new List on an add or remove signal. Both signals come
 * from a static SignalFactory that Dagger's static injection must set before construction.
 */
package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * <p>A HashMap that dispatches signals as entries are added and removed from the map.
 *
 * @param <K> the type of map keys.
 * @param <V> the type of map values.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {

	private static final long serialVersionUID = 6199928296346095212L;

	@Inject
	static SignalFactory _signalFactory;

	protected final SignalFactory.SignalImpl<List<V>> _addSignal;
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal;

	public SignalingHashMap() {
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
	}

	@Override
	public void clear() {
		// Values are copied before clearing so the remove payload can still list them. Clearing an
		// empty map dispatches nothing.
		List<V> removedValuesClone = new ArrayList<V>(this.values());
		super.clear();
		if(!removedValuesClone.isEmpty()) {
			_removeSignal.dispatch(removedValuesClone);
		}
	}


	@Override
	public Map<K, V> clone() {
		// Returns a plain HashMap copy of the entries. The copy carries no signals and no
		// listeners.
		return new HashMap<K, V>(this);
	}

	@Override
	public V put(K key, V value) {
		V retValue = super.put(key, value);
		List<V> singletonList = new ArrayList<V>();
		singletonList.add(value);
		// Dispatches even when the key already existed and the value was replaced. The payload
		// holds the new value, while the old value is only returned.
		_addSignal.dispatch(singletonList);
		return retValue;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for(Entry<? extends K, ? extends V> entry : map.entrySet()){
			// super.put is used so that this class's put does not fire once per entry. After the
			// loop, one dispatch carries all of map's values.
			super.put(entry.getKey(), entry.getValue());
		}
		if(!map.isEmpty()){
			_addSignal.dispatch(new ArrayList<V>(map.values()));
		}
	}

	@Override
	public V remove(Object key) {
		V retValue = super.remove(key);
		// A missing key and a key mapped to null both return null here, so neither case
		// dispatches.
		if(retValue != null){
			List<V> singletonList = new ArrayList<V>();
			singletonList.add(retValue);
			_removeSignal.dispatch(singletonList);
		}
		return retValue;
	}

	/**
	 * An overload, not an override. Its payload holds the values of the keys that were found, in
	 * the order of keys. Example: keys [a, x] with only a present gives [value of a].
	 */
	public void removeAll(List<? extends K> keys) {
		List<V> removedValuesList = new ArrayList<V>();
		for (K key : keys) {
			V value = super.remove(key);
			if(value != null){
				removedValuesList.add(value);
			}
		}
		if(!removedValuesList.isEmpty()) {
			_removeSignal.dispatch(removedValuesList);
		}
	}

	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}

}
