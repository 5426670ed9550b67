/*
 * Extends ArrayList so that the overridden add and remove methods, after changing the backing
 * list, dispatch the affected elements as a fresh List on an add or remove signal. Every instance
 * gets its signals from one static SignalFactory that Dagger's static injection sets, and the
 * constructor creates three signals from it. Listeners reach the signals through the SignalingList
 * getters. A failed or no-op call dispatches nothing, so each payload lists only elements that
 * actually changed.
 */
package com.jalrevex.elviajero2014.signal.collection;

import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * <p>An ArrayList that dispatches signals as elements are added and removed from the list.
 *
 * @param <E> the type of collection elements
 */
public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {

	/**
	 * Shared by all instances and null until static injection runs, so building a list before then
	 * fails inside the constructor.
	 */
	@Inject
	static SignalFactory _signalFactory;

	private static final long serialVersionUID = 4281171889657403472L;

	protected final SignalFactory.SignalImpl<List<E>> _addSignal;
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal;
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal;

	public SignalingArrayList() {
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
		_reorderSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean add(E e) {
		boolean retValue = super.add(e);
		if (retValue) {
			// Even a single element is wrapped in a new one-element list, so every listener
			// receives the same List payload type.
			List<E> singletonList = new ArrayList<E>();
			singletonList.add(e);
			_addSignal.dispatch(singletonList);
		}
		return retValue;
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);

		List<E> singletonList = new ArrayList<E>();
		singletonList.add(element);
		_addSignal.dispatch(singletonList);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean retValue = super.addAll(c);
		if (retValue) {
			// The payload is a copy of c in c's own order. Listeners are not told the index where
			// the elements landed.
			_addSignal.dispatch(new ArrayList<E>(c));
		}
		return retValue;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean retValue = super.addAll(index, c);
		if (retValue) {
			_addSignal.dispatch(new ArrayList<E>(c));
		}
		return retValue;
	}

	@Override
	public void clear() {
		if (!isEmpty()) {
			// The snapshot is taken before super.clear() because afterwards the removed elements
			// are gone. An empty list dispatches nothing.
			List<E> removedElements = (List<E>) this.clone();
			super.clear();
			_removeSignal.dispatch(removedElements);
		}
	}

	@Override
	public E remove(int i) {
		List<E> removedElementsClone = new ArrayList<E>();
		E retValue = super.remove(i);
		if (retValue != null) {
			removedElementsClone.add(retValue);
			_removeSignal.dispatch(removedElementsClone);
		}
		return retValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object e) {
		boolean retValue = super.remove(e);
		if (retValue) {
			List<E> singletonList = new ArrayList<E>();
			singletonList.add((E) e);
			_removeSignal.dispatch(singletonList);
		}
		return retValue;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		// The payload holds only the elements that were present and removed, in list order.
		List<E> removedElements = new ArrayList<E>();
		for (E element : this) {
			if (c.contains(element)) {
				removedElements.add(element);
			}
		}
		// The scan above must come before this call; once the matches are removed they can no
		// longer be collected.
		boolean retValue = super.removeAll(c);
		if (retValue) {
			_removeSignal.dispatch(removedElements);
		}
		return retValue;
	}

	@Override
	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<E>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}
}
