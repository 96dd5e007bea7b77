/*
 * Native plugin that runs actions requested by the web page, with execute choosing the branch from
 * the action string. "scanQR" opens CaptureActivity, "getUserName" and "rememberUser" read and
 * write a stored user name, and "loginUp" posts the app's version name to a configured update URL.
 * The update reply either shows a blocking dialog or hands rawArgs back to the page. Results
 * return through setJsArg, which calls the named JavaScript function on the UI thread. initialize
 * must run before execute, since every action goes through core.
 */
package com.zxing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalnerix.proposalhenganad.core.CoreActivityInterface;
import com.jalnerix.proposalhenganad.core.CorePlugin;
import com.jalnerix.proposalhenganad.core.CoreWebview;
import com.jalnerix.proposalhenganad.core.utils.FileOperationUtil;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;
import com.zxing.activity.CaptureActivity;

import net.sf.telneren.pdfviewer.SimplePersistence;

import org.json.JSONException;
import org.json.JSONObject;

public class Turn2Scan extends CorePlugin {

	/**
	 * Set in initialize and used by every action and dialog, so execute before initialize would
	 * throw a NullPointerException.
	 */
	private CoreActivityInterface core;
	/**
	 * Used only to clear the WebView cache, and null-checked there.
	 */
	private CoreWebview coreWebview;
	/**
	 * Replaced by a fresh builder each time a dialog is shown.
	 */
	private AlertDialog.Builder builder;
	
	// 当前版本号
	private String currentVersion;

	/**
	 * 插件初始化
	 */
	@Override
	public void initialize(CoreActivityInterface core, CoreWebview webview) {
		super.initialize(core, webview);
		this.core = core;
		this.coreWebview=webview;
	}

