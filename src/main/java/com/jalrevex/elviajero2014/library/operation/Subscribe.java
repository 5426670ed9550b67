/*
 * Adds one subscription for the product to the library model and persists it, provided the
 * purchase response says it was paid.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Subscription;
import com.jalrevex.elviajero2014.purchasing.PurchasingService;

import java.util.Collections;

/**
 * Records the subscription a paid purchase response gives; an unpaid one fails and records nothing.
 */
public class Subscribe extends Operation<Void>
{
	private final LibraryModel _libraryModel;
	private final String _productName;
	private final PurchasingService.PurchaseResponse _response;

	public Subscribe( LibraryModel libraryModel, String productName, PurchasingService.PurchaseResponse response )
	{
		super( true );
		_libraryModel = libraryModel;
		_productName = productName;
		_response = response;
		setOwner( libraryModel );
	}

	@Override
	public void doWork() throws Throwable
	{
		// A null or unpaid response throws. Operation.start stores the exception as the throwable,
		// and the operation still completes and is removed.
		if ( _response == null || !_response.paid )
			throw new IllegalStateException( "The subscription to " + _productName + " was not paid" );

		// The purchase date is taken from the response. The third argument is null.
		final Subscription subscription = new Subscription( _productName, _response.purchaseDate, null );
		_libraryModel.addSubscriptions( _key, Collections.singletonList( subscription ) );
		subscription.persist();
	}
}
