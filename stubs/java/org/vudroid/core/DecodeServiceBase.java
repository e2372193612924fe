/*
 * Stand-in for VuDroid's decode service (not served by any registry): opens a PDF through its
 * codec and hands out its pages. The pages are read by Apache PDFBox.
 */
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.IOException;
import java.io.InputStream;

public class DecodeServiceBase {

    private final PdfContext codecContext;
    private ContentResolver contentResolver;
    private PDDocument document;

    public DecodeServiceBase(PdfContext codecContext) {
        this.codecContext = codecContext;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * A document that cannot be read has no pages.
     */
    public void open(Uri uri) {
        try (InputStream stream = contentResolver.openInputStream(uri)) {
            document = codecContext.openDocument(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public PdfPage getPage(int pageIndex) {
        return new PdfPage(document, pageIndex);
    }
}
