/*
 * Streams the folio's content to a zip file next to its directory, reporting progress per buffer,
 * then replaces the directory with the zip's contents. It records the installed version only if
 * every step succeeds.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.distribution.DistributionService;
import com.jalrevex.elviajero2014.entitlement.EntitlementService;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.inject.Inject;

/**
 * Downloads a folio's content zip with progress, unpacks it in the folio's directory and marks the
 * folio installed.
 */
public class FolioDownload extends BaseFolioDownload<FolioDownloadProgress>
{
	@Inject DistributionService _distributionService;
	@Inject EntitlementService _entitlementService;
	@Inject FileUtils _fileUtils;
	@Inject StreamFactory _streamFactory;

	public FolioDownload( Folio folio )
	{
		super( folio );
	}

	@Override
	public void doWork() throws Throwable
	{
		final Folio folio = getFolio();
		final File directory = _fileUtils.getFolioDirectory( folio.getId() );
		// The zip lives in the parent directory, so deleting the folio directory at the unpack
		// step leaves it in place.
		final File zipFile = new File( directory.getParentFile(), folio.getId() + ".zip" );
		final HttpURLConnection connection = _distributionService.getFolioContent( folio, _entitlementService.getToken() );

		try
		{
			// HttpURLConnection returns -1 when the server sends no length, so progress may carry
			// an unknown total.
			final long totalBytes = connection.getContentLength();
			final InputStream in = connection.getInputStream();
			final OutputStream out = _streamFactory.createFileOutputStream( zipFile );
			try
			{
				final byte[] buffer = new byte[8192];
				long bytesDownloaded = 0;
				setProgress( new FolioDownloadProgress( totalBytes, 0 ) );
				// read returns -1 at end of stream, which ends the loop.
				for ( int read = in.read( buffer ); read > 0; read = in.read( buffer ) )
				{
					out.write( buffer, 0, read );
					bytesDownloaded += read;
					setProgress( new FolioDownloadProgress( totalBytes, bytesDownloaded ) );
				}
			}
			finally
			{
				// The output is closed before unzip reads the file, so all written bytes are in
				// it.
				out.close();
				in.close();
			}

			_fileUtils.delete( directory );
			_fileUtils.unzip( _streamFactory.createFileInputStream( zipFile ), directory );
		}
		finally
		{
			connection.disconnect();
			// Runs even when the download or unzip throws, so a failed attempt leaves no zip
			// behind.
			zipFile.delete();
		}

		// Reached only when nothing above threw; a failure propagates to Operation and the version
		// is not set.
		folio.setInstalledVersion( _key, folio.getVersion() );
		folio.persist();
	}
}
