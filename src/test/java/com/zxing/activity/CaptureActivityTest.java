/*
 * Tests the QR scanner screen that the Turn2Scan scanQR action opens. The test builds
 * CaptureActivity from the started intent and reports the preview surface as created, so that the
 * screen opens its camera. It then feeds preview frames through Robolectric's camera shadow. A
 * frame with a readable code should call the page back with the decoded text, finish the screen
 * and release the camera. An empty frame or the cancel button should leave the page's last URL
 * unchanged.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class CaptureActivityTest extends AppTestSupport {
    /**
     * This preview size is used both for the camera parameters and for the frames built here; an
     * NV21 frame of it takes 320·240·3/2 = 115200 bytes.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private CaptureActivity startScan() {
        startBridge().exec("Turn2Scan", "scanQR", "cb");
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, startedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric's fake holder does not report a surface on its own, so each registered
        // callback is told by hand that one was created.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** A camera frame (NV21) that shows the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size chroma plane. The value 128 makes
        // the chroma neutral, and each luma byte is then set to 0 for a dark module or 255 for a
        // light one, so the frame is a grey picture of the code.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                frame[y * WIDTH + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aFrameWithAQrCodeCallsThePageBack() throws Exception {
        CaptureActivity activity = startScan();
        // The camera is read from the screen's private field named camera, and its preview size is
        // set to match the frames.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        String loaded = lastUrl();

        // An all-zero frame holds no code, so nothing is called back and the screen stays open.
        shadowOf(camera).invokePreviewCallback(new byte[WIDTH * HEIGHT * 3 / 2]);
        assertFalse(activity.isFinishing());
        assertEquals(loaded, lastUrl());

        shadowOf(camera).invokePreviewCallback(frame("hello 123"));
        assertEquals("javascript:cb(\"hello 123\")", lastUrl());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void cancelClosesWithoutCallback() {
        CaptureActivity activity = startScan();
        String loaded = lastUrl();
        activity.findViewById(R.id.btn_cancel_scan).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(loaded, lastUrl());
    }
}
