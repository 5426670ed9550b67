/*
 * A progress snapshot with a total and a downloaded byte count.
 */
package com.jalrevex.elviajero2014.library.operation;

public class FolioDownloadProgress extends DownloadProgress
{
	public FolioDownloadProgress( long totalBytes, long bytesDownloaded )
	{
		super( totalBytes );
		setBytesDownloaded( bytesDownloaded );
	}
}
