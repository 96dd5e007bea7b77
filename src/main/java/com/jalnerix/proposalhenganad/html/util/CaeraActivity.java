/*
 * Takes a photo with the camera or picks one from the gallery into a timestamp-named JPEG in the
 * external cache directory. It sends the image through the system crop action, uploads it for card
 * recognition and reports the outcome to the page's JavaScript callback. onCreate reads the intent
 * extras, derives the file path and URI, and calls takePhoto to launch the chosen source.
 * onActivityResult handles request codes 11, 12 and 13 and ends in take, which calls
 * requestRecognition and finishes the activity. MyHandler builds a JSON result from the HTTP
 * reply, or a fail result, and passes it to coreWebview on the UI thread.
 */
package com.jalnerix.proposalhenganad.html.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalnerix.proposalhenganad.core.CoreWebview;
import com.jalnerix.proposalhenganad.core.utils.BitmapUtil;
import com.jalnerix.proposalhenganad.core.utils.FileOperationUtil;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CaeraActivity extends Activity {
	/**
	 * 图片路径
	 */
	private String MediaPath;

	/**
	 * 图片名称
	 */
	private String MediaName;

	/**
	 * Compared with "Photo" and "Camera" in takePhoto; any other value starts nothing.
	 */
	private String taketype;

	/**
	 * Shared between onActivityResult, which loads and saves it, and MyHandler, which encodes it
	 * as Base64 and then recycles it.
	 */
	private Bitmap photo;

	/**
	 * 图片URI地址
	 */
	private Uri MediaUri;
	/**
	 * h5的js名
	 */
	private String callbackJsName;
	/**
	 * Taken from the application object in onCreate; every result reaches the page by loading a
	 * javascript: URL into it.
	 */
	private CoreWebview coreWebview;
	/**
	 * 识别卡图类型
	 */
	private String cardType;
	/**
	 * Set by requestRecognition from the properties entry that cardType selects.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils appUtils = ((AppUtils) getApplicationContext());
		coreWebview = appUtils.getCoreWebview();
		// 获得页面传过来的js名 拍照还是相机  银行卡OCR识别，身份证正面OCR识别，身份证反面OCR识别
		callbackJsName = getIntent().getStringExtra("jsname");
		taketype       = getIntent().getStringExtra("takePhoto");
		cardType       = getIntent().getStringExtra("cardType");
		// 生成图片裁剪前和裁剪后的名称
		MediaName = String.valueOf(System.currentTimeMillis());
		// 创建图片存放路径
		MediaPath = getExternalCacheDir() + File.separator;
		// At this point MediaPath is only the directory, which is created if absent; MediaPath is
		// then reassigned to the full file path.
		File f = new File(MediaPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// 原图uri地址
		MediaUri = Uri
				.fromFile(new File(getExternalCacheDir() + File.separator,
						MediaName + ".jpg"));
		// 原图path地址
		// 不管是直接拍照还是从文件中选择，都把原图保存在这个位置
		MediaPath = getExternalCacheDir() + File.separator + MediaName
				+ ".jpg";

		// The activity shows no UI of its own and hands off at once to the camera or gallery.
		takePhoto(taketype);
	}

	private void takePhoto(String takePhoto) {
		// 选择从相册中选择
		if (takePhoto.equals("Photo")) {
			Intent localIntent = new Intent("android.intent.action.PICK");
			localIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// If no image turns up at MediaPath afterwards, onActivityResult falls back to the
			// content URI in data.getData().
			localIntent.putExtra(MediaStore.EXTRA_OUTPUT, MediaUri);
			startActivityForResult(localIntent, 11);
		}
		// 选择直接拍摄
		else if (takePhoto.equals("Camera")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaUri);
			// Request code 13 marks a camera result, 11 a gallery pick and 12 the crop result.
			startActivityForResult(intent, 13);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera started with EXTRA_OUTPUT may return OK with null data, so that case has to fall
		// through.
		if (data == null && resultCode != RESULT_OK) {
			finish();
			System.gc();
		} else if (resultCode == RESULT_CANCELED && data.getExtras() == null) {
			finish();
			System.gc();
		} else {
			// 如果是直接从相机获取
			if (requestCode == 13) {
				// Turns the EXIF tag of the capture into degrees; for example
				// ORIENTATION_ROTATE_90 gives 90, so the bitmap is rotated by 90 and saved back
				// before cropping.
				int degree = getExifOrientation(MediaPath);
				// 处理生成图片旋转角度问题
				if (degree != 0) {
					if (photo != null)
						photo.recycle();
					Matrix rotateMatrix = new Matrix();
					rotateMatrix.postRotate(degree);
					photo = BitmapUtil.getimage(MediaPath);
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
							photo.getHeight(), rotateMatrix, true);
				} else {
					photo = BitmapUtil.getimage(MediaPath);
				}
				// 保存图片到裁剪前路径
				if (photo != null) {
					// Overwrites the original file, so the cropper, which reads MediaUri, gets the
					// rotated image.
					FileOperationUtil.saveImgByPath(MediaPath, photo);
					startPhotoZoom(MediaUri);
				}
			}
			// 如果没有从相机中获取图片
			if (photo == null) {
				// Reached for codes 11 and 12, and for 13 when decoding failed; the file at
				// MediaPath is tried first.
				try {
					photo = BitmapUtil.getimage(MediaPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 如果拍摄或者获取图片还是失败
			if (photo == null) {
				// Last resort: decode the returned content URI, compress it with BitmapUtil.comp
				// and save it to MediaPath so the crop step has a file to open.
				Uri originalUri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					InputStream in = cr.openInputStream(originalUri);
					photo = BitmapFactory.decodeStream(in);
					in.close();
					photo = BitmapUtil.comp(photo);
					FileOperationUtil.saveImgByPath(MediaPath, photo);
				} catch (IOException e) {
					e.printStackTrace();
				}
				startPhotoZoom(MediaUri);
			} else {
				// 显示原图
				if (requestCode == 11) {
					// A gallery image already found at MediaPath skips cropping and goes straight
					// to recognition.
					take(data);
				}
			}
			// 显示裁剪后的图
			if (requestCode == 12 && resultCode == RESULT_OK) {
				// 页面拿到的是裁剪后的图（裁剪器写回了MediaPath）
				photo = BitmapUtil.getimage(MediaPath);
				// take ignores its argument; it uploads the file at MediaPath through
				// requestRecognition and closes the activity.
				take(data);
			}
		}
	}

	/**
	 * 处理photo
	 * 
	 * @param data
	 */
	public void take(Intent data) {
		// The upload is asynchronous, so finish runs before the reply arrives; the handler still
		// reaches the page through coreWebview, which comes from the application object.
		requestRecognition();
		finish();
		System.gc();
	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees; an unreadable file, a missing tag
	 * (-1) or any other orientation value gives 0.
	 */
	private int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("test", "cannot read exif", ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}

		return degree;
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Input and output are the same URI, so the cropped image replaces the original at
		// MediaPath and comes back with request code 12.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 是否可裁剪
		intent.putExtra("crop", "true");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 12);
	}

	/**
	 * Returns the path of a file: URI directly and otherwise looks it up through the content
	 * resolver.
	 */
	public String getFilePath(Uri fileUrl) {
		String fileName = null;
		try {
			if (fileUrl.getScheme().equals("file")) {
				fileName = fileUrl.getPath();
			} else {
				fileName = getFilePathByUri(fileUrl);
			}
		} catch (FileNotFoundException e) {
			fileName = null;
		}
		return fileName;
	}

	private String getFilePathByUri(Uri fileUrl)
			throws FileNotFoundException {
		String fileName = null;
		{
			Cursor cursor = getContentResolver().query(fileUrl, null, null,
					null, null);
			cursor.moveToFirst();
			// Takes the second column of the first row as the path.
			fileName = cursor.getString(1);
		}
		return fileName;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 判断js名是否为合法的函数名（可含以点分隔的对象路径）
	 */
	private static boolean isCallbackName(String name) {
		// Guards the javascript: URL built from callbackJsName, so only dot-separated identifiers
		// pass; for example "app.onResult" passes, while "a..b", "1a" and "f(x)" fail.
		if (name == null || name.length() == 0) {
			return false;
		}
		// The -1 limit keeps trailing empty parts, so a name such as "cb." fails the empty-part
		// check.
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
	 * 进行HTTP请求
	 */
	private void requestRecognition() {
		// Both ID card sides share one endpoint and the bank card has its own, each read from the
		// app properties.
		if ("idCardFront".equals(cardType) || "idCardBack".equals(cardType) ){
			url= PropUtils.getProperties(this).getProperty("OCR_ID_CARD_URL");
		}else if("bankCard".equals(cardType)){
			url= PropUtils.getProperties(this).getProperty("OCR_BANK_CARD_URL");//银行卡图片
		}else{
			// No recognition service for any other cardType: the page gets the fail result.
			new MyHandler().onFailure(0, null, null,
					new IllegalArgumentException("cardType " + cardType));
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		try {
			// The saved image at MediaPath goes out as the multipart field upfile; if the file is
			// missing, the post is still sent, without that field.
			rp.put("upfile", new File(MediaPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, rp, new MyHandler());
	}

	/**
	 * On success it builds ocrResult, cardInfo and, while photo is set, imageBase64; on failure it
	 * sends only ocrResult fail.
	 */
	class MyHandler extends AsyncHttpResponseHandler {
		private JSONObject json;
		private JSONObject jsondata;

		@SuppressLint("ShowToast")
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String info = new String(responseBody);
			try {
				jsondata = new JSONObject();
				// A literal "null" body counts as a failure; otherwise the type "未知类型" marks the
				// result as fail while the parsed reply is still passed as cardInfo.
				if (!info.equals("null")) {
					json = new JSONObject(info.trim());
					if ("未知类型".equals(json.optString("type"))) {
						jsondata.put("ocrResult", "fail");
					}else{
						jsondata.put("ocrResult", "success");
					}
					jsondata.put("cardInfo", json);
					if (photo != null) {
						jsondata.put("imageBase64",
								FileOperationUtil.bitmapToBase64(photo));
					}
				} else {
					jsondata.put("ocrResult", "fail");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 回复不是JSON时报告失败
				jsondata = new JSONObject(Collections.singletonMap("ocrResult", "fail"));
			}

			// 将数据传给前台
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (isCallbackName(callbackJsName)) {
							coreWebview.loadUrl("javascript:" + callbackJsName
									+ "(" + String.valueOf(jsondata) + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The Base64 string is already inside jsondata, so the UI-thread Runnable never
			// touches the recycled bitmap.
			if (photo != null) {
				photo.recycle();
			}
		}

		@SuppressLint("ShowToast")
		@Override
		public void onFailure(int statusCode, Header[] header,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, header, responseBody, error);
			// 将数据传给前台
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// 请求失败时onSuccess未执行，jsondata尚未创建
						if (jsondata == null) {
							jsondata = new JSONObject();
						}
						jsondata.put("ocrResult", "fail");
						if (isCallbackName(callbackJsName)) {
							coreWebview.loadUrl("javascript:" + callbackJsName
									+ "(" + String.valueOf(jsondata) + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
