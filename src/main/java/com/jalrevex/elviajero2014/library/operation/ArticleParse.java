/*
 * Runs as an operation that loads one article's metadata: doWork opens Folio.xml in the article's
 * root folder, parses it with the injected reader and passes the descriptor to the article's
 * updateWith. The constructor sets only the article and binding flag, so member injection must
 * fill the other fields before doWork runs. A missing file or a parse failure is reported to the
 * logging service and the debug log, then rethrown, so the operation still ends with that error.
 */
package com.jalrevex.elviajero2014.library.operation;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.foliomodel.parser.FolioReaderException;
import com.jalrevex.elviajero2014.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2014.logging.LoggingService;
import com.jalrevex.elviajero2014.model.Article;
import com.jalrevex.elviajero2014.model.vo.ArticleDescriptor;
import com.jalrevex.elviajero2014.persistence.PersistenceManager;
import com.jalrevex.elviajero2014.utils.FileUtils;
import com.jalrevex.elviajero2014.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{
	@Inject FileUtils _fileUtils;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StreamFactory _streamFactory;
	@Inject PersistenceManager _persistenceManager;
	@Inject LoggingService _loggingService;
	private Article _article;
	/**
	 * Passed unchanged to the reader as its third argument when parsing Folio.xml.
	 */
	boolean _isRightBinding = false;

	public ArticleParse( Article article, boolean isRightBinding )
	{
		super( true );
		this._article = article;
		this._isRightBinding = isRightBinding;
		setOwner( article );
	}

	@Override
	public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
	{
		// Only the two exception types caught below are logged; any other failure, such as a
		// URISyntaxException, propagates without a log entry.
		try
		{
			final File articleRoot = _article.getRoot();
			// The path is joined as a string, so the manifest must sit directly in the article
			// root with exactly this name.
			File articleFolioMetaFile = _fileUtils.createFile( articleRoot.getAbsolutePath() + File.separatorChar + "Folio.xml" );
			final InputStream folioStream = _streamFactory.createFileInputStream( articleFolioMetaFile );
			final ArticleDescriptor articleDescriptor = _folioXmlReader.readArticleFolioXml( folioStream, articleRoot, _isRightBinding );

			_article.updateWith( _key, articleDescriptor );
		}
		catch ( FileNotFoundException e )
		{
			//Note : article is UNABLE to load with this issue. This should be done before calling exception throw
			_loggingService.createLogBuilder()
				.setIssueId( _article.getFolio().getId() )
				.setClientEvent( LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR )
				.setClientEventErrorType( LoggingService.ClientEventErrorType.MISSING_DATA )
				.setArticleId( _article.getId() )
				.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE )
				.send();

			DpsLog.e( DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", (String)null );
			throw e;
		}
		catch ( FolioReaderException e )
		{
			//Note : article is UNABLE to load with this issue. This should be done before calling exception throw
			_loggingService.createLogBuilder()
				.setIssueId( _article.getFolio().getId() )
				.setClientEvent( LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR )
				.setClientEventErrorType( LoggingService.ClientEventErrorType.XML_PARSE )
				.setArticleId( _article.getId() )
				.setClientEventUnderlyingReason( LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE )
				.send();

			DpsLog.e( DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio." );
			throw e;
		}
	}
}
