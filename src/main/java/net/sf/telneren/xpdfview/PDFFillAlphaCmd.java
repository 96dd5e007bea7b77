package net.sf.telneren.xpdfview;

import android.graphics.RectF;

class PDFFillAlphaCmd extends PDFCmd {

    float alpha;

    public PDFFillAlphaCmd(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public RectF execute(PDFRenderer state) {
        // alpha is not applied to the renderer
        return null;
    }

}
