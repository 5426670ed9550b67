/*
 * Builds each operation with new and then fills its @Inject fields from the application graph,
 * since the graph does not construct them.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.purchasing.PurchasingService;
import com.jalrevex.elviajero2014.signal.Signal;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Creates operations and injects them through the application graph.
 */
@Singleton
public class OperationFactory
{
	/**
	 * A provider, because the library model itself injects this factory.
	 */
	@Inject Provider<LibraryModel> _libraryModelProvider;

	/**
	 * The injectable constructor lets the graph create the single shared instance.
	 */
	@Inject
	public OperationFactory()
	{
	}

	public LibraryUpdate createUpdate( LibraryModel libraryModel )
	{
		return inject( new LibraryUpdate( libraryModel ) );
	}

	/**
	 * A non-null doneHandler is added to the work-done signal before the sign-in can start.
	 */
	public SignIn createSignIn( String username, String password, Signal.Handler<Operation<Void>> doneHandler )
	{
		SignIn signIn = inject( new SignIn( _libraryModelProvider.get(), username, password ) );
		// addOnce registers the handler for one dispatch only. It is added here because the
		// operation can only start after this method returns.
		if ( doneHandler != null )
			signIn.getWorkDoneSignal().addOnce( doneHandler );
		return signIn;
	}

	public SignOut createSignOut()
	{
		return inject( new SignOut( _libraryModelProvider.get() ) );
	}

	public Subscribe createSubscribe( LibraryModel libraryModel, String productName, PurchasingService.PurchaseResponse response )
	{
		return inject( new Subscribe( libraryModel, productName, response ) );
	}

	public FolioDownload createFolioDownload( Folio folio )
	{
		return inject( new FolioDownload( folio ) );
	}

	public FolioArchive createFolioArchive( Folio folio )
	{
		return inject( new FolioArchive( folio ) );
	}

	/**
	 * Without this call the operation's injected services, including _operationManager used by
	 * start(), would stay null.
	 */
	private <O extends Operation<?>> O inject( O operation )
	{
		MainApplication.getApplication().getApplicationGraph().inject( operation );
		return operation;
	}
}
