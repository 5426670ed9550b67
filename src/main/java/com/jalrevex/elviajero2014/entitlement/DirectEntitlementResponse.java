package com.jalrevex.elviajero2014.entitlement;

/**
 * A result from the direct entitlements service.
 * 
 */
public class DirectEntitlementResponse {
	/**
	 * -1 means no HTTP status was recorded. Null token or errorCode means the value was absent.
	 */
	public int httpResponseCode = -1;
	public String token = null;
	public String errorCode = null;
}
