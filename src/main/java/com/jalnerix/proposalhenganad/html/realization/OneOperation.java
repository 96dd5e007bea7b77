/*
 * Receives named actions from the web page through execute, each with a callback id and a JSON
 * argument string, and turns them into screens, a service, a progress dialog or a direct reply to
 * the page. initialize must run first, because every action reaches the activity through the
 * stored core. The camera and liveness actions pass the callback id to the component they start,
 * while getVersion answers by loading a javascript: URL into the web view. up and AsyncHandler
 * form a separate GET request path whose result only appears as a toast.
 */
package com.jalnerix.proposalhenganad.html.realization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalnerix.proposalhenganad.core.CoreActivityInterface;
import com.jalnerix.proposalhenganad.core.CorePlugin;
import com.jalnerix.proposalhenganad.core.CoreWebview;
import com.jalnerix.proposalhenganad.core.Liveness.LivenessServer;
import com.jalnerix.proposalhenganad.core.utils.CustomProgress;
import com.jalnerix.proposalhenganad.html.pdfs.PdfActivity;
import com.jalnerix.proposalhenganad.html.util.CaeraActivity;
import com.jalnerix.proposalhenganad.html.util.CaeraActivitys;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneOperation extends CorePlugin {
    protected static final String TAG = "OneOperation";
    private CoreActivityInterface core;
    /**
     * Dialog from the most recent showLoading; hideLoading closes only this one.
     */
    private CustomProgress dialog;

    @Override
    public void initialize(final CoreActivityInterface core, final CoreWebview webview) {
        super.initialize(core, webview);
        this.core = core;
    }
    @Override
    public boolean execute(final String action, final String callbackid, final String rawArgs) {

        // Parse errors are only logged, and the arguments then count as absent.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(rawArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //拍照选用
        if (action.equals("takePhoto")) {
            // optString returns an empty string for a missing key, so when the arguments could not
            // be parsed every value passed on is empty.
            cameraphoto(callbackid, json.optString("sourceType"),json.optString("cardType"));
        }
        // Each action is checked by its own if, not else-if, so every comparison is made, though
        // only the block matching the action string runs.
        if(action.equals("readPdf")){
            Intent intent=new Intent();
            intent.setClass(core.getActivity(),PdfActivity.class);
            intent.putExtra("QRCode",json.optString("pdfUrl"));
            intent.putExtra("QRState",json.optString("pdfState"));
            core.getActivity().startActivity(intent);
        }

        //随视盾 调用拍摄视频
        if (action.equals("shadowtTakePhoto")) {
            Intent intent = new Intent();
            intent.setClass(core.getActivity(), CaeraActivitys.class);
            intent.putExtra("jsname", callbackid);
            intent.putExtra("sourceType", json.optString("sourceType"));
            intent.putExtra("judgeState",json.optString("judgeState"));
            core.getActivity().startActivity(intent);
        }
        //app 版本号
        if (action.equals("getVersion")) {
            String version = getAppVersionName(core.getActivity());
            final JSONObject jv = new JSONObject();
            try {
                jv.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            core.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls the page function named by the callback id with the JSON object; for
                    // example, id onVer and version 2.1 give javascript:onVer({"version":"2.1"}).
                    // The call is posted to the UI thread, where WebView expects it.
                    webview.loadUrl("javascript:" + callbackid + "(" +String.valueOf(jv)  + ")");
                }
            });
        }
        //h5请求 开启加载用于js传值数据
        if ("showLoading".equals(action)) {
            dialog = CustomProgress.show(core.getActivity(), "加载中.请稍等...", false, null);
            dialog.show();
        }
        // h5请求 关闭加载用于js传值数据
        if ("hideLoading".equals(action)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        //活体检测
        if (action.equals("liveDetection")) {
            Intent intent = new Intent();
            intent.setClass(core.getActivity(), LivenessServer.class);
            intent.putExtra("callFn", callbackid);
            // The service gets rawArgs unparsed, so it reads the arguments itself even when the
            // parsing above failed.
            intent.putExtra("LivenessData", rawArgs);
            core.getActivity().startService(intent);
        }


        // Returns true for every action, including unknown ones.
        return true;

    }

    //拍照跳转
    public void cameraphoto(String callbackid, String takephoto,String cardType) {
        Intent intent = new Intent();
        intent.setClass(core.getActivity(), CaeraActivity.class);
        intent.putExtra("takePhoto", takephoto);
        intent.putExtra("jsname", callbackid);
        intent.putExtra("cardType", cardType);
        core.getActivity().startActivity(intent);
    }

    public void up(String name, String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("image", name);
        // Sends name as the image query parameter of a GET request to url; AsyncHandler reports
        // the outcome.
        client.get(url, params, new AsyncHandler());
    }

    private class AsyncHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // The response bytes are decoded with the platform's default charset.
            Toast.makeText(core.getActivity(), new String(responseBody), Toast.LENGTH_SHORT).show();
            System.out.println("=-----响应体：--" + new String(responseBody));

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            Toast.makeText(core.getActivity(), "失败", Toast.LENGTH_SHORT).show();
            System.out.println("=----错误：--" + error.toString());
        }
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks for the basic package info, which is enough to read versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty version name, or any exception from the lookup, yields an empty
            // string.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }
}
