package net.sf.telneren.xpdfview;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Runs page commands onto a Canvas and keeps the state they set.
 */
class PDFRenderer {

    final Canvas canvas;
    PDFPaint fillPaint;

    public PDFRenderer(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setFillPaint(PDFPaint fillPaint) {
        this.fillPaint = fillPaint;
    }

    /**
     * Draws the image at the origin of the canvas, in its own size.
     *
     * @return the area drawn
     */
    public RectF drawImage(PDFImage image) {
        RectF area = new RectF(0, 0, image.bitmap.getWidth(), image.bitmap.getHeight());
        canvas.drawBitmap(image.bitmap, null, area, null);
        return area;
    }

}