	/**
	 * Returns true for every action, including unrecognised ones. The ifs are not chained with
	 * else, but the action strings differ, so at most one branch runs.
	 */
	@Override
	public boolean execute(String action, String callbackid, String rawArgs)
			throws JSONException {

		if (action.equals("scanQR")) {
			Intent intent = new Intent(core.getActivity(), CaptureActivity.class);
			// The callback id travels as the "scanQR" extra, and this branch itself sends nothing
			// back to the page.
			intent.putExtra("scanQR", callbackid);
			core.getActivity().startActivity(intent);
		}
		
		if(action.equals("loginUp")){
            PackageInfo pi = null;
            try {
                PackageManager pm = core.getActivity().getPackageManager();
                // If this lookup fails, pi stays null and currentVersion keeps its previous value
                // (null on the first call), which is still posted.
                pi = pm.getPackageInfo(core.getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pi != null) {
                currentVersion = pi.versionName;
            }
			// Asynchronous: execute returns before the server replies, and the page hears back
			// only through setJsArg or a dialog.
			sendPost(callbackid,rawArgs);
            
		}

		if(action.equals("getUserName")){
			// Same preferences name and key that rememberUser writes to.
			SimplePersistence sp = new SimplePersistence(core.getActivity(), "xz_userName");
			String userName = sp.getString("userName", "");
			setJsArg(callbackid, userName);

			// 清除缓存
			FileOperationUtil.clearAllCache(core.getActivity());
			// The name reply is only queued on the UI thread, so clearing caches afterwards does
			// not affect the value already read.
			if(coreWebview != null) {
				coreWebview.clearCache(true);
			}
		} 
		
		if (action.equals("rememberUser")) {
			SimplePersistence sp = new SimplePersistence(core.getActivity(), "xz_userName");
			// rawArgs is stored as the raw string without parsing, and no callback is sent.
			sp.putString("userName", rawArgs);
			sp.commit();
		}
		
		return true;
	}

	/**
	 * 检查版本更新
	 */
	private void sendPost(final String callbackid,final String rawArgs){
		// 访问网络请求
		HttpUtils http = new HttpUtils();

        // The body carries the platform and the version name read in execute.
        RequestParams params = new RequestParams();
		params.addBodyParameter("type", "android");
        params.addBodyParameter("version", currentVersion);

		// The endpoint comes from the app properties under UPDATE_URL.
		String url = PropUtils.getProperties(core.getActivity()).getProperty("UPDATE_URL", "");
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				// The reply must be a JSON object whose "defmap" field is itself a JSON string, so
				// it is parsed twice.
				String result = resultInfo.result;
				System.out.println("请求成功:" + result);

				JSONObject reply;
                try {
                    reply = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures fall back to calling the page with its own rawArgs, so the
                    // page continues as if no update existed.
                    setJsArg(callbackid, rawArgs);
                    return;
                }
                //请求服务器自定义参数map
                String defmap=reply.optString("defmap");
                //请求服务器状态码
                String flag=reply.optString("flag");
                //从defmap获取
                JSONObject defmapJson;
                try {
                    defmapJson = new JSONObject(defmap);
                } catch (JSONException e) {
                    e.printStackTrace();
					setJsArg(callbackid, rawArgs);
					return;
                }
                //版本更新信息
                String versionmessage=defmapJson.optString("versionmessage");
                //版本更新下载地址
                String download_url=defmapJson.optString("download_url");
                //版本更新code：1提示更新，2回调页面，3提示版本出错；其他回复也回调页面
                String versioncode=defmapJson.optString("versioncode");

            	//进行更新（进入下载地址）
            	if(flag.equals("success")){
            		// Only flag "success" with versioncode "1" or "3" stops the page. For example,
            		// "success" with "2" or "9", or flag "fail", all call back with rawArgs.
            		if(versioncode.equals("1")){
    					// No callback is sent here, so the page waits while the user either leaves
    					// to download or exits.
    					showUpdateDialog(download_url,versionmessage);
            		}else if(versioncode.equals("2")){
    					setJsArg(callbackid, rawArgs);
            		}else if(versioncode.equals("3")){
    					showErrorDialog();
            		}else{
    					setJsArg(callbackid, rawArgs);
            		}
            	}else{
					setJsArg(callbackid, rawArgs);
            	}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("请求失败");
				// A network failure is treated like "no update", so the page still gets its
				// callback.
				setJsArg(callbackid, rawArgs);
            }
		});
	}
	
	
	/**
	 * go back html
	 * @param callbackid
	 * @param rawArgs
	 */
	 public void setJsArg(final String callbackid,final String rawArgs) {
		 // Called from execute and from the HTTP callback, so the WebView call is posted to the UI
		 // thread. With callbackid "cb" and rawArgs a"b, the page runs cb("a\"b"); a null rawArgs
		 // becomes the string "null".
		 core.getActivity().runOnUiThread(new Runnable() {
        	 @Override
        	 public void run() {
        		 // 参数作为转义后的字符串字面量传入
        		 webview.loadUrl("javascript:" + callbackid + "(" + JSONObject.quote(String.valueOf(rawArgs)) + ")");
        	 }
         });
	 }

	/**
	 * show update dialog
	 * @param downloadUrl
	 * @param versionmsg
	 */
	public void showUpdateDialog(final String downloadUrl, String versionmsg) {
		builder = new AlertDialog.Builder(core.getActivity());
		// Not cancelable, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.setMessage(versionmsg);
		builder.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				core.getActivity().finish();
			}
		});
		builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void onClick(DialogInterface dialog, int which) {
                // A VIEW intent on the download address lets another app open it, and then this
                // activity finishes.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(downloadUrl);
                intent.setData(content_url);
                // 对于新开一个页面，可以通过Intent去开启
                core.getActivity().startActivity(intent);
                core.getActivity().finish();
			}
		});
		builder.show();
	}


	/**
	 * show error dialog
	 */
	public void showErrorDialog() {
		builder = new AlertDialog.Builder(core.getActivity());
		// The only button finishes the activity, so the page gets no callback.
		builder.setCancelable(false);
		builder.setMessage("此版本出错，请重新打开或安装新版本");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				core.getActivity().finish();
			}
		});
		builder.show();
	}



}
