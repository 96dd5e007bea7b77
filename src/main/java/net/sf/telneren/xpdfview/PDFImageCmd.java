/*
 * Drawing command holding an image; executing it returns whatever rectangle the renderer's
 * drawImage yields.
 */
package net.sf.telneren.xpdfview;

import android.graphics.RectF;

class PDFImageCmd extends PDFCmd {

    PDFImage image;

    public PDFImageCmd(PDFImage image) {
        this.image = image;
    }

    @Override
    public RectF execute(PDFRenderer state) {
        return state.drawImage(this.image);
    }

}
