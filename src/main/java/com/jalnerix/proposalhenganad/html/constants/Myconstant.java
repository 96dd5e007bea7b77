/*
 * Holds integer codes and storage paths shared across the app; the paths are built once from the
 * external storage root when the class loads.
 */
package com.jalnerix.proposalhenganad.html.constants;

import android.os.Environment;

import java.io.File;

public class Myconstant {

    /**
     * ISOK and TEL sit at 999 and 1000, outside the 1 to 13 range used by the codes below.
     */
    public static final int ISOK = 999;
    public static final int TEL = 1000;
    //进入主页
    public static final int GETCHANNELID = 1;
    public static final int SETUSERINFO = 2;
    public static final int GETUSERINFO = 3;
    public static final int STARTRECORD = 4;
    public static final int STOPRECORD = 5;
    public static final int TAKEPHOTO = 6;
    public static final int CLEARCACHES = 7; //缓存清除成功
    public static final int GETCACHES = 8;  //获取到文件大小
    public static final int EXIT = 9;   //退出成功
    public static final int URL = 10;   //拼接url
    public static final int TAKEPHOTOXC = 11;   //taka调用续传的拍照
    public static final int TAKEPHOTOXJ = 12;   //taka调用续传的拍照
    public static final int TAKEPHOTOCJ = 13;   //taka调用续传的拍照
    public static final int AUTOPALY = 11;   //语音转文字的随视盾
    public final static String APP_ID = "WECHAT_APP_ID";//微信appid
    public final static String PACKAGENAME = "com.jalnerix.lxpt";//app的主包名
    public final static int UPDATEVERSION_OK = 21; // 更新版本了

    public final static int UPDATEVERSION_NO = 22; // 没有更新版本

    /**
     * 缓存目录根目录
     */
    public static String saveDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()+File.separator+"newtouch"+File.separator+"hars";
    /**
     * The bare external storage root, the same prefix that saveDir starts from. saveDir is not
     * final, but the two cache paths below copy its value during class initialization, so changing
     * saveDir later leaves them at <root>/newtouch/hars/webcache and
     * <root>/newtouch/hars/webviewCache.
     */
    public static String SDCDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * 缓存目录--图片
     */
    public static final String APP_CACAHE_DIRNAME = saveDir + "/webcache";

    /**
     * 缓存目录--webview缓存
     */
    public static final String APP_WEB_CACHEDIR = saveDir + "/webviewCache";
}
