package com.jalrevex.elviajero2014.entitlement;

import com.jalrevex.elviajero2014.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser for processing and creating entitlement specific XML.
 * 
 */
@Singleton
public class DirectEntitlementParser extends BaseXmlParser {
	/**
	 * Initializes a new instance of the {@link DirectEntitlementParser} class.
	 */
	@Inject
	DirectEntitlementParser() {
	}
	
	/**
	 * Creates an entitlement service credentials payload containing the user's
	 * email address and password.
	 * 
	 * @return The version 2 credentials payload XML.
	 */
	public String createCredentialsPayload (String emailAddress, String password) throws DirectEntitlementParserException {
		// Content escaping turns &, < and > into entities, so a password such as "a<b" cannot
		// break the element structure.
		Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
		// The null locale applies no localization to the format. Null credentials become empty
		// elements rather than the text "null".
		return String.format(
				(Locale) null,
				"<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>",
				xmlEscaper.escape(emailAddress == null ? "" : emailAddress),
				xmlEscaper.escape(password == null ? "" : password));
	}
	
	/**
	 * Parses the specified entitlement service login results InputStream and
	 * builds a {@link DirectEntitlementResponse}.
	 * 
	 * 
	 * @return The {@link DirectEntitlementResponse entitlement result}.
	 */
	public DirectEntitlementResponse parseSignInResponse (InputStream inStream) throws DirectEntitlementParserException {
		// This starts with httpResponseCode -1 and a null token and errorCode. A null stream
		// returns it unchanged.
		DirectEntitlementResponse result = new DirectEntitlementResponse ();
		
		try {
			if (inStream != null) {
				XmlPullParser parser = createParser(inStream);
				
				// The loop stops at the first END_TAG event returned by next(), so each handled
				// element must leave the parser where that holds.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						
						String name = parser.getName();
						if (name.equals("result")) {
							// parseInt throws NumberFormatException when the attribute is missing
							// or not numeric, and that is wrapped below.
							result.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
							result.errorCode = parser.getAttributeValue(null, "errorCode");
						} else if (name.equals("authToken")) {
							result.token = readXmlTextNoFail(parser);
						} else {
							skipTag(parser);
						}
					}
				}
			}
		} catch (IOException e) {
			// All three failure types are wrapped in one checked exception, so callers handle a
			// single type.
			throw new DirectEntitlementParserException (e);
		} catch (XmlPullParserException e) {
			throw new DirectEntitlementParserException (e);
		} catch (NumberFormatException e) {
			throw new DirectEntitlementParserException (e);
		} finally {
			// Attempt to close the InputStream if one exists.
			if (inStream != null) {
				// Close failures are swallowed so they never replace the result or an exception
				// already in flight.
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}
		}
		
		return result;
	}
}
