/*
 * Stands in for pdfviewpager's DownloadFile (not served): the download callbacks RemotePDFViewPager reports to.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
