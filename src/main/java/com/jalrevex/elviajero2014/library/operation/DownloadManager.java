package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.model.Folio;

/**
 * Tracks folio downloads and archives.
 */
public interface DownloadManager
{
	/**
	 * Informs the download manager of an archive of the given folio.
	 */
	public void informOfArchive( final Folio folio );

	/**
	 * Monitor the given FolioDownload.
	 */
	void monitor( BaseFolioDownload<?> download );

	/**
	 * Clears the download queue except for its top item.
	 */
	void clearDownloadQueueExceptTop();
}
