package net.sf.telneren.xpdfview;

import android.graphics.Paint;

/**
 * A paint of the page: the android.graphics.Paint that it fills with.
 */
class PDFPaint {

    final Paint paint;

    public PDFPaint(Paint paint) {
        this.paint = paint;
    }

}
