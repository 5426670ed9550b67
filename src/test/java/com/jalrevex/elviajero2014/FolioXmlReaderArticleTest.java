/*
 * Tests that FolioXmlReader turns an article's folio XML into an ArticleDescriptor holding its
 * overlays, and that it rejects bad input with a FolioReaderException. Every test goes through
 * read, which wraps the XML string in a byte stream and parses it against one fixed article
 * folder. Asset URIs are therefore expected as file URIs under that folder.
 */
package com.jalrevex.elviajero2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.jalrevex.elviajero2014.foliomodel.Overlay;
import com.jalrevex.elviajero2014.foliomodel.parser.FolioReaderException;
import com.jalrevex.elviajero2014.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2014.model.vo.ArticleDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderArticleTest {

    private final File _root = new File("/folios/elviajero-2014-01/01-portada");

    private ArticleDescriptor read(String xml) throws FolioReaderException {
        // The third argument is false in every test here.
        return new FolioXmlReader().readArticleFolioXml(new ByteArrayInputStream(xml.getBytes()), _root, false);
    }

    @Test
    public void readsEachOverlayWithItsSizeAndAssetInTheArticleFolder() throws Exception {
        // The leading note element is not an overlay, so the count of 2 below shows it is skipped.
        // The two overlays also cover both the self-closing form and the open-and-close form.
        ArticleDescriptor descriptor = read("<?xml version=\"1.0\"?><folio><note/>"
                + "<overlay type=\"image\" width=\"600\" height=\"400\" src=\"portada.png\"/>"
                + "<overlay type=\"web\" width=\"600\" height=\"300\" src=\"web/destinos.html\"></overlay></folio>");

        assertEquals(2, descriptor.overlays.size());
        Overlay image = descriptor.overlays.get(0);
        assertEquals(Overlay.Type.IMAGE, image.type);
        assertEquals(600, image.asset.size.width);
        assertEquals(400, image.asset.size.height);
        // src is resolved against _root, so "portada.png" is expected as the file URI of
        // portada.png inside the 01-portada folder.
        assertEquals(Uri.fromFile(new File(_root, "portada.png")), image.asset.uri);
        assertEquals(Overlay.Type.WEB, descriptor.overlays.get(1).type);
        assertEquals(Uri.fromFile(new File(_root, "web/destinos.html")), descriptor.overlays.get(1).asset.uri);
    }

    @Test
    public void aBrokenFileIsAReaderException() {
        // The cases are unclosed XML, a root other than folio, an overlay without src, an overlay
        // type of "video", and a non-numeric width.
        String[] broken = {
            "<folio><overlay type=\"image\"",
            "<article/>",
            "<folio><overlay type=\"image\" width=\"600\" height=\"400\"/></folio>",
            "<folio><overlay type=\"video\" width=\"600\" height=\"400\" src=\"a.mp4\"/></folio>",
            "<folio><overlay type=\"image\" width=\"wide\" height=\"400\" src=\"a.png\"/></folio>",
        };
        for (String xml : broken) {
            try {
                read(xml);
                // fail throws an AssertionError, not a FolioReaderException, so it escapes the
                // catch and ends the test, naming the string that parsed.
                fail("Read " + xml);
            } catch (FolioReaderException e) {
                // Expected.
            }
        }
    }
}
