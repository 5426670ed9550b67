package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.distribution.DistributionService;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;

/**
 * Brings the library model in line with the distribution server's catalog: new and changed folios
 * are put in, folios gone from the catalog are removed unless installed, and the server's date is
 * kept for the next request.
 */
public class LibraryUpdate extends Operation<Void>
{
	@Inject DistributionService _distributionService;
	@Inject EntitlementService _entitlementService;
	@Inject FolioFactory _folioFactory;

	private final LibraryModel _libraryModel;

	public LibraryUpdate( LibraryModel libraryModel )
	{
		super( true );
		_libraryModel = libraryModel;
		setOwner( libraryModel );
	}

	@Override
	public void doWork() throws Throwable
	{
		final DistributionService.Catalog catalog = _distributionService.getCatalog( _libraryModel.getServerLastModifiedDate(), _entitlementService.getToken() );

		// Checked after the network request and before the model is touched, so a cancelled update
		// changes nothing.
		if ( isCancelled() )
			throw new CancellationException();

		// Not modified since the last update.
		if ( catalog == null )
			return;

		// Starts as every folio in the model. Each catalog folio is taken out below, so what
		// remains are the folios the catalog no longer lists.
		final Map<String, Folio> gone = new HashMap<String, Folio>( _libraryModel.getFolios().clone() );
		final List<Folio> added = new ArrayList<Folio>();
		final List<Folio> removed = new ArrayList<Folio>();

		for ( Folio folio : catalog.folios )
		{
			final Folio existing = gone.remove( folio.getId() );
			if ( existing == null )
			{
				added.add( folio );
			}
			// A folio that an operation is working on is left alone until a later update.
			else if ( existing.getCurrentStateChangingOperation() == null && (!existing.hasSameCatalogData( folio ) || !existing.shouldPersist()) )
			{
				// Rebuilt from the catalog's data, keeping the installed version.
				added.add( _folioFactory.createFolio( folio, existing.getInstalledVersion(), folio.getEntitlementType(), true ) );
			}
		}

		for ( Folio folio : gone.values() )
		{
			// Not installed: dropped from the model and from storage.
			if ( folio.getInstalledVersion() == -1 )
			{
				removed.add( folio );
				folio.unpersist();
			}
			else if ( folio.shouldPersist() && folio.getCurrentStateChangingOperation() == null )
			{
				added.add( _folioFactory.createFolio( folio, folio.getInstalledVersion(), folio.getEntitlementType(), false ) );
			}
		}

		// The server's date is saved only after the model changes. An update that throws earlier
		// asks again from the old date.
		_libraryModel.removeFolios( _key, removed );
		_libraryModel.addFolios( _key, added );
		_libraryModel.setServerLastModifiedDate( _key, catalog.lastModified );
		_libraryModel.persist();
	}
}
