/*
 * Starts the app as the launcher would, under Robolectric (the host here): the stand-in server on
 * its default port, the settings pointed at it, MainActivity created from the launcher intent.
 * It prints the URL that the WebView loaded. Not a test: run it with the README's start command.
 */
package com.jalnerix.proposalhenganad;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalnerix.proposalhenganad.core.utils.PropUtils;
import com.jalnerix.proposalhenganad.html.MainActivity;
import com.jalnerix.proposalhenganad.html.util.AppUtils;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** Points every server address of the settings at the stand-in server. */
    public static void pointSettingsAt(StandInServer server, Context context) {
        Properties settings = PropUtils.getProperties(context);
        settings.setProperty("URL", server.url("/"));
        settings.setProperty("UPDATE_URL", server.url("/update"));
        settings.setProperty("OCR_ID_CARD_URL", server.url("/ocr/idcard"));
        settings.setProperty("OCR_BANK_CARD_URL", server.url("/ocr/bankcard"));
        settings.setProperty("LIVENESS_URL", server.url("/liveness"));
    }

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DEFAULT_PORT, "1.0");
        try {
            pointSettingsAt(server, RuntimeEnvironment.getApplication());
            Intent launch = Intent.makeMainActivity(new ComponentName(
                    "com.jalnerix.proposalhenganad", MainActivity.class.getName()));
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            AppUtils app = (AppUtils) RuntimeEnvironment.getApplication();
            System.out.println("MainActivity's WebView loaded " + shadowOf(app.getCoreWebview()).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
