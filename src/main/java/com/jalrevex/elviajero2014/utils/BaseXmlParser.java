package com.jalrevex.elviajero2014.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser helpers shared by the XML readers.
 */
public class BaseXmlParser {

	public XmlPullParser createParser(InputStream inStream) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, null);
		return parser;
	}

	/**
	 * Returns the text of the element the parser is on ("" when it holds none) and leaves the
	 * parser on that element's end tag.
	 */
	public String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
		String text = "";
		// Only text right after the start tag counts; text that follows a child element is
		// skipped.
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.next();
		}
		// Child elements are skipped whole, so the loop stops on this element's own end tag.
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				skipTag(parser);
			}
			parser.next();
		}
		return text;
	}

	/**
	 * Skips the element the parser is on, children included, leaving the parser on its end tag.
	 */
	public void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Starts at 1 for the element the parser is on, so the parser must be on its START_TAG.
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.END_DOCUMENT:
					throw new XmlPullParserException("Unexpected end of document");
				default:
					break;
			}
		}
	}
}
