/*
 * Encodes each char from 0 to 255 as the single byte with the same value and reports any other
 * char as unmappable. It writes exactly one byte per char.
 */
package net.sf.telneren.xpdfview;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * A simple 8 bit character set which directly maps unicode chars to bytes.
 */
public class Identity8BitCharsetEncoder extends CharsetEncoder {

    public Identity8BitCharsetEncoder() {
        // No owning Charset, and both the average and the maximum are one byte per char.
        super(null, 1, 1);
    }

    @Override
    public boolean isLegalReplacement(byte[] repl) {
        return true;
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (in.remaining() > 0) {
            // Checked before reading, so on OVERFLOW the char stays unread until the caller frees
            // output space.
            if (out.remaining() < 1) {
                return CoderResult.OVERFLOW;
            }
            char c = in.get();
            if (c < 0 || c >= 256) {
                // For example, 'é' (0xE9) becomes byte 0xE9, while '€' (0x20AC) stops here as a
                // one-char unmappable result.
                return CoderResult.unmappableForLength(1);
            }
            out.put((byte) c);
        }
        return CoderResult.UNDERFLOW;
    }
}
