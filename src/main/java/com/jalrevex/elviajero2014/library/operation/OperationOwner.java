package com.jalrevex.elviajero2014.library.operation;

/**
 * What an operation works on. A state-changing operation gets its owner's modification key when it
 * registers.
 */
public interface OperationOwner
{
	void registerOperation( Operation<?> operation );

	/**
	 * Called on the executor's thread, after the work-done signal and before the operation leaves
	 * the manager.
	 */
	void operationComplete( Operation<?> operation );
}
