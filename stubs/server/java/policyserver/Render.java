// Stand-in for the app's REST server (WebService.baseUrl) on this machine: draws the images
// and PDFs that server hands out: company and agent logos, the cancellation / price-offer
// document made from a document's saved fields (PNG via java.awt, PDF via PDFBox), and a PNG
// preview of an uploaded PDF.
package policyserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.Bidi;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

final class Render {

    private static final File UNICODE_FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    private static final int WIDTH = 595, HEIGHT = 842, MARGIN = 50, LINE = 18;

    private Render() {
    }

    /** A square logo: a coloured tile with the first letter of the label. */
    static void logo(Path png, String label) throws IOException {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.55f, 0.75f));
        g.fillRect(0, 0, 128, 128);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        String letter = label.isEmpty() ? "?" : label.substring(0, label.offsetByCodePoints(0, 1));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(letter, (128 - fm.stringWidth(letter)) / 2, (128 - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ImageIO.write(img, "png", png.toFile());
    }

    /** One A4 page: the title, then one text line per entry, then the signature image if any. */
    static void document(Path png, Path pdf, String title, List<String> lines, Path signature) throws IOException {
        BufferedImage sig = signature == null ? null : ImageIO.read(signature.toFile());
        int lastLine = HEIGHT - 2 * MARGIN - (sig != null ? 140 : 0);

        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        g.drawString(title, MARGIN, MARGIN + 18);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        int y = MARGIN + 18 + 2 * LINE;
        for (String line : lines) {
            if (y > lastLine) break;
            g.drawString(line, MARGIN, y);
            y += LINE;
        }
        if (sig != null) {
            g.drawString("signature:", MARGIN, HEIGHT - MARGIN - 110);
            g.drawImage(sig, MARGIN, HEIGHT - MARGIN - 100, 240, 100, null);
        }
        g.dispose();
        ImageIO.write(img, "png", png.toFile());

        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDFont font = UNICODE_FONT.isFile() ? PDType0Font.load(doc, UNICODE_FONT)
                    : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(font, 18);
                cs.newLineAtOffset(MARGIN, HEIGHT - MARGIN - 18);
                cs.showText(pdfText(font, title));
                cs.setFont(font, 12);
                cs.newLineAtOffset(0, -2 * LINE);
                int py = MARGIN + 18 + 2 * LINE;
                for (String line : lines) {
                    if (py > lastLine) break;
                    cs.showText(pdfText(font, line));
                    cs.newLineAtOffset(0, -LINE);
                    py += LINE;
                }
                cs.endText();
                if (sig != null) {
                    cs.beginText();
                    cs.newLineAtOffset(MARGIN, MARGIN + 110);
                    cs.showText("signature:");
                    cs.endText();
                    PDImageXObject image = LosslessFactory.createFromImage(doc, sig);
                    cs.drawImage(image, MARGIN, MARGIN, 240, 100);
                }
            }
            doc.save(pdf.toFile());
        }
    }

    /** Renders the first page of a PDF into a PNG; false when the file is no readable PDF. */
    static boolean pdfPreview(Path pdf, Path png) {
        try (PDDocument doc = Loader.loadPDF(pdf.toFile())) {
            ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(0, 72), "png", png.toFile());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when ImageIO knows the file's format (PNG, JPEG, GIF, BMP...), whatever its name. */
    static boolean isImage(Path file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
            return in != null && ImageIO.getImageReaders(in).hasNext();
        } catch (IOException e) {
            return false;
        }
    }

    /** PDF text runs left to right: put right-to-left runs (Hebrew) in visual order, drop what the font lacks. */
    private static String pdfText(PDFont font, String s) {
        s = s.replaceAll("\\p{Cntrl}", " ");
        Bidi bidi = new Bidi(s, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (!bidi.isLeftToRight()) {
            int n = bidi.getRunCount();
            byte[] levels = new byte[n];
            Object[] runs = new Object[n];
            for (int i = 0; i < n; i++) {
                String run = s.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
                levels[i] = (byte) bidi.getRunLevel(i);
                runs[i] = levels[i] % 2 == 1 ? new StringBuilder(run).reverse().toString() : run;
            }
            Bidi.reorderVisually(levels, 0, runs, 0, n);
            s = String.join("", java.util.Arrays.copyOf(runs, n, String[].class));
        }
        StringBuilder out = new StringBuilder();
        s.codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            try {
                font.encode(c);
                out.append(c);
            } catch (Exception e) {
                out.append('?');
            }
        });
        return out.toString();
    }
}
