package com.jalnerix.proposalhenganad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalnerix.proposalhenganad.core.CoreJsApi;
import com.jalnerix.proposalhenganad.html.MainActivity;
import com.jalnerix.proposalhenganad.html.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import standin.StandInServer;

/** Starts the stand-in server and MainActivity as the launcher does, and plays the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StandInServer server;
    protected AppUtils app;
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer files;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, "1.1", "0.9");
        app = (AppUtils) RuntimeEnvironment.getApplication();
        AppLauncher.pointSettingsAt(server, app);
    }

    @After
    public void stopServer() {
        server.stop();
        if (files != null) {
            files.stop(0);
        }
    }

    /** Restarts the stand-in server as the update service of another newest version. */
    protected void restartServer(String newestVersion, String... withdrawnVersions) throws IOException {
        server.stop();
        server = new StandInServer(0, newestVersion, withdrawnVersions);
        AppLauncher.pointSettingsAt(server, app);
    }

    /** Serves body at path on 127.0.0.1 and notes each request's path and query in requests. */
    protected String serve(String path, byte[] body) throws IOException {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.start();
        }
        files.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    /** The intent of the screen that the app started last. */
    protected Intent startedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected ActivityController<MainActivity> launch(Intent intent) {
        intent.setClassName(app, MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The object that the page calls as window.Androidhars. */
    protected CoreJsApi startBridge() {
        launch(new Intent());
        return (CoreJsApi) shadowOf(app.getCoreWebview()).getJavascriptInterface("Androidhars");
    }

    protected String lastUrl() {
        return shadowOf(app.getCoreWebview()).getLastLoadedUrl();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most. It runs each message
     * as soon as it is posted: loopj holds a finished request's handler only weakly, so a reply
     * left waiting in the queue is lost when the garbage collector runs.
     */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; main.poll(20)) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for the page to be called back and returns the javascript: URL. */
    protected String awaitCallback(String name) {
        waitFor(() -> lastUrl() != null && lastUrl().startsWith("javascript:" + name + "("));
        return lastUrl();
    }
}
