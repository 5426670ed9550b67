package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.utils.ModificationKey;

import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A piece of background work on an owner. start() registers it with its owner and the operation
 * manager, runs doWork() on the executor and keeps its throwable; then the work-done signal is
 * sent, the owner is told, the operation leaves the manager and the removed signal is sent.
 *
 * @param <T> the type of the progress it reports
 */
public abstract class Operation<T>
{
	@Inject OperationManager _operationManager;

	/**
	 * The owner's key, handed over when a state-changing operation registers.
	 */
	protected ModificationKey _key = null;

	/**
	 * Random for each instance, so two operations of the same kind have different ids.
	 */
	private final String _id = UUID.randomUUID().toString();
	private final boolean _isStateChanging;
	private OperationOwner _owner = null;
	private boolean _started = false;
	/**
	 * Written on the executor's thread and read from others.
	 */
	private volatile boolean _cancelled = false;
	private volatile Throwable _throwable = null;
	private volatile T _progress = null;

	private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
	private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();
	private final SignalFactory.SignalImpl<T> _progressSignal = new SignalFactory.SignalImpl<T>();

	public static class DoubleStartException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}

	protected Operation( boolean isStateChanging )
	{
		_isStateChanging = isStateChanging;
	}

	public abstract void doWork() throws Throwable;

	public String getId()
	{
		return _id;
	}

	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public void provideKey( ModificationKey key )
	{
		_key = key;
	}

	public void setOwner( OperationOwner owner )
	{
		_owner = owner;
	}

	public void start( Executor executor ) throws DoubleStartException
	{
		// Test and set under one lock, so only one of two concurrent starts gets through.
		synchronized ( this )
		{
			if ( _started )
				throw new DoubleStartException();
			_started = true;
		}

		// The owner registers first; a state-changing operation receives its key then, before
		// doWork can run.
		if ( _owner != null )
			_owner.registerOperation( this );
		_operationManager.add( this );

		executor.execute( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Cancelled before the work began: ends as a cancelled work does, and all the
					// signals still go out.
					if ( _cancelled )
						throw new CancellationException();
					doWork();
				}
				catch ( Throwable throwable )
				{
					// Every throwable, errors included, is kept rather than rethrown. Listeners
					// read it through getThrowable once work is done.
					_throwable = throwable;
				}

				// These run on the executor's thread, in this order.
				_workDoneSignal.dispatch( Operation.this );
				if ( _owner != null )
					_owner.operationComplete( Operation.this );
				_operationManager.remove( Operation.this );
				_removedSignal.dispatch( Operation.this );
			}
		} );
	}

	/**
	 * Asks the work to stop; an operation that honours it ends with a CancellationException.
	 */
	public void cancel()
	{
		_cancelled = true;
	}

	public boolean isCancelled()
	{
		return _cancelled;
	}

	public Throwable getThrowable()
	{
		return _throwable;
	}

	public T getProgress()
	{
		return _progress;
	}

	protected void setProgress( T progress )
	{
		_progress = progress;
		// Dispatched on the thread calling setProgress, which for doWork is the executor's thread.
		_progressSignal.dispatch( progress );
	}

	public Signal<T> getProgressSignal()
	{
		return _progressSignal;
	}

	public Signal<Operation<T>> getWorkDoneSignal()
	{
		return _workDoneSignal;
	}

	public Signal<Operation<T>> getRemovedSignal()
	{
		return _removedSignal;
	}
}
