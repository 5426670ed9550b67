/*
 * Removes an installed folio's content directory and sets its installed version to -1, which
 * LibraryUpdate reads as not installed. The folio is then persisted.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.utils.FileUtils;

import javax.inject.Inject;

/**
 * Deletes an installed folio's content; the folio can be downloaded again.
 */
public class FolioArchive extends Operation<Void>
{
	@Inject FileUtils _fileUtils;

	private final Folio _folio;

	public FolioArchive( Folio folio )
	{
		super( true );
		_folio = folio;
		setOwner( folio );
	}

	@Override
	public void doWork() throws Throwable
	{
		_fileUtils.delete( _fileUtils.getFolioDirectory( _folio.getId() ) );
		// _key is the folio's modification key, handed over when this operation registers with the
		// folio as owner.
		_folio.setInstalledVersion( _key, -1 );
		_folio.persist();
	}
}
