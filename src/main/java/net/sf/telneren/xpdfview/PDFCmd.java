package net.sf.telneren.xpdfview;

import android.graphics.RectF;

/**
 * One drawing command of a page, run against the renderer's state.
 */
abstract class PDFCmd {

    /**
     * @return the area that the command drew, or null when it drew nothing
     */
    public abstract RectF execute(PDFRenderer state);

}
