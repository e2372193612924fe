/*
 * Stand-in for VuDroid's PDF codec (not served by any registry): the PDF support that
 * DecodeServiceBase opens documents with. The pages are read by Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public class PdfContext {

    public PdfContext() {
    }

    public PDDocument openDocument(InputStream stream) throws IOException {
        return Loader.loadPDF(stream.readAllBytes());
    }
}
