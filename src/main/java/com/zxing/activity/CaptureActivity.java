/*
 * Scans QR codes from the live camera preview. surfaceCreated opens the camera once the preview
 * surface exists, and onPreviewFrame tries each frame as a QR code. The first success calls the
 * page function named by the scanQR extra with the text as a quoted string, then releases the
 * camera and closes. releaseCamera is shared by the exits on pause, surface loss and success, and
 * does nothing once the camera is released.
 */
package com.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnerix.proposalhenganad.R;
import com.jalnerix.proposalhenganad.html.util.AppUtils;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Shows the camera's preview and decodes its frames as QR codes; the first code found is passed
 * to the page function named by the "scanQR" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opening waits for this callback because setPreviewDisplay needs a holder whose surface
		// has been created.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			releaseCamera();
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop area is the whole preview size, and the final false means the frame is not
		// flipped horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 此帧没有二维码，继续扫描
		}
		((AppUtils) getApplicationContext()).getCoreWebview().loadUrl("javascript:"
				+ getIntent().getStringExtra("scanQR") + "(" + JSONObject.quote(result.getText()) + ")");
		releaseCamera();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first so that no frame arrives for a released camera;
			// nulling the field makes later calls do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
