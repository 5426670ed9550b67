/*
 * Holds the list of operations between start and completion. Operation adds itself before its work
 * is queued and removes itself after telling its owner.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.signal.collection.SignalingArrayList;
import com.jalrevex.elviajero2014.signal.collection.SignalingList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the operations that are running.
 */
@Singleton
public class OperationManager
{
	/**
	 * A signaling list, so code holding getCurrentOperations() can follow additions and removals.
	 */
	private final SignalingArrayList<Operation<?>> _currentOperations = new SignalingArrayList<Operation<?>>();

	@Inject
	public OperationManager()
	{
	}

	public SignalingList<Operation<?>> getCurrentOperations()
	{
		return _currentOperations;
	}

	/**
	 * Package-private: only Operation calls add and remove, each under the list's lock.
	 */
	void add( Operation<?> operation )
	{
		synchronized ( _currentOperations )
		{
			_currentOperations.add( operation );
		}
	}

	void remove( Operation<?> operation )
	{
		synchronized ( _currentOperations )
		{
			_currentOperations.remove( operation );
		}
	}
}
