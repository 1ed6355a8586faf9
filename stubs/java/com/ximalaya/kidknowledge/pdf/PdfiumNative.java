package com.ximalaya.kidknowledge.pdf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's PDF library (pdfium, behind android.graphics.pdf.PdfRenderer), which this host does not
 * have: it reads a document's pages from its uncompressed page objects, each with the size its MediaBox gives in
 * points (the one the page tree gives when the page has none, else US Letter). Pages are drawn blank.
 */
public final class PdfiumNative {
    private static final Pattern OBJECT = Pattern.compile("(?s)\\d+\\s+\\d+\\s+obj(.*?)endobj");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private PdfiumNative() {
    }

    /** Width and height in points of each page, in file order; an IllegalArgumentException for what is no PDF. */
    public static List<int[]> pageSizes(byte[] document) {
        String text = new String(document, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IllegalArgumentException("not a PDF document");
        }
        int[] treeSize = {612, 792};
        List<String> pages = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            if (PAGES.matcher(body).find()) {
                int[] size = mediaBox(body);
                if (size != null) treeSize = size;
            } else if (PAGE.matcher(body).find()) {
                pages.add(body);
            }
        }
        List<int[]> sizes = new ArrayList<>();
        for (String page : pages) {
            int[] size = mediaBox(page);
            sizes.add(size != null ? size : treeSize);
        }
        return sizes;
    }

    private static int[] mediaBox(String body) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) return null;
        float x0 = Float.parseFloat(box.group(1)), y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3)), y1 = Float.parseFloat(box.group(4));
        return new int[]{Math.round(Math.abs(x1 - x0)), Math.round(Math.abs(y1 - y0))};
    }
}
