/*
 * Tests URLString's escaping, unescaping, JavaScript quoting, replacing and compressing helpers,
 * and checks that Js2JavaApplet.encode quotes like convertForJavaScript. gunzipBase64 also serves
 * Js2JavaAppletTest to read compressed results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * Tests of the JavaScript string helpers and of the compressed text.
 */
public class URLStringTest {

    /** Base64-decodes and un-gzips a text made by URLString.convertText2Base64Gzip. */
    static String gunzipBase64(String base64) throws IOException {
        // The MIME decoder skips line separators, so Base64 split into lines decodes too.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        // Bytes become text in the platform's default charset; the texts compared here are ASCII.
        return out.toString();
    }

    @Test
    public void escapeKeepsSafeCharactersAndWritesTheRestAsHex() {
        // Letters, digits and . : @ / ? = - \ stay as they are; other characters below 256 become
        // lowercase %xx and higher ones %uXXXX, while escapeBackslash also escapes the backslash.
        assertEquals("aZ09.:@/?=-\\", URLString.escape("aZ09.:@/?=-\\"));
        assertEquals("a%20b%0a%22%27%3c%7e%26%23%25%2b%e9%u0416", URLString.escape("a b\n\"'<~&#%+\u00e9\u0416"));
        assertEquals("a%5cb%0ac", URLString.escapeBackslash("a\\b\nc"));
    }

    @Test
    public void unEscapeDecodesOnlyMarkedStrings() {
        // Only strings with the marker prefix are decoded; hex may be upper case, "+" stays
        // literal and a malformed escape gives null.
        assertEquals("a%20b", URLString.unEscape("a%20b"));
        assertEquals("a b\n\"'\\", URLString.unEscape("@javascript-escape-encoded@a%20b%0a%22%27%5c"));
        assertEquals("\u0416+\u00e9", URLString.unEscape("@javascript-escape-encoded@%u0416+%E9"));
        assertNull(URLString.unEscape("@javascript-escape-encoded@a%zzb"));
    }

    @Test
    public void convertForJavaScriptWritesAJavaScriptStringBody() {
        String expected = "a\\nb\\nc\\n\\\\ \\\" \\'";
        // CR LF and a lone CR each become \n, and a backslash and both quotes get a backslash
        // before them.
        assertEquals(expected, URLString.convertForJavaScript("a\r\nb\rc\n\\ \" '"));
        assertEquals(expected, Js2JavaApplet.encode("a\r\nb\rc\n\\ \" '"));
        assertEquals("a\nb\n\nc", URLString.convertToUNIXStyle("a\r\nb\r\rc"));
    }

    @Test
    public void replaceStringReplacesEveryOccurrence() {
        assertEquals("xbxxcx", URLString.replaceString("abaaca", "a", "x"));
        // The inserted text is not searched again, so "bab" gives "b[ab]" without looping.
        assertEquals("b[ab]", URLString.replaceString("bab", "ab", "[ab]"));
        assertEquals("abc", URLString.replaceString("abc", "d", "x"));
    }

    @Test
    public void compressedTextDecodesBackToTheText() throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("line ").append(i).append(" \"quoted\"\n");
        }
        assertEquals(text.toString(), gunzipBase64(URLString.convertText2Base64Gzip(text.toString())));
    }
}
