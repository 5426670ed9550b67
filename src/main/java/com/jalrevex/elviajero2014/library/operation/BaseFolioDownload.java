package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.model.Folio;

/**
 * A state-changing operation that brings a folio's content onto the device.
 */
public abstract class BaseFolioDownload<T extends DownloadProgress> extends Operation<T>
{
	private final Folio _folio;

	protected BaseFolioDownload( Folio folio )
	{
		// A download changes the folio's state, so it receives the folio's modification key when
		// it registers.
		super( true );
		_folio = folio;
		setOwner( folio );
	}

	public Folio getFolio()
	{
		return _folio;
	}
}
