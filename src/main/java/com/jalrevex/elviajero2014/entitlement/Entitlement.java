/*
 * Value object for a product entitlement whose four public string fields drive toString, hashCode
 * and equals alike. Two instances with the same field values, nulls included, are therefore equal
 * and hash alike.
 */
package com.jalrevex.elviajero2014.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * <p>
 * Represents an entitlement to a product.
 * </p>
 * 
 */
public class Entitlement {
	public String productId = null;
	public String type = null;
	public String subscriberId = null;
	public String subscriberType = null;
	
	@Override
	public String toString () {
		return MoreObjects.toStringHelper(this)
				.add("productId", productId)
				.add("type", type)
				.add("subscriberId", subscriberId)
				.add("subscriberType", subscriberType)
				.toString();
	}
	@Override
	public int hashCode () {
		// Hashes the same four fields that equals compares, keeping the hash contract. Changing a
		// field after insertion into a hash-based collection changes its hash.
		return Objects.hashCode(productId, type, subscriberId, subscriberType);
	}
	@Override
	public boolean equals (Object other) {
		boolean result = false;
		
		// instanceof is false for null, so equals(null) returns false; subclass instances also
		// pass this check.
		if (other instanceof Entitlement) {
			Entitlement o = (Entitlement)other;
			result =
					Objects.equal(productId, o.productId) &&
					Objects.equal(type, o.type) &&
					Objects.equal(subscriberId, o.subscriberId) &&
					Objects.equal(subscriberType, o.subscriberType);
		}
		
		return result;
	}
}
