package com.jalrevex.elviajero2014.library.model;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.operation.FolioArchive;
import com.jalrevex.elviajero2014.library.operation.FolioDownload;
import com.jalrevex.elviajero2014.library.operation.FolioDownloadProgress;
import com.jalrevex.elviajero2014.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.OperationManager;
import com.jalrevex.elviajero2014.library.operation.SignOut;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.signal.Signal.Handler;
import com.jalrevex.elviajero2014.signal.SignalFactory;
import com.jalrevex.elviajero2014.signal.SignalFactory.SignalImpl;
import com.jalrevex.elviajero2014.utils.RenditionUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton view model that keeps a filtered, sorted snapshot of the library's folios and
 * dispatches its changed signal only when that snapshot differs from the previous one.
 */
@Singleton
public class LibraryViewModel
{
	/**
	 * Stays null until the first update runs, so callers of getDisplayableFolios must handle null.
	 */
	private List<Folio> _displayableFolios = null;
	private String _filterConstraint = null;

	@Inject LibraryModel _libraryModel;
	@Inject BackgroundExecutor _executor;
	@Inject RenditionUtils _renditionUtils;
	@Inject SettingsService _settingsService;
	@Inject OperationManager _operationManager;

	public SignalImpl<Void> getChangedSignal() { return _changedSignal; }
	private final SignalImpl<Void> _changedSignal;

	/**
	 * Triggered when someone broadcasts a change on the library model.
	 */
	private final Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Handler<List<PropertyChange<LibraryModel>>>()
	{
		@Override
		public void onDispatch( List<PropertyChange<LibraryModel>> changes )
		{
			for ( PropertyChange<LibraryModel> change : changes )
			{
				// Only changes to the current state-changing operation matter here, and only
				// update or sign-out operations trigger a refresh once they finish.
				if ( change.getPropertyName().equals( "currentStateChangingOperation" ) )
				{
					final Operation currentStateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
					if ( currentStateChangingOperation instanceof LibraryUpdate || currentStateChangingOperation instanceof SignOut )
					{
						// addOnce keeps the handler from piling up on an operation, and each new
						// operation gets its own registration.
						currentStateChangingOperation.getWorkDoneSignal().addOnce( _updateDoneHandler );
					}
				}
			}
		}
	};

	/**
	 * Triggered when an update is done (or errored).
	 */
	private final Handler<Operation<Void>> _updateDoneHandler = new Handler<Operation<Void>>()
	{
		@Override
		public void onDispatch( Operation<Void> operation )
		{
			// A failed update or sign-out leaves the displayed list as it was.
			if ( operation.getThrowable() == null )
				updateDisplayableFoliosAsync();
		};
	};

	/**
	 * Triggered when downloads are removed from the current operations.
	 */
	private final Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Handler<Operation<FolioDownloadProgress>>()
	{
		// Registered for every download's removed signal but takes no action.
		@Override
		public void onDispatch( Operation<FolioDownloadProgress> operation ) { };
	};

	private final Handler<Operation<Void>> _folioArchiveDoneHandler = new Handler<Operation<Void>>()
	{
		@Override
		public void onDispatch( Operation<Void> folioArchive )
		{

		}
	};

	private final Handler<List<Operation<?>>> _operationAddedHandler = new Handler<List<Operation<?>>>()
	{
		@Override
		public void onDispatch( List<Operation<?>> addedOperations )
		{
			// Only the first added operation is inspected; any others in the same batch get no
			// removed-signal handler.
			final Operation<?> operation = addedOperations.get( 0 );
			if ( operation != null )
			{
				if ( operation instanceof FolioDownload )
				{
					((FolioDownload)operation).getRemovedSignal().add( _folioDownloadDoneHandler );
				}
				else if ( operation instanceof FolioArchive )
				{
					((FolioArchive)operation).getRemovedSignal().add( _folioArchiveDoneHandler );
				}
			}
		}
	};

	@Inject
	public LibraryViewModel( SignalFactory signalFactory, LibraryModel libraryModel )
	{
		// Field injection runs here, before the constructor body uses _operationManager; the
		// adapter injects the same fields again after construction.
		MainApplication.getApplication().getApplicationGraph().inject( this );

		_operationManager.getCurrentOperations().getAddSignal().add( _operationAddedHandler );
		_changedSignal = signalFactory.createSignal();
		// Subscribes through the constructor argument, while the handlers read the injected
		// _libraryModel field.
		libraryModel.getChangedSignal().add( _changeHandler );
	}

	/**
	 * Runs the update on the background executor, so the changed signal may be dispatched off the
	 * calling thread.
	 */
	public void updateDisplayableFoliosAsync()
	{
		_executor.execute( new Runnable()
		{
			@Override
			public void run()
			{
				updateDisplayableFolios();
			}
		});
	}

