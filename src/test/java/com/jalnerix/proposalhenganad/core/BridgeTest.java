/*
 * Drives the page's bridge object the way the page would and checks the callbacks, dialogs and
 * toasts that the OneOperation plugin produces.
 */
package com.jalnerix.proposalhenganad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.R;
import com.jalnerix.proposalhenganad.html.realization.OneOperation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestSupport {

    @Test
    public void getVersionCallsBackWithTheManifestVersion() {
        startBridge().exec("OneOperation", "getVersion", "cb");
        // The assertion follows exec directly, so the callback must already be loaded when exec
        // returns.
        assertEquals("javascript:cb({\"version\":\"1.0\"})", lastUrl());
    }

    @Test
    public void loadingDialogShowsAndCloses() {
        CoreJsApi page = startBridge();
        page.exec("OneOperation", "hideLoading");
        // Hiding before anything has been shown must neither fail nor open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        page.exec("OneOperation", "showLoading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中.请稍等...", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        page.exec("OneOperation", "hideLoading");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownServiceOrActionChangesNothing() {
        CoreJsApi page = startBridge();
        String loaded = lastUrl();
        page.exec("NoSuchService", "getVersion", "cb");
        page.exec("OneOperation", "noSuchAction", "cb", "{}");
        // Neither an unknown service nor an unknown action, here given extra arguments, may load
        // anything.
        assertEquals(loaded, lastUrl());
    }

    @Test
    public void upSendsTheNameAndToastsTheReplyOrFailure() throws Exception {
        startBridge();
        OneOperation plugin = new OneOperation();
        // A second plugin is made by hand so that up can be called directly; the WebView's
        // context, the activity, serves as the CoreActivityInterface.
        plugin.initialize((CoreActivityInterface) app.getCoreWebview().getContext(), app.getCoreWebview());
        String url = serve("/up", "saved".getBytes());
        plugin.up("card.png", url);
        waitFor(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        // The file name travels as the image query parameter of the upload request.
        assertEquals("/up?image=card.png", requests.get(0));
        // An unserved path makes the request fail, which must toast the failure text instead of a
        // reply.
        plugin.up("card.png", url.replace("/up", "/missing"));
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
