/*
 * Tests the Turn2Scan bridge actions that a page calls through exec: loginUp, which reads the
 * server's version reply and shows an update or error dialog or else calls the page back with its
 * own argument, and the getUserName and rememberUser pair. Each test starts the bridge from
 * AppTestSupport and drives dialogs and started activities through Robolectric's shadows. Before
 * an outcome is read, the main looper is idled so that work posted to the main thread runs first.
 */
package com.jalnerix.proposalhenganad.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.core.CoreJsApi;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class Turn2ScanTest extends AppTestSupport {

    /**
     * Calls loginUp as a page would and returns the newest dialog. The check is repeated through
     * waitFor rather than read once, because the dialog is not expected to exist yet when exec
     * returns.
     */
    private AlertDialog loginUpDialog() {
        startBridge().exec("Turn2Scan", "loginUp", "cb", "user=1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void olderVersionShowsTheUpdateDialogThatOpensTheDownload() throws Exception {
        AlertDialog dialog = loginUpDialog();
        assertEquals("新版本 1.1 可用，当前版本 1.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main thread, so the started intent and the
        // finishing state can be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With the default server, the download link is expected under /download/app-1.1.apk,
        // named after the offered version 1.1.
        assertEquals(server.url("/download/app-1.1.apk"), view.getDataString());
        assertTrue(((Activity) app.getCoreWebview().getContext()).isFinishing());
    }

    @Test
    public void updateDialogExitCloses() throws Exception {
        AlertDialog dialog = loginUpDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Activity) app.getCoreWebview().getContext()).isFinishing());
    }

    @Test
    public void withdrawnVersionShowsTheErrorDialog() throws Exception {
        // With the server restarted on "1.1" and "1.0", loginUp is expected to show the error
        // message (this version failed; reopen or install a new one) instead of an update offer.
        restartServer("1.1", "1.0");
        assertEquals("此版本出错，请重新打开或安装新版本", shadowOf(loginUpDialog()).getMessage().toString());
    }

    @Test
    public void currentVersionFailureNonJsonOrOtherRepliesCallBackWithTheArgs() throws Exception {
        restartServer("1.0");
        CoreJsApi page = startBridge();
        page.exec("Turn2Scan", "loginUp", "cb", "user=1");
        assertEquals("javascript:cb(\"user=1\")", awaitCallback("cb"));

        // The test relies on getProperties returning the same Properties that the bridge reads, so
        // the change applies to the next exec.
        PropUtils.getProperties(app).setProperty("UPDATE_URL", server.url("/"));
        page.exec("Turn2Scan", "loginUp", "cb2", "user=2");
        assertEquals("javascript:cb2(\"user=2\")", awaitCallback("cb2"));

        server.stop();
        page.exec("Turn2Scan", "loginUp", "cb3", "user=3");
        assertEquals("javascript:cb3(\"user=3\")", awaitCallback("cb3"));

        // serve publishes the bytes at the path, and the URL it returns becomes the update
        // address.
        PropUtils.getProperties(app).setProperty("UPDATE_URL", serve("/busy", "{\"flag\":\"busy\",\"defmap\":{}}".getBytes()));
        page.exec("Turn2Scan", "loginUp", "cb4", "user=4");
        assertEquals("javascript:cb4(\"user=4\")", awaitCallback("cb4"));

        PropUtils.getProperties(app).setProperty("UPDATE_URL",
                serve("/new", "{\"flag\":\"success\",\"defmap\":{\"versioncode\":\"4\"}}".getBytes()));
        page.exec("Turn2Scan", "loginUp", "cb5", "user=5");
        assertEquals("javascript:cb5(\"user=5\")", awaitCallback("cb5"));
    }

    @Test
    public void remembersTheUserNameAndClearsCaches() throws Exception {
        CoreJsApi page = startBridge();
        page.exec("Turn2Scan", "getUserName", "cb");
        // Before any name has been remembered, the callback gets an empty string.
        assertEquals("javascript:cb(\"\")", lastUrl());
        page.exec("Turn2Scan", "rememberUser", "", "alice");
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        page.exec("Turn2Scan", "getUserName", "cb");
        assertEquals("javascript:cb(\"alice\")", lastUrl());
        assertFalse(cached.exists());
        assertTrue(shadowOf(app.getCoreWebview()).wasClearCacheCalled());
    }
}
