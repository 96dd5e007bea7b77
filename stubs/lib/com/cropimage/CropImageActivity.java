/*
 * Stand-in for the image cropper's crop screen (com.cropimage, no published package): shows the
 * image, and on done crops it to the crop window, writes it to the cache and returns its Uri.
 */
package com.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalnerix.proposalhenganad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        if (bitmap == null) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null,
                    new IOException("not an image: " + source));
            return;
        }
        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(bitmap);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void crop() {
        File out = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            finishWith(RESULT_OK, Uri.fromFile(out), null);
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, uri)
                .putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
