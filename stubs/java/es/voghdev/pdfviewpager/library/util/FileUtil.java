/*
 * Stands in for pdfviewpager's FileUtil (not served): the file name a URL's download is stored under.
 */
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
