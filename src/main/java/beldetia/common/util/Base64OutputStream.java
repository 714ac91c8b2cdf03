package beldetia.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream to Base64 conversion.
 */

public class Base64OutputStream extends OutputStream {
// Class constants

    private final static byte[] CHARS64 = new byte[64];

    static {
        // The standard Base64 alphabet, indexed 0 to 63.
        String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        int i;
        for (i = 0; i < 64; ++i) {
            CHARS64[i] = (byte) s.charAt(i);
        }
    }
// Instance attributes

    private OutputStream outputStream;
    private byte[] bufferedInput = new byte[3];
    private byte[] bufferedOutput = new byte[4];
    /**
     * Between calls, 0 to 2 bytes wait here. The count reaches 3 only inside write(int), just
     * before the group is flushed.
     */
    private int bufferedInputCount = 0;
    /**
     * Counts the Base64 characters written, newlines excluded. A newline follows every 76
     * characters, that is every 19 groups.
     */
    private long encodedCharCount = 0;
    private boolean breakLines = true;

    /** Create */
    public Base64OutputStream(OutputStream stream) {
        // Line breaking is on by default.
        this(stream, true);
    }

    /** Create */
    public Base64OutputStream(OutputStream stream, boolean breakLines) {
        outputStream = stream;
        this.breakLines = breakLines;
    }

    public byte[] convertBase64(byte[] bufferedInput, int bufferedInputCount) {
        // The result is the shared instance buffer, so the caller must write it out before the
        // next conversion.
        byte[] bufferedOutput = this.bufferedOutput;

        int first = (bufferedInput[0] & 0xFF);
        int second;
        int third;
        bufferedOutput[0] = CHARS64[first >> 2];
        // Padding: one input byte gives two characters plus "==", and two bytes give three
        // characters plus "=". For example, 0x4D alone gives "TQ==".
        if (bufferedInputCount == 2) {
            second = (bufferedInput[1] & 0xFF);
            bufferedOutput[1] = CHARS64[((first << 4) & 0x30) | ((second >> 4) & 0x0F)];
            bufferedOutput[2] = CHARS64[(second << 2) & 0x3C];
            bufferedOutput[3] = '=';
        } else if (bufferedInputCount == 1) {
            bufferedOutput[1] = CHARS64[(first << 4) & 0x30];
            bufferedOutput[2] = '=';
            bufferedOutput[3] = '=';
        } else {
            second = (bufferedInput[1] & 0xFF);
            third = (bufferedInput[2] & 0xFF);
            bufferedOutput[1] = CHARS64[(((first << 4) & 0x30)) | (((second >> 4) & 0x0F))];
            bufferedOutput[2] = CHARS64[((second << 2) & 0x3C) | ((third >> 6) & 0x03)];
            bufferedOutput[3] = CHARS64[third & 0x3F];
        }
        return bufferedOutput;
    }


    /** Write a single byte */
    public void write(int i) throws IOException {
        bufferedInput[bufferedInputCount++] = (byte) i;

        // For every 3 bytes of input available we can write 4 bytes of output
        if (bufferedInputCount == 3) {
            byte[] bufferedOutput = this.bufferedOutput;

            int first = (bufferedInput[0] & 0xFF);
            int second = (bufferedInput[1] & 0xFF);
            int third = (bufferedInput[2] & 0xFF);

            // bufferedInput[0] is encoded in the first 6 bits of bufferedOutput[0]
            bufferedOutput[0] = CHARS64[first >> 2];
            // bufferedInput[0]'s last 2 bits + first 4 bits of bufferedInput[1]
            // are encoded in bufferedOutput[1]
            bufferedOutput[1] = CHARS64[((first << 4) & 0x30) | ((second >> 4) & 0x0F)];
            // bufferedInput[1]'s last 4 bits + first 2 bits of bufferedInput[2]
            // are encoded in bufferedOutput[2]
            bufferedOutput[2] = CHARS64[((second << 2) & 0x3C) | ((third >> 6) & 0x03)];
            // bufferedInput[2]'s last 6 bits are encoded in bufferedOutput[3]
            bufferedOutput[3] = CHARS64[third & 0x3F];

            // Write the 4 bytes of output to the stream
            outputStream.write(bufferedOutput);

            bufferedInputCount = 0;

            // Base64 lines contain from 0 to 76 characters
            encodedCharCount += 4;
            if (breakLines && (encodedCharCount % 76) == 0) {
                outputStream.write('\n');
            }
        }
    }

