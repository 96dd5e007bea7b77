/*
 * Opens the camera or gallery, passes the chosen image to the CropImage library's crop screen,
 * then sends the cropped image as Base64 to the page's JavaScript callback. onCreate reads the
 * jsname, sourceType and judgeState extras, registers a receiver for the "com.jalnerix.caeras"
 * broadcast and calls takePhoto. onActivityResult starts cropping on request code 200 and calls
 * take when the crop succeeds. take decodes croppedUri, compresses it, saves it to MediaPath,
 * posts the JSON to coreWebview and finishes. onDestroy unregisters the receiver that onCreate
 * registered.
 */
package com.jalnerix.proposalhenganad.html.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cropimage.CropImage;
import com.cropimage.CropImageView;
import com.jalnerix.proposalhenganad.core.CoreWebview;
import com.jalnerix.proposalhenganad.core.utils.BitmapUtil;
import com.jalnerix.proposalhenganad.core.utils.FileOperationUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 打开相机或相册，裁剪图片后以Base64回传给h5
 */
public class CaeraActivitys extends Activity {
	/**
	 * 图片路径
	 */
	private String MediaPath;
	/**
	 * 图片名称
	 */
	private String MediaName;
	/**
	 * 裁剪图片
	 */
	private Bitmap photo;
	/**
	 * h5的js名
	 */
	private String callbackJsName;
	private CoreWebview coreWebview;
	/**打开相机相册的类型*/
	private String taketype;
	/**判断状态：识别卡证， ocr识别*/
	private String judgeState;
	/**裁剪回调图片的路径*/
	private Uri croppedUri;
	/**
	 * Request code for the camera or gallery intent. The cropper reports back with
	 * CROP_IMAGE_ACTIVITY_REQUEST_CODE, and with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE on a crop error.
	 */
	public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils appUtils = ((AppUtils) getApplicationContext());
		coreWebview = appUtils.getCoreWebview();
		callbackJsName = getIntent().getStringExtra("jsname");
		taketype       =getIntent().getStringExtra("sourceType");
		// judgeState is not read here; it is handed unchanged to the crop builder's start call.
		judgeState     =getIntent().getStringExtra("judgeState") ;
		// 生成图片裁剪前和裁剪后的名称
		MediaName = String.valueOf(System.currentTimeMillis());
		// Destination of the compressed copy of the cropped image that take writes.
		MediaPath = getExternalCacheDir() + File.separator + MediaName + ".jpg";
		//广播接受者
		receiver = new MyReceiver();
		//广播的过滤器
		IntentFilter filter = new IntentFilter();
		//添加要接受的广播类型
		filter.addAction("com.jalnerix.caeras");
		//  动态注册广播接受者
		registerReceiver(receiver, filter);
		takePhoto(taketype);
	}
	/*裁剪图片*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel finishes the activity without returning, so the request-code checks below still
		// run.
		if (resultCode == RESULT_CANCELED) {
			this.finish();
		}
		if (requestCode == PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, data);
			startCropImageActivity(imageUri);
		}
		// handle result of CropImageActivity
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				croppedUri = result.getUri();
				// take ignores data and reads the image from croppedUri.
				take(data);
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Toast.makeText(this, "剪裁失败" + result.getError(), Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
    }
	/*打开相机 相册*/
	private void takePhoto(String takePhoto) {
		// 选择从相册中选择
		if (takePhoto.equals("Photo")) {
			startActivityForResult(getPickImageChooserIntent(this, "Photo"), PICK_IMAGE_CHOOSER_REQUEST_CODE);	
		}
		// 选择直接拍摄
		else if (takePhoto.equals("Camera")) {
			startActivityForResult(getPickImageChooserIntent(this, "Camera"), PICK_IMAGE_CHOOSER_REQUEST_CODE);
		}
	}
    /**
     * 设置打开相机还是相册
     */
    public Intent getPickImageChooserIntent(Context context, String takeType) {
        // Determine Uri of camera image to  save.
    	Intent intent;
		// The capture goes to the fixed name pickImageResult.jpeg in the external cache, so each
		// capture replaces the last; without a cache directory the camera keeps its default
		// output.
		if(takeType.equals("Camera")){
			Uri outputFileUri = null;
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir != null) {
				outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (outputFileUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			}
		}else{
			// Any takeType other than "Camera" opens the gallery picker.
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		}
		return  intent;
    }
	private void startCropImageActivity(Uri imageUri) {
		// Guide lines are turned off; judgeState goes to start together with this activity as the
		// caller.
		CropImage.activity(imageUri)
				.setGuidelines(CropImageView.Guidelines.OFF)
				.start(this,judgeState);
    }

	/**
	 * 处理photo
	 *
	 * @param data
	 */
	public void take(Intent data) {
		// photo starts out null in each new activity, so the cropped image is decoded here; after
		// an IOException photo stays null.
		if(photo==null){
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(croppedUri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
				photo = BitmapUtil.comp(photo);
				FileOperationUtil.saveImgByPath(MediaPath, photo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// take runs on the main thread from onActivityResult, so runOnUiThread runs this Runnable
		// at once and the Base64 string is built before the recycle below.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("imageBase64",
							FileOperationUtil.bitmapToBase64(photo));
					// Already on the UI thread as well, so this nested Runnable also runs
					// immediately.
					CaeraActivitys.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isCallbackName(callbackJsName)) {
								coreWebview.loadUrl("javascript:" + callbackJsName
										+ "(" + String.valueOf(json) + ")");
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (photo != null) {
			photo.recycle();
		}
		finish();
		System.gc();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}
	/**
	 * 判断js名是否为合法的函数名（可含以点分隔的对象路径）
	 */
	private static boolean isCallbackName(String name) {
		// Same check as in the camera activity: only dot-separated identifiers such as "page.cb"
		// go into the javascript: URL.
		if (name == null || name.length() == 0) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0
					|| !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!Character.isJavaIdentifierPart(c)
						|| Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 声明一个广播接受者类
	 */
	private MyReceiver receiver;
	/**
	 * Lets another component close this activity by sending the broadcast.
	 */
	private class MyReceiver extends BroadcastReceiver {

		/**
		 * 接收到了广播对象, 广播时间触发时候调用的方法
		 * @param context 上下文对象
		 * @param intent 意图对象
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the activity whenever the "com.jalnerix.caeras" broadcast arrives.
			finish();
		}
	}
}
