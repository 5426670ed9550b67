/*
 * Signs the account out, then re-adds each folio that has an entitlement type with that type
 * cleared. Folios busy with a state-changing operation are skipped. The server date is also
 * cleared.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Signs out and takes the account's entitlements off the folios.
 */
public class SignOut extends Operation<Void>
{
	@Inject EntitlementService _entitlementService;
	@Inject FolioFactory _folioFactory;

	private final LibraryModel _libraryModel;

	public SignOut( LibraryModel libraryModel )
	{
		super( true );
		_libraryModel = libraryModel;
		setOwner( libraryModel );
	}

	@Override
	public void doWork() throws Throwable
	{
		// Runs first; if it throws, the folios and server date are left as they were.
		_entitlementService.signOut();

		final List<Folio> unentitled = new ArrayList<Folio>();
		for ( Folio folio : _libraryModel.getFolios().clone().values() )
		{
			// Folios with a null or empty type are already unentitled. Busy folios are left alone,
			// as in LibraryUpdate.
			if ( !Strings.isNullOrEmpty( folio.getEntitlementType() ) && folio.getCurrentStateChangingOperation() == null )
			{
				unentitled.add( _folioFactory.createFolio( folio, folio.getInstalledVersion(), null, folio.shouldPersist() ) );
			}
		}

		_libraryModel.addFolios( _key, unentitled );
		// With no stored date, the next LibraryUpdate passes null as the last-modified date.
		_libraryModel.setServerLastModifiedDate( _key, null );
		_libraryModel.persist();
	}
}
