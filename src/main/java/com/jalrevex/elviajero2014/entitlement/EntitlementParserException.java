package com.jalrevex.elviajero2014.entitlement;

/**
 * Represents parser exceptions thrown during parsing and serialization of
 * entitlement service data.
 * 
 */
public class EntitlementParserException extends Exception {
	/**
	 * A fixed serial version keeps serialized exceptions compatible across builds.
	 */
	private static final long serialVersionUID = 1L;
	
	public EntitlementParserException (Throwable cause) {
		super (cause);
	}
}
