/*
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, not served; a renderer): it
 * reads the document, refuses one that is not a PDF, counts its pages and reports the page shown
 * to the listener. It draws no pages.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(null, assetName);
    }

    public class Configurator {
        private final File file;
        private final String assetName;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file, String assetName) {
            this.file = file;
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /**
         * This stub ignores the minimap, vertical swipe and swipe settings, while
         * android-pdfview's configurator applies them to the view when it loads.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /**
         * This stub checks the document, counts pages by matching /Type /Page in the raw bytes,
         * and calls the listener at once on the calling thread. It renders nothing, while
         * android-pdfview decodes and draws pages.
         */
        public void load() {
            String document;
            try {
                InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(assetName);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                document = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the document", e);
            }
            if (!document.startsWith("%PDF-")) {
                throw new IllegalArgumentException("not a PDF document");
            }
            int pageCount = 0;
            for (Matcher m = PAGE.matcher(document); m.find(); ) {
                pageCount++;
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(defaultPage, pageCount);
            }
        }
    }
}
