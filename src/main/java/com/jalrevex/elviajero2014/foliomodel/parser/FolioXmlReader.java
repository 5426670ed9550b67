/*
 * Parses an article's Folio.xml with a pull parser into an ArticleDescriptor that holds its
 * overlays in document order. readArticleFolioXml checks the root element, walks its children and
 * passes each overlay element to readOverlay, which builds the Overlay and its Asset from the
 * attributes. Parser, I/O and bad-attribute errors all become a FolioReaderException, and the
 * stream is closed in every case.
 */
package com.jalrevex.elviajero2014.foliomodel.parser;

import android.net.Uri;

import com.jalrevex.elviajero2014.foliomodel.Asset;
import com.jalrevex.elviajero2014.foliomodel.Dimension;
import com.jalrevex.elviajero2014.foliomodel.Overlay;
import com.jalrevex.elviajero2014.model.vo.ArticleDescriptor;
import com.jalrevex.elviajero2014.utils.BaseXmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an article's Folio.xml:
 * {@code <folio><overlay type="image|web" width=".." height=".." src="file"/>...</folio>}, with src
 * relative to the article's folder.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

    @Inject
    public FolioXmlReader() {
    }

    public ArticleDescriptor readArticleFolioXml(InputStream inStream, File articleRoot, boolean isRightBinding) throws FolioReaderException {
        List<Overlay> overlays = new ArrayList<Overlay>();
        try {
            XmlPullParser parser = createParser(inStream);
            if (parser.nextTag() != XmlPullParser.START_TAG || !parser.getName().equals("folio")) {
                throw new FolioReaderException("The root element must be folio");
            }
            // The loop stops at the folio end tag; children other than overlay are passed over by
            // skipTag.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("overlay")) {
                    overlays.add(readOverlay(parser, articleRoot));
                }
                // readOverlay only reads attributes, so the parser still sits on the start tag
                // here.
                skipTag(parser);
            }
        } catch (XmlPullParserException e) {
            throw new FolioReaderException(e);
        } catch (IOException e) {
            throw new FolioReaderException(e);
        } finally {
            try {
                // A failure to close is ignored so it cannot replace the result or an earlier
                // exception.
                inStream.close();
            } catch (IOException e) {
            }
        }
        return new ArticleDescriptor(overlays);
    }

    private Overlay readOverlay(XmlPullParser parser, File articleRoot) throws FolioReaderException {
        String type = parser.getAttributeValue(null, "type");
        String src = parser.getAttributeValue(null, "src");
        if (type == null || src == null) {
            throw new FolioReaderException("An overlay needs a type and a src");
        }
        try {
            // A missing or non-numeric width or height throws NumberFormatException, an
            // IllegalArgumentException, and is caught below.
            Dimension size = new Dimension(Integer.parseInt(parser.getAttributeValue(null, "width")),
                    Integer.parseInt(parser.getAttributeValue(null, "height")));
            // type "web" becomes "WEB" and maps to WEB, while "video" makes valueOf throw;
            // Locale.US keeps the uppercasing independent of the device locale, and src resolves
            // under articleRoot, so "img/p.jpg" becomes a file Uri inside that folder.
            return new Overlay(Overlay.Type.valueOf(type.toUpperCase(Locale.US)),
                    new Asset(size, Uri.fromFile(new File(articleRoot, src))));
        } catch (IllegalArgumentException e) {
            throw new FolioReaderException(e);
        }
    }
}