	// One pass at a time: a pass that read the model earlier can't replace a newer pass's list.
	public synchronized void updateDisplayableFolios()
	{
		// Read once through the synchronized getter so every folio is tested against the same
		// constraint even if it changes mid-pass.
		final String filterConstraint = getFilterConstraint();
		// Works on a copy, so removing entries leaves the model's map untouched.
		List<Folio> sortedFolios = new ArrayList<Folio>( _libraryModel.getFolios().values() );

		for ( Iterator<Folio> i = sortedFolios.iterator(); i.hasNext(); )
		{
			Folio folio = i.next();

			if ( _settingsService.isAdobeContentViewer() )
			{
				// On adobe viewer filter out folios that are neither free nor viewable.
				if ( !(folio.isFree() || folio.isViewable()) || !folioMatchesConstraint( folio, filterConstraint ) )
				{
					i.remove();
				}

				// The Adobe viewer path skips the general visibility rules below.
				continue;
			}
			// NOT viewable, no operation acting on folio, not free, no entitlement type and no price --> Excluded.
			// Not filtered out --> included.
			if ( !(folio.isViewable()
					|| (folio.getCurrentStateChangingOperation() != null)
					|| folio.isFree()
					|| !Strings.isNullOrEmpty( folio.getEntitlementType() )
					|| !Strings.isNullOrEmpty( folio.getPrice() )
				) || !folioMatchesConstraint( folio, filterConstraint ) )
			{
				i.remove();
			}
		}

		// The list is sorted before it is compared, so a different order alone also counts as a
		// change.
		Collections.sort( sortedFolios, _folioComparator );

		// If the list changed, then we need to update the model and broadcast a value changed so
		// any observers can update themselves.
		List<Folio> oldFolios = _displayableFolios;
		// List equality relies on Folio.equals, element by element; on the first pass oldFolios is
		// null, so this is always true.
		boolean foliosChanged = !sortedFolios.equals( oldFolios );
		if ( foliosChanged )
		{
			_displayableFolios = sortedFolios;
			_changedSignal.dispatch( null );
		}
	}

	public List<Folio> getDisplayableFolios()
	{
		return _displayableFolios;
	}

	/**
	 * Given a {@link Folio} and a {@link CharSequence} constrain, return true if <code>constraint</code> is
	 * null or length 0 (i.e. not constraining) or if the Folio's title, folio number, or product id partially match the
	 * constraint.
	 *
	 * @param folio A folio to test against the constraint.
	 * @param constraint The constraint to evaluate.
	 * @return True if the folio matches the constraint, false otherwise.
	 */
	private boolean folioMatchesConstraint( final Folio folio, final CharSequence constraint )
	{
		if ( constraint == null || constraint.length() == 0 )
			return true;

		// Matching is a case-insensitive substring test; for example "via" matches the title "El
		// Viajero".
		final String constraintStr = constraint.toString().toUpperCase();

		return (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains( constraintStr )) ||
			(folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains( constraintStr )) ||
			(folio.getProductId() != null && folio.getProductId().toUpperCase().contains( constraintStr ));
	}

	/**
	 * Compares two folios by date, then title, then folio number, then stage flag.
	 */
	public final Comparator<Folio> _folioComparator = new Comparator<Folio>()
    {
        @Override
        public int compare( Folio leftFolio, Folio rightFolio )
        {
        	// Null dates, titles and folio numbers sort before non-null ones at every level.
        	int result;

        	Date leftDate = leftFolio.getDate();
        	Date rightDate = rightFolio.getDate();
        	if ( leftDate == null && rightDate == null )
        	{
        		result = 0;
        	}
        	else if ( leftDate == null )
        	{
        		result = -1;
        	}
        	else if ( rightDate == null )
        	{
        		result = 1;
        	}
        	else
        	{
        		// Sort dates in descending order.
        		result = -leftDate.compareTo( rightDate );
        	}
        	if ( result == 0 )
        	{
	        	String leftTitle = leftFolio.getMagazineTitle();
	        	String rightTitle = rightFolio.getMagazineTitle();
	        	if ( leftTitle == null && rightTitle == null )
	        	{
	        		result = 0;
	        	}
	        	else if ( leftTitle == null )
	        	{
	        		result = -1;
	        	}
	        	else if ( rightTitle == null )
	        	{
	        		result = 1;
	        	}
	        	else
	        	{
	        		result = leftTitle.compareToIgnoreCase( rightTitle );
	        	}
        	}
        	if ( result == 0 )
        	{
        		String leftFolioId = leftFolio.getFolioNumber();
        		String rightFolioId = rightFolio.getFolioNumber();

        		if ( leftFolioId == null && rightFolioId == null )
        		{
        			result = 0;
        		}
        		else if ( leftFolioId == null )
        		{
        			result = -1;
        		}
        		else if ( rightFolioId == null )
        		{
        			result = 1;
        		}
        		else
        		{
            		result = leftFolioId.compareToIgnoreCase( rightFolioId );
        		}
        	}
        	if ( result == 0 )
        	{
        		// Arguments are reversed, so stage folios come before non-stage ones when all else
        		// ties.
        		result = Boolean.valueOf( rightFolio.isStage() ).compareTo( leftFolio.isStage() );
        	}

        	return result;
        }
    };

    /**
     * Synchronized because updateDisplayableFolios reads the constraint on the executor thread.
     */
    public synchronized void setFilterConstraint( String filterConstraint )
    {
    	_filterConstraint = filterConstraint;
    }

    public synchronized String getFilterConstraint()
    {
    	return _filterConstraint;
    }
}
