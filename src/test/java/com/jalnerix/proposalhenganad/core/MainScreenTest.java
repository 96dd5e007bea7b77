/*
 * Checks MainActivity's own behaviour: which URL it loads, the splash and error image, the back
 * and enter keys, and clearing cookies when the screen is destroyed.
 */
package com.jalnerix.proposalhenganad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.html.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestSupport {

    @Test
    public void loadsTheUrlSettingOrAUrlExtraOfTheSameSite() {
        launch(new Intent());
        // Without an extra, the URL setting is loaded, which here points at the test server.
        assertEquals(server.url("/"), lastUrl());
        launch(new Intent().putExtra("url", server.url("/other")));
        assertEquals(server.url("/other"), lastUrl());
        // A url extra on another host is ignored, and the setting is loaded instead.
        launch(new Intent().putExtra("url", "https://example.org/"));
        assertEquals(server.url("/"), lastUrl());
        assertFalse(app.getCoreWebview().getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void splashUntilLoadedErrorImageOnFailureTapReloads() {
        MainActivity activity = launch(new Intent()).get();
        WebViewClient client = shadowOf(activity.coreWebview).getWebViewClient();
        assertEquals(View.VISIBLE, activity.view.getVisibility());
        assertEquals(View.GONE, activity.viewerror.getVisibility());

        client.onPageStarted(activity.coreWebview, server.url("/"), null);
        // Calls the client by hand in the order a failed load takes: started, error, finished; the
        // finish must not bring the page back over the error image.
        client.onReceivedError(activity.coreWebview, -2, "unreachable", server.url("/"));
        client.onPageFinished(activity.coreWebview, server.url("/"));
        assertEquals(View.GONE, activity.view.getVisibility());
        assertEquals(View.VISIBLE, activity.viewerror.getVisibility());
        assertEquals(View.GONE, activity.coreWebview.getVisibility());

        // Loading a blank page first shows that the tap really loads the URL setting again, rather
        // than leaving the last URL in place.
        activity.coreWebview.loadUrl("about:blank");
        activity.viewerror.performClick();
        assertEquals(server.url("/"), lastUrl());
        // A clean start and finish clears the error flag, so the page replaces the error image.
        client.onPageStarted(activity.coreWebview, server.url("/"), null);
        client.onPageFinished(activity.coreWebview, server.url("/"));
        assertEquals(View.GONE, activity.viewerror.getVisibility());
        assertEquals(View.VISIBLE, activity.coreWebview.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEnterIsSwallowed() {
        MainActivity activity = launch(new Intent()).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only warns; a second one within two seconds
        // finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // A true result means the activity consumed the enter key-down itself.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void closingTheScreenClearsCookies() {
        ActivityController<MainActivity> controller = launch(new Intent());
        CookieManager.getInstance().setCookie(server.url("/"), "session=1");
        // The cookie is set after launch, so only the teardown can have removed it.
        controller.pause().stop().destroy();
        assertNull(CookieManager.getInstance().getCookie(server.url("/")));
    }
}
