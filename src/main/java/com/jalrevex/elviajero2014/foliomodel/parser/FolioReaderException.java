/*
 * Checked failure of reading a Folio.xml, carrying either a message or the wrapped cause.
 */
package com.jalrevex.elviajero2014.foliomodel.parser;

public class FolioReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public FolioReaderException(String message) {
        super(message);
    }

    public FolioReaderException(Throwable cause) {
        super(cause);
    }
}
