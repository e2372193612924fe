// Stand-in for the app's REST server (WebService.baseUrl) on this machine: a small
// multipart/form-data parser for the uploads the app sends (profile logo, passport scan,
// signatures, fax files, documents to sign). Binary-safe; parts keep their order.
package policyserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    /** One part: its form name, the file name (null for a plain field), content type and bytes. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern PARAM =
            Pattern.compile(";\\s*([A-Za-z*]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]*))");

    private Multipart() {
    }

    /** The boundary named in a multipart Content-Type header, or null when there is none. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) return null;
        Matcher m = PARAM.matcher(contentType);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase("boundary")) return m.group(2) != null ? m.group(2) : m.group(3).trim();
        }
        return null;
    }

    /** Splits a body on its boundary; throws IllegalArgumentException on a malformed body. */
    static List<Part> parse(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new IllegalArgumentException("no multipart boundary in body");
        while (true) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return parts;
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) pos++;
            if (pos + 1 >= body.length || body[pos] != '\r' || body[pos + 1] != '\n') {
                throw new IllegalArgumentException("malformed multipart delimiter line");
            }
            pos += 2;
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) throw new IllegalArgumentException("multipart part without headers end");
            String name = null, filename = null, type = null;
            for (String line : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-type")) type = value;
                // Only Content-Type and Content-Disposition are read, and any other part header,
                // such as Content-Transfer-Encoding, is ignored, so the part bytes are kept
                // exactly as sent.
                if (!key.equals("content-disposition")) continue;
                Matcher m = PARAM.matcher(value);
                while (m.find()) {
                    String v = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3).trim();
                    if (m.group(1).equalsIgnoreCase("name")) name = v;
                    if (m.group(1).equalsIgnoreCase("filename")) filename = v;
                }
            }
            int dataStart = headersEnd + headerEnd.length;
            int next = indexOf(body, crlfDelimiter, dataStart);
            if (next < 0) throw new IllegalArgumentException("multipart part without closing boundary");
            if (name != null) parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, dataStart, next)));
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
