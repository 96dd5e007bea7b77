/*
 * Shows a PDF passed in the "QRCode" extra and makes the reader stay ten seconds before the title
 * can close the screen. onCreate downloads the file into a cache folder when it is not there yet,
 * or opens the cached copy directly, and both paths end in displayFromFile. The "QRState" extra
 * decides whether the countdown runs: with "1" the document counts as read and the title is
 * tappable at once. timerState is shared by the timer, the load failure handlers and the title's
 * click listener, which closes the activity only while it is false.
 */
package com.jalnerix.proposalhenganad.html.pdfs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalnerix.proposalhenganad.R;

import java.io.File;

public class PdfActivity extends Activity implements OnPageChangeListener    {

    public static final String TAG = PdfActivity.class.getSimpleName();
    /**
     * PDFView
     */
    PDFView pdf;
    /**
     * 当且页码
     */
    int pageNumber = 1;
    /**
     * 标题文字
     */
    TextView Loading;
    TextView dow;
    TextView pageInfo;
    private HttpUtils utils;
    private String dirPath;
    private String fileName;
    private CountDownTimer cdt;
    private Boolean timerState=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity);
        Loading = (TextView) findViewById(R.id.loading);
        pdf = (PDFView) findViewById(R.id.pdfView);
        pageInfo = (TextView) findViewById(R.id.startpage);
        final String pdfUrl=getIntent().getStringExtra("QRCode");
        final String pdfState=getIntent().getStringExtra("QRState");

        if(pdfState.equals("1")){
            Loading.setText("已经阅读");
        }else{
            // Ten seconds in one-second ticks; onTick shows l/1000 seconds left, so l = 7400 shows
            // 7s, and onFinish lifts the lock on closing.
            cdt = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long l) {
                    Loading.setText("请阅读"+10+"秒,"+l/1000+"s后返回");
                    timerState=true;
                }

                @Override
                public void onFinish() {
                    Loading.setText("已经阅读");
                    timerState=false;
                }
            }.start();
        }
        // Takes the part after the last slash, so .../docs/plan.pdf becomes plan.pdf; with no
        // slash, lastIndexOf gives -1 and the whole string is kept. The cached copy is found by
        // this name alone.
        fileName=pdfUrl.substring(pdfUrl.lastIndexOf("/")+1);
        utils = new HttpUtils();
        // Files live in the app's private cache under filepfd, created on first use; mkdirs also
        // creates any missing parent folders.
        dirPath=getApplication().getCacheDir().getAbsolutePath()+File.separator+"filepfd";
        File file=new File(dirPath);
        if(!file.exists()){
            file.mkdirs();
        }
        File pdfFile=new File(dirPath+File.separator+fileName);
        // A copy already on disk skips the download, so a document opened once is shown from the
        // cache afterwards.
        if(!pdfFile.exists()){
            utils.download(pdfUrl, dirPath+File.separator+fileName, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    try {
                        displayFromFile(new File(dirPath+File.separator+fileName));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a display or download failure the countdown is cancelled and
                        // timerState cleared, so a tap on the title can close the screen. The file
                        // is not kept, so the next opening downloads it again.
                        pdfFile.delete();
                        if (cdt != null) {
                            cdt.cancel();
                        }
                        if(pdfState.equals("1")){
                            Loading.setText("已经阅读");
                            timerState=false;
                        }else{
                            Loading.setText("返回");
                            timerState=false;
                        }
                        Toast.makeText(PdfActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
                            }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    pdfFile.delete();
                    if (cdt != null) {
                        cdt.cancel();
                    }
                    if(pdfState.equals("1")){
                        Loading.setText("已经阅读");
                    }else{
                        Loading.setText("返回");
                    }
                    timerState=false;
                    Toast.makeText(PdfActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // An exception while starting to render the cached file is handled like a failed
            // download: the file is deleted so the next opening fetches it again.
            try {
                displayFromFile(new File(dirPath+File.separator+fileName));
            } catch (Exception e) {
                e.printStackTrace();
                pdfFile.delete();
                if (cdt != null) {
                    cdt.cancel();
                }
                Loading.setText("返回");
                timerState=false;
                Toast.makeText(PdfActivity.this, "加载失败，请重新加载", Toast.LENGTH_SHORT).show();
            }
        }

        Loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!timerState){
                finish();}
            }
        });
    }
    @SuppressLint("WrongCall")
    private void displayFromAssets(String assetFileName) {
        // Same viewer setup as displayFromFile, but it reads from the app's assets and opens on
        // page 6.
        pdf.fromAsset(assetFileName)
                .defaultPage(6)
                .onPageChange(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }

    /**
     * 加载本地pdf文件
     *
     * @param file
     */
    @SuppressLint("WrongCall")
    private void displayFromFile(File file) {
        // Sets up vertical swiping without the minimap, starts at page 1, and reports each page
        // change to onPageChanged.
        pdf.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }


    /**
     * 页面滑动监听
     *
     * @param page
     * @param pageCount
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        // Shows the position as page/total, for example 3/12 on the third page of twelve.
        pageInfo.setText(page + "/" + pageCount);
    }


}
