/*
 * Checks that Base64OutputStream writes what java.util.Base64 writes, for every length from 0 to
 * 160 and three ways of writing, so carrying partial 3-byte groups across writes and padding at
 * close must both match. With line breaks the expected text is MIME output in 76-character lines
 * ending with "\n", plus a final "\n" when input is not empty.
 */
package beldetia.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.Test;

/**
 * Tests of the Base64 stream against java.util.Base64.
 */
public class Base64OutputStreamTest {

    /** Encodes data written whole (mode 0), in pieces of 1 to 5 bytes (mode 1) or byte by byte (mode 2). */
    private static String encode(byte[] data, boolean breakLines, int mode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream stream = new Base64OutputStream(out, breakLines);
        if (mode == 0) {
            stream.write(data);
        } else if (mode == 1) {
            // Piece sizes cycle 1 to 5, so for 10 bytes pieces start at offsets 0, 1, 3 and 6,
            // splitting groups at every position.
            for (int off = 0, k = 1; off < data.length; off += k, k = k % 5 + 1) {
                stream.write(data, off, Math.min(k, data.length - off));
            }
        } else {
            for (byte b : data) {
                stream.write(b);
            }
        }
        // Closing writes the last partial group with padding, so it must precede reading the
        // output.
        stream.close();
        return out.toString("US-ASCII");
    }

    @Test
    public void encodesLikeJavaUtilBase64WithAndWithoutLineBreaks() throws IOException {
        for (int n = 0; n <= 160; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                data[i] = (byte) (i * 37 + n);
            }
            String plain = Base64.getEncoder().encodeToString(data);
            String lines = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data) + (n > 0 ? "\n" : "");
            for (int mode = 0; mode < 3; mode++) {
                assertEquals("length " + n + ", mode " + mode, plain, encode(data, false, mode));
                assertEquals("length " + n + ", mode " + mode, lines, encode(data, true, mode));
            }
        }
    }
}
