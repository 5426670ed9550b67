package com.jalrevex.elviajero2014.entitlement;

/**
 * Represents parser exceptions thrown during parsing and serialization of
 * entitlement service data.
 * 
 */
public class DirectEntitlementParserException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	public DirectEntitlementParserException (Throwable cause) {
		super (cause);
	}
}