    /** Write a block of data, defined by an array of bytes, an offset in that array, and a length to process */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        int bufferedXtra, encodedLength, max;

        // Deal with zero length blocks
        if (length == 0) {
            return;
        }

        // If there were bufferedInput input bytes in the buffer for subsequent
        if (bufferedInputCount > 0) {
            // Feed in that input first
            write(buffer[offset++]);
            --length;
            // With one byte pending, two bytes are fed to complete the group; with two pending,
            // one byte is fed. Either way, nothing stays buffered unless the block runs out.
            if (bufferedInputCount == 2) {
                if (length == 0) {
                    return;
                }
                write(buffer[offset++]);
                --length;
            }
        }

        if (length == 0) {
            return;
        }

        // max is a multiple of 3 and is encoded in bulk; the 1 or 2 leftover bytes are buffered at
        // the end.
        bufferedXtra = (length % 3);
        max = length - bufferedXtra;// Number of bytes we are going to process
        encodedLength = ((max / 3) * 4);
        if (breakLines) {
            // Adds one newline for each multiple of 76 crossed. For example, a count of 72 plus 8
            // new characters gives 80/76 - 72/76 = 1 newline, so 9 bytes in all. This must match
            // where convertBase64 places newlines, or the array index overflows.
            encodedLength += ((encodedCharCount + encodedLength) / 76) - (encodedCharCount / 76);
        }
        byte[] encoded = convertBase64(offset, buffer, max, encodedLength, breakLines);
        outputStream.write(encoded);

        // Deal with bufferedInput that did not make it up to three bytes
        if (length == (max + 2)) {
            // bufferedInputCount is 0 here, so these writes only buffer and never flush.
            write(buffer[offset + max]);
            write(buffer[offset + max + 1]);
        } else if (length == (max + 1)) {
            write(buffer[offset + max]);
        }
    }

    /** Close the stream */
    public void close() throws IOException {
        // The final partial group is padded here. close() never closes the wrapped stream.
        if (bufferedInputCount == 2) {
            byte[] bl = convertBase64(bufferedInput, bufferedInputCount);
            bufferedInputCount = 0;
            // The last group of output will contain two bytes of input
            outputStream.write(bl);

            if (breakLines) {
                outputStream.write('\n');
            }
        } else if (bufferedInputCount == 1) {
            byte[] bl = convertBase64(bufferedInput, bufferedInputCount);
            bufferedInputCount = 0;
            // The last group of output will contain one byte of input
            outputStream.write(bl);

            if (breakLines) {
                outputStream.write('\n');
            }

        } else if (breakLines && (encodedCharCount % 76) != 0) {
            // The last line is ended only if it holds characters.
            outputStream.write('\n');
        }
    }

    /** Conversion to Base64 */
    public byte[] convertBase64(int offset, byte[] buffer, int max, int encodedLength, boolean breakLines) {
        byte[] bl = new byte[encodedLength];

        // Works on a local copy of the count and stores it back at the end, so line breaks
        // continue correctly across calls.
        long encodedCharCount = this.encodedCharCount;

        for (int i = 0, j = 0; i < max; i += 3) { // For every 3 bytes of input available we can write 4 bytes of output
            int first = buffer[offset + i] & 0xFF;
            int second = buffer[offset + i + 1] & 0xFF;
            int third = buffer[offset + i + 2] & 0xFF;

            // b1 is encoded in the first 6 bits of bl[j++]
            bl[j++] = CHARS64[first >> 2];
            // b1's last 2 bits + first 4 bits of b2 are encoded in bl[j]
            bl[j++] = CHARS64[((first << 4) & 0x30) | ((second >> 4) & 0x0F)];
            // b2's last 4 bits + first 2 bits of b3 are encoded in bl[j]
            bl[j++] = CHARS64[((second << 2) & 0x3C) | ((third >> 6) & 0x03)];
            // b3's last 6 bits are encoded in bl[j]
            bl[j++] = CHARS64[third & 0x3F];

            encodedCharCount += 4;

            // Base64 lines contain from 0 to 76 characters
            if (breakLines && (encodedCharCount % 76) == 0) {
                bl[j++] = '\n';
            }
        }

        this.encodedCharCount = encodedCharCount;

        return bl;
    }
}
