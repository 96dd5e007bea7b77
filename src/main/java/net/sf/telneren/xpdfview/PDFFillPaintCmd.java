/*
 * Recorded drawing command that, when executed, sets the renderer's fill paint and returns null
 * instead of a rectangle.
 */
package net.sf.telneren.xpdfview;

import android.graphics.RectF;

class PDFFillPaintCmd extends PDFCmd {

    PDFPaint paint;

    public PDFFillPaintCmd(PDFPaint paint) {
        this.paint = paint;
    }

    @Override
    public RectF execute(PDFRenderer state) {
        state.setFillPaint(this.paint);
        return null;
    }

}
