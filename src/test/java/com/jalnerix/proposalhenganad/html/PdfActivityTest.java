/*
 * Sends readPdf through the bridge and opens PdfActivity from the intent it started. The tests
 * then check downloading, caching, the page counter and the reading countdown on the close
 * control.
 */
package com.jalnerix.proposalhenganad.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.R;
import com.jalnerix.proposalhenganad.html.pdfs.PdfActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PdfActivityTest extends AppTestSupport {
    /**
     * A minimal two-page PDF: a catalog, a page tree with count 2 and two empty pages, which is
     * enough for the viewer to show 1/2.
     */
    private static final byte[] TWO_PAGES = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes();

    private PdfActivity readPdf(String pdfUrl, String pdfState) {
        // pdfState is passed as text: these tests use 0 for a document that still needs the
        // countdown and 1 for one already read.
        startBridge().exec("OneOperation", "readPdf", "cb",
                "{\"pdfUrl\":\"" + pdfUrl + "\",\"pdfState\":\"" + pdfState + "\"}");
        // Robolectric only records the started screen, so the test creates the screen from that
        // intent.
        return Robolectric.buildActivity(PdfActivity.class, startedActivity()).setup().get();
    }

    private static String text(PdfActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsShowsThePagesAndClosesOnlyAfterTheCountdown() throws Exception {
        PdfActivity activity = readPdf(serve("/docs/guide.pdf", TWO_PAGES), "0");
        waitFor(() -> text(activity, R.id.startpage).equals("1/2"));
        // The download is kept in the cache under filepfd, named after the last path segment.
        assertTrue(new File(app.getCacheDir(), "filepfd/guide.pdf").exists());
        assertTrue(text(activity, R.id.loading).startsWith("请阅读10秒,"));
        activity.findViewById(R.id.loading).performClick();
        assertFalse(activity.isFinishing());

        // Advancing the paused main looper's clock by 11 seconds lets the 10-second countdown end
        // with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("已经阅读", text(activity, R.id.loading));
        activity.findViewById(R.id.loading).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondReadUsesTheCachedFile() throws Exception {
        String url = serve("/docs/guide.pdf", TWO_PAGES);
        PdfActivity first = readPdf(url, "1");
        assertEquals("已经阅读", text(first, R.id.loading));
        waitFor(() -> text(first, R.id.startpage).equals("1/2"));
        PdfActivity second = readPdf(url, "1");
        assertEquals("1/2", text(second, R.id.startpage));
        // A single request for both reads shows that the second read used the cached copy.
        assertEquals(1, requests.size());
    }

    @Test
    public void aFailedDownloadOrNonPdfStopsTheCountdownAndIsNotKept() throws Exception {
        // Replacing docs by gone asks for a path that is not served, so the download fails.
        PdfActivity missing = readPdf(serve("/docs/guide.pdf", TWO_PAGES).replace("docs", "gone"), "0");
        waitFor(() -> text(missing, R.id.loading).equals("返回"));
        assertEquals("加载失败，请重新加载", ShadowToast.getTextOfLatestToast());
        missing.findViewById(R.id.loading).performClick();
        assertTrue(missing.isFinishing());

        PdfActivity notPdf = readPdf(serve("/docs/notes.pdf", "plain text".getBytes()), "1");
        // The unserved path left no entry in requests, so one entry means the notes download ran;
        // the second toast follows the failure toast of the first screen.
        waitFor(() -> requests.size() == 1);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("已经阅读", text(notPdf, R.id.loading));
        // Content that does not parse as a PDF is not kept in the cache.
        assertFalse(new File(app.getCacheDir(), "filepfd/notes.pdf").exists());
        notPdf.findViewById(R.id.loading).performClick();
        assertTrue(notPdf.isFinishing());
    }
}
