/*
 * Hosts the app's web page: onCreate reads the "URL" property (empty when absent) and passes it to
 * CoreActivity.loadUrl. The back key closes the screen only on a second press within two seconds,
 * the Enter key is swallowed before any view sees it, and onDestroy wipes the WebView cookies.
 */
package com.jalnerix.proposalhenganad.html;

import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.jalnerix.proposalhenganad.core.CoreActivity;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;

public class MainActivity extends CoreActivity implements Loader.OnLoadCompleteListener {
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long oldTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String URL = PropUtils.getProperties(this).getProperty("URL", "");
        super.loadUrl(URL);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and replaces the mode set in onCreate, so the keyboard stays hidden
        // when the screen returns to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                long newTime = System.currentTimeMillis();
                // Example: a press at 5000 ms stores 5000 and shows the hint; a press at 6500 ms
                // is 1500 ms later and closes the activity.
                if (newTime - oldTime < 2000) {
                    finish();
                } else {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    oldTime = newTime;
                }
            return true;
        } else {
            return super.onKeyDown(keyCode, event); // 让系统处理
        }
    }

    /**
     * 屏蔽键盘回车事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public void onLoadComplete(Loader loader, Object data) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "onDestory调用");
        removeCookie();
    }

    /**
     * 清除内存中的COOKIE
     */
    private void removeCookie() {
        // createInstance must run before CookieSyncManager.getInstance below, which has no
        // instance to return otherwise; sync then writes the removal out.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }
}
