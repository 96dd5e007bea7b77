package net.sf.telneren.xpdfview;

import android.graphics.Bitmap;

/**
 * An image of the page.
 */
class PDFImage {

    final Bitmap bitmap;

    public PDFImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
