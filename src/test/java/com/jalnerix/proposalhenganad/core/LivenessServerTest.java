/*
 * Runs liveDetection through the bridge, then starts by hand the service it asked for and checks
 * what the page is called back with.
 */
package com.jalnerix.proposalhenganad.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.core.Liveness.LivenessServer;
import com.jalnerix.proposalhenganad.core.utils.FileOperationUtil;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LivenessServerTest extends AppTestSupport {

    private void liveDetection(String livenessData) {
        startBridge().exec("OneOperation", "liveDetection", "cb", livenessData);
        // Robolectric records started services without running them, so the test builds the
        // recorded intent's service and delivers one start command.
        Robolectric.buildService(LivenessServer.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    @Test
    public void theServersVerdictReachesThePage() throws Exception {
        String face = FileOperationUtil.bitmapToBase64(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        liveDetection("{\"imageBest\":\"" + face + "\",\"delta\":\"x1\"}");
        // The expected reply echoes the 48 by 64 size, which shows that the Base64 face reached
        // the server decodable.
        assertEquals("javascript:cb({\"result\":\"success\",\"width\":48,\"height\":64})", awaitCallback("cb"));
    }

    @Test
    public void serverErrorGivesTheFailResult() throws Exception {
        // An unserved path makes the post fail, so the page gets the fixed fail object.
        PropUtils.getProperties(app).setProperty("LIVENESS_URL", server.url("/missing"));
        liveDetection("{}");
        assertEquals("javascript:cb({\"result\":\"fail\"})", awaitCallback("cb"));
    }
}
