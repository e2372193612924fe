/*
 * Stand-in for VuDroid's PDF page (not served by any registry): a page's size in points and its
 * rendering into a Bitmap, done by Apache PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfPage {

    private final PDDocument document;
    private final int index;
    private final PDRectangle box;

    public PdfPage(PDDocument document, int index) {
        this.document = document;
        this.index = index;
        this.box = document.getPage(index).getCropBox();
    }

    public int getWidth() {
        return Math.round(box.getWidth());
    }

    public int getHeight() {
        return Math.round(box.getHeight());
    }

    /**
     * Renders the part of the page given by slice, in fractions of the page (0,0,1,1 is the whole
     * page), into a bitmap of width x height pixels.
     */
    public Bitmap renderBitmap(int width, int height, RectF slice) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        // PDFBox clears the page area with the background colour before it draws the page.
        graphics.setBackground(Color.WHITE);
        float scaleX = width / (slice.width() * box.getWidth());
        float scaleY = height / (slice.height() * box.getHeight());
        graphics.translate(-slice.left * box.getWidth() * scaleX, -slice.top * box.getHeight() * scaleY);
        try {
            new PDFRenderer(document).renderPageToGraphics(index, graphics, scaleX, scaleY);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
