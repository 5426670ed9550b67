/*
 * Sends GET requests to the configured Endpoints/Distribution base plus a path, adding authToken
 * when a token is given. getCatalog sends the stored millisecond value as If-Modified-Since and
 * returns null on 304. Otherwise it parses the XML, turning each folio child element's attributes
 * into a Folio through FolioFactory. getPreviewImage returns null on 404, and getFolioContent
 * hands back an open connection. Any other unsuccessful code disconnects the connection and
 * becomes an IOException.
 */
package com.jalrevex.elviajero2014.distribution;

import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.FolioFactory;
import com.jalrevex.elviajero2014.utils.BaseXmlParser;
import com.jalrevex.elviajero2014.utils.HttpUtils;
import com.jalrevex.elviajero2014.utils.UriUtils;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * The client of the distribution server (setting Endpoints/Distribution): the library catalog,
 * each folio's cover preview and each folio's content.
 */
@Singleton
public class DistributionService extends BaseXmlParser {

	private final HttpUtils _httpUtils;
	private final SettingsService _settingsService;
	private final FolioFactory _folioFactory;

	/**
	 * The catalog's folios, and the server's date of it for the next If-Modified-Since.
	 */
	public static class Catalog {
		/**
		 * Holds the Last-Modified header as a millisecond count in decimal text, to pass back to
		 * getCatalog next time. A response without the header gives "0", which the next call turns
		 * back into 0L, the same value sent when there is no date.
		 */
		public final String lastModified;
		public final List<Folio> folios;

		Catalog(String lastModified, List<Folio> folios) {
			this.lastModified = lastModified;
			this.folios = folios;
		}
	}

	@Inject
	public DistributionService(HttpUtils httpUtils, SettingsService settingsService, FolioFactory folioFactory) {
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_folioFactory = folioFactory;
	}

	/**
	 * Null when the catalog has not changed since lastModified. With a token, the account's
	 * entitled folios carry their entitlement type.
	 */
	public Catalog getCatalog(String lastModified, String token) throws Exception {
		// lastModified must be null, empty or decimal digits; "12345" becomes 12345L. Any other
		// text throws NumberFormatException before any request is made.
		HttpURLConnection connection = open("/catalog", token, Strings.isNullOrEmpty(lastModified) ? 0L : Long.parseLong(lastModified));
		try {
			// 304 is checked before checkResponse, so an unchanged catalog is reported as null
			// rather than passed to the success check.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return null;
			}
			checkResponse(connection);

			List<Folio> folios = new ArrayList<Folio>();
			InputStream in = connection.getInputStream();
			try {
				XmlPullParser parser = createParser(in);
				// The first nextTag moves onto the root element, and the loop then walks its
				// direct children. The loop ends when nextTag reaches the root's end tag.
				parser.nextTag();
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("folio")) {
						Map<String, String> attributes = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						folios.add(_folioFactory.createFolio(attributes));
					}
					// skipTag is relied on to leave the parser at this element's end tag, so
					// nested content and non-folio elements are passed over and the next nextTag
					// reaches the following sibling.
					skipTag(parser);
				}
			} finally {
				in.close();
			}
			// The date is read from this response, and the body is already fully parsed by this
			// point.
			return new Catalog(String.valueOf(connection.getLastModified()), folios);
		} finally {
			// Runs on every path, including 304 and exceptions. checkResponse may already have
			// disconnected.
			connection.disconnect();
		}
	}

	/**
	 * The folio's cover image, or null when the server has none.
	 */
	public byte[] getPreviewImage(Folio folio) throws IOException {
		// No token is sent, so preview images are fetched without authentication.
		HttpURLConnection connection = open("/folios/" + folio.getId() + "/preview.png", null, 0L);
		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			checkResponse(connection);
			InputStream in = connection.getInputStream();
			try {
				return ByteStreams.toByteArray(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * An open connection to the folio's content zip; the caller reads and disconnects it.
	 */
	public HttpURLConnection getFolioContent(Folio folio, String token) throws IOException {
		// Unlike the other methods, this one does not disconnect on success, because the caller
		// owns the connection. On failure, checkResponse disconnects before throwing.
		HttpURLConnection connection = open("/folios/" + folio.getId() + "/content.zip", token, 0L);
		checkResponse(connection);
		return connection;
	}

	private HttpURLConnection open(String path, String token, long ifModifiedSince) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!Strings.isNullOrEmpty(token)) {
			// An empty token is treated the same as no token.
			params.add(new BasicNameValuePair("authToken", token));
		}
		// combinePathParts joins the configured base address with the path, and every request uses
		// GET.
		return _httpUtils.createConnection(UriUtils.combinePathParts(_settingsService.getString("Endpoints/Distribution"), path),
				params, null, null, null, "GET", ifModifiedSince);
	}

	private void checkResponse(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		if (!HttpUtils.isHttpSuccessful(responseCode)) {
			// Disconnecting before the throw matters because the caller never receives a failed
			// connection, so nothing else would close it.
			connection.disconnect();
			throw new IOException("Distribution server answered " + responseCode + " for " + connection.getURL());
		}
	}
}
