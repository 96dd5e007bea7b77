/*
 * Tests the OneOperation bridge actions takePhoto and shadowtTakePhoto. They open CaeraActivity or
 * CaeraActivitys to take a gallery image or a camera photo, have it cropped, and call the page
 * back with JSON that holds the image as Base64 and, for takePhoto, an OCR result and card info.
 * Each test runs the bridge, builds the started screen with Robolectric, and then answers the
 * screen's requests in the order it makes them: first the pick or capture, then the crop. The
 * system cropper is imitated by writing its output file by hand, while the cropper stub's
 * CropImageActivity is built and clicked directly.
 */
package com.jalnerix.proposalhenganad.html.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.cropimage.CropImageActivity;
import com.jalnerix.proposalhenganad.AppTestSupport;
import com.jalnerix.proposalhenganad.R;
import com.jalnerix.proposalhenganad.core.utils.FileOperationUtil;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppTestSupport {

    /** The device's media scanner, which Android asks about a camera's file: it hands the file back. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations return null or 0; only call gives a result.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installMediaScanner() {
        // Registered before each test so that it answers for MediaStore.AUTHORITY in place of the
        // device's provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    private static File image(File file, int width, int height) {
        // Writes a blank width×height ARGB bitmap to the file through the app's saveImgByPath and
        // returns the same file, so it can go straight into a Uri or an ExifInterface.
        FileOperationUtil.saveImgByPath(file.getPath(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return file;
    }

    private static File output(Intent intent) {
        // The file that the screen asked the camera or cropper to write. The test fills it itself,
        // as the outside app would.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private <T extends Activity> T start(Class<T> screen, String action, String callback, String args) {
        // The screen is set up from the intent the bridge started, so the first request it makes
        // during setup can then be read with requested.
        startBridge().exec("OneOperation", action, callback, args);
        return Robolectric.buildActivity(screen, startedActivity()).setup().get();
    }

    private static Intent requested(Activity activity) {
        // Pops the next startActivityForResult request from the shadow's queue. Each call consumes
        // one, so two calls give the pick and then the crop.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static JSONObject callbackArgument(String url) throws Exception {
        // Parses as JSON the text between the first '(' and the last character, e.g.
        // javascript:cb({"a":1}) gives {"a":1}. This assumes the URL ends with ')' and the
        // callback name holds no '('.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
    }

    /** takePhoto from the gallery; the system cropper writes what cropped holds. */
    private CaeraActivity galleryPhotoCroppedTo(String callback, byte[] cropped) throws Exception {
        // Answers the gallery request with a 400×300 image. It then expects a system CROP request
        // and writes cropped into that request's output file before reporting the crop as done, so
        // the bytes the screen reads are exactly cropped.
        CaeraActivity activity = start(CaeraActivity.class, "takePhoto", callback,
                "{\"sourceType\":\"Photo\",\"cardType\":\"idCardFront\"}");
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(requested(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(new File(app.getCacheDir(), "gallery.jpg"), 400, 300))));
        Intent crop = requested(activity);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        try (FileOutputStream out = new FileOutputStream(output(crop))) {
            out.write(cropped);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        return activity;
    }

    @Test
    public void galleryPhotoIsCroppedRecognizedAndPassedToThePage() throws Exception {
        File cropped = image(new File(app.getCacheDir(), "cropped.jpg"), 320, 200);
        galleryPhotoCroppedTo("page.onOcr", java.nio.file.Files.readAllBytes(cropped.toPath()));
        JSONObject result = callbackArgument(awaitCallback("page.onOcr"));
        assertEquals("success", result.getString("ocrResult"));
        // The card info is expected to name an ID card (身份证) with the cropped image's size,
        // 320×200, and the Base64 image decodes back to that width.
        assertEquals("{\"type\":\"身份证\",\"width\":320,\"height\":200}", result.getString("cardInfo"));
        byte[] jpeg = Base64.decode(result.getString("imageBase64"), Base64.DEFAULT);
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void cameraPhotoIsTurnedUprightByItsExif() throws Exception {
        CaeraActivity activity = start(CaeraActivity.class, "takePhoto", "cb",
                "{\"sourceType\":\"Camera\",\"cardType\":\"bankCard\"}");
        Intent capture = requested(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera file is written at 300×100 and tagged ROTATE_90. The expected card info of
        // 100×300, for a bank card (银行卡), is that image turned by the tag.
        ExifInterface exif = new ExifInterface(image(output(capture), 300, 100).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = requested(activity);
        // The crop is answered with an empty intent, and its output file is not written.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        JSONObject result = callbackArgument(awaitCallback("cb"));
        assertEquals("{\"type\":\"银行卡\",\"width\":100,\"height\":300}", result.getString("cardInfo"));
    }

    @Test
    public void unknownTypeFailedRequestAndBadCallbackName() throws Exception {
        // Bytes that are not an image give a fail result whose card info type is unknown (未知类型).
        galleryPhotoCroppedTo("cb", "not an image".getBytes());
        JSONObject result = callbackArgument(awaitCallback("cb"));
        assertEquals("fail", result.getString("ocrResult"));
        assertEquals("未知类型", result.getJSONObject("cardInfo").getString("type"));

        // With the ID-card OCR URL pointing at a path that the server does not serve, the callback
        // is expected to carry only ocrResult fail, with no image and no card info.
        PropUtils.getProperties(app).setProperty("OCR_ID_CARD_URL", server.url("/missing"));
        galleryPhotoCroppedTo("cb2", "not an image".getBytes());
        assertEquals("javascript:cb2({\"ocrResult\":\"fail\"})", awaitCallback("cb2"));

        // A callback name starting with a digit is expected to load nothing. The last URL is
        // noted, the test waits half a second for background work and idles the main looper, and
        // the URL must be unchanged.
        galleryPhotoCroppedTo("2cb", "not an image".getBytes());
        String loaded = lastUrl();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loaded, lastUrl());
    }

    @Test
    public void croppedPhotoIsPassedToThePage() throws Exception {
        // shadowtTakePhoto goes through the cropper stub, whose window lies a tenth of the image
        // inside each edge. A 500×300 image therefore gives 500 − 2·50 = 400 by 300 − 2·30 = 240,
        // which is what the page receives.
        CaeraActivitys activity = start(CaeraActivitys.class, "shadowtTakePhoto", "cb",
                "{\"sourceType\":\"Photo\",\"judgeState\":\"1\"}");
        shadowOf(activity).receiveResult(requested(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(new File(app.getCacheDir(), "gallery.jpg"), 500, 300))));
        Intent crop = requested(activity);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btn_done).performClick();
        // The cropper's own result code and intent are handed back as the outcome of the crop
        // request, as Android does when an activity finishes.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        byte[] jpeg = Base64.decode(callbackArgument(awaitCallback("cb")).getString("imageBase64"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, sent.getWidth());
        assertEquals(240, sent.getHeight());
    }

    @Test
    public void cropErrorToastsCancelAndBroadcastClose() throws Exception {
        CaeraActivitys activity = start(CaeraActivitys.class, "shadowtTakePhoto", "cb",
                "{\"sourceType\":\"Camera\",\"judgeState\":\"1\"}");
        Intent capture = requested(activity);
        // The camera file holds text, so the cropper stub cannot decode it and finishes with its
        // error code. The screen is expected to show a toast starting with 剪裁失败 (crop failed).
        try (FileOutputStream out = new FileOutputStream(output(capture))) {
            out.write("not an image".getBytes());
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = requested(activity);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("剪裁失败"));

        CaeraActivitys cancelled = start(CaeraActivitys.class, "shadowtTakePhoto", "cb",
                "{\"sourceType\":\"Photo\",\"judgeState\":\"1\"}");
        // Cancelling the pick is expected to finish the screen.
        shadowOf(cancelled).receiveResult(requested(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        CaeraActivitys closed = start(CaeraActivitys.class, "shadowtTakePhoto", "cb",
                "{\"sourceType\":\"Photo\",\"judgeState\":\"1\"}");
        // A broadcast with this action is expected to close an open CaeraActivitys; idling the
        // main looper delivers it.
        app.sendBroadcast(new Intent("com.jalnerix.caeras"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
    }
}
