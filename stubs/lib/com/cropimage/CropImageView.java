/*
 * Stand-in for the image cropper's CropImageView (com.cropimage, no published package): shows the
 * image with its crop window, which lies a tenth of the image inside each edge.
 */
package com.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum Guidelines {
        OFF
    }

    private final Paint windowPaint = new Paint();
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(0xFFFFFFFF);
        windowPaint.setStrokeWidth(3);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The crop window, in the image's pixels. */
    public Rect getCropRect() {
        int dx = bitmap.getWidth() / 10;
        int dy = bitmap.getHeight() / 10;
        return new Rect(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
    }

    public Bitmap getCroppedImage() {
        Rect window = getCropRect();
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            float sx = (float) getWidth() / bitmap.getWidth();
            float sy = (float) getHeight() / bitmap.getHeight();
            Rect window = getCropRect();
            canvas.drawRect(window.left * sx, window.top * sy, window.right * sx, window.bottom * sy, windowPaint);
        }
    }
}
