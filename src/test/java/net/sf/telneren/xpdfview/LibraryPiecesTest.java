/*
 * Runs small library pieces under Robolectric: EncryptAssistance round trips, the identity 8-bit
 * charset encoder, and three PDF page commands run against a renderer that draws on a 4×4 bitmap.
 */
package net.sf.telneren.xpdfview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalnerix.proposalhenganad.EncryptAssistance;

import java.nio.CharBuffer;
import java.nio.charset.UnmappableCharacterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        // Covers ASCII letters, Chinese text and digits. Only the round trip is checked, never the
        // encrypted form.
        for (String text : new String[] {"btop", "中文加密", "12345678"}) {
            assertEquals(text, EncryptAssistance.decrypt(EncryptAssistance.encrypt(text)));
        }
    }

    @Test
    public void encoderMapsCharactersBelow256ToOneByte() throws Exception {
        // Characters U+0000 to U+00FF map to the byte of equal value, e.g. 'A' to 0x41 and U+00FF
        // to 0xFF. U+0100 has no such byte, so encoding it must throw.
        byte[] bytes = new byte[2];
        new Identity8BitCharsetEncoder().encode(CharBuffer.wrap("A\u00ff")).get(bytes);
        assertArrayEquals(new byte[] {0x41, (byte) 0xff}, bytes);
        assertThrows(UnmappableCharacterException.class,
                () -> new Identity8BitCharsetEncoder().encode(CharBuffer.wrap("\u0100")));
    }

    @Test
    public void pageCommandsSetTheFillPaintAndDrawImages() {
        Bitmap page = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        PDFRenderer renderer = new PDFRenderer(new Canvas(page));
        PDFPaint paint = new PDFPaint(new Paint());
        // Setting the fill paint returns no rectangle and stores that same PDFPaint object on the
        // renderer.
        assertNull(new PDFFillPaintCmd(paint).execute(renderer));
        assertSame(paint, renderer.fillPaint);

        Bitmap red = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Drawing a 2×3 image returns its bounds at the origin. It colours pixel (1,2), inside
        // those bounds, and leaves (3,3), outside them, at 0.
        assertEquals(new RectF(0, 0, 2, 3), new PDFImageCmd(new PDFImage(red)).execute(renderer));
        assertEquals(Color.RED, page.getPixel(1, 2));
        assertEquals(0, page.getPixel(3, 3));

        // The fill alpha command also returns null and must leave fillPaint as the same object.
        assertNull(new PDFFillAlphaCmd(0.5f).execute(renderer));
        assertSame(paint, renderer.fillPaint);
    }
}
