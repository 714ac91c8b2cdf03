import beldetia.common.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <h1> Static helper methods for string conversions between JavaScript and Java.</h1>
 * Escaping, unescaping, JavaScript string conversion and Gzip/Base64 compression of text.
 */
public class URLString {

    /**
     * Escapes the backslash and newline characters as %XX hexadecimal codes.
     */
    public static String escapeBackslash(String str) {
        StringBuffer stbuf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c == '\\' || c == '\n') {
                // The mask leaves both characters unchanged, so '\\' becomes "%5c" and '\n'
                // becomes "%0a".
                c = (char) (c & 0xff);
                if (c < 0x10) {
                    stbuf.append("%0" + Integer.toHexString(c));
                } else {
                    stbuf.append("%" + Integer.toHexString(c));
                }
            } else {
                stbuf.append(c);
            }
        }
        return stbuf.toString();
    }

    /**
     * Map that belong to the string, with escape() javaScript function
     */
    public static String escape(String str) {
        StringBuffer stbuf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            // A backslash is left as it is here; sendResult encodes it afterwards with
            // escapeBackslash.
            if ((c >= 'a' && c <= 'z') ||
                    (c >= 'A' && c <= 'Z') ||
                    (c >= '0' && c <= '9') || c == '.' ||
                    c == ':' || c == '@' ||
                    c == '/' || c == '?' ||
                    c == '=' ||
                    c == '-' || c == '\\') {
                stbuf.append(c);
            } else if (c > 0xff) {
                // Adding 0x10000 pads the code to four hex digits before the leading 1 is dropped.
                // For example, 0x20AC gives "120ac" and is written as "%u20ac".
                stbuf.append("%u" + Integer.toHexString(0x10000 + c).substring(1));
            } else {
                // Only chars up to 0xff reach this branch, and they get two lowercase hex digits
                // padded with 0. For example, a space gives "%20" and a tab gives "%09".
                c = (char) (c & 0xff);
                if (c < 0x10) {
                    stbuf.append("%0" + Integer.toHexString(c));
                } else {
                    stbuf.append("%" + Integer.toHexString(c));
                }
            }
        }
        return stbuf.toString();
    }

    /**
     * Reverses the escape() javaScript function for strings starting with the
     * "@javascript-escape-encoded@" marker; other strings are returned unchanged.
     *
     * @param str the string to decode
     * @return the decoded string, or null if an escape sequence is malformed
     */
    public static String unEscape(String str) {

        if (!str.startsWith("@javascript-escape-encoded@")) {
            return str;
        }
        // cut the pattern
        str = str.substring("@javascript-escape-encoded@".length());

        StringBuffer stbuf = new StringBuffer();

        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c == '%') {
                try {
                    // A 'u' after '%' selects the four-digit form "%uXXXX"; otherwise exactly two
                    // hex digits follow.
                    boolean unicode = str.startsWith("u", i + 1);
                    int from = unicode ? i + 2 : i + 1;
                    int to = from + (unicode ? 4 : 2);
                    int hex = Integer.parseInt(str.substring(from, to), 16);
                    stbuf.append((char) hex);
                    // This points i at the last consumed digit, so the loop's ++i resumes right
                    // after the escape.
                    i = to - 1;
                } catch (NumberFormatException e) {

                    return null;
                }
            } else {
                stbuf.append(c);
            }
        }

        return stbuf.toString();
    }

    /**
     * Map the string for JavaScript.
     *
     */
    public static String convertForJavaScript(String str) {
        String tmp;
        // Line endings are normalised first, so "\r\n" becomes a single "\n" escape, not two.
        tmp = convertToUNIXStyle(str);
        // Backslashes are doubled first; otherwise the backslashes added by the later replacements
        // would be doubled too.
        tmp = replaceString(tmp, "\\", "\\\\");
        tmp = replaceString(tmp, "\n", "\\n");
        tmp = replaceString(tmp, "\"", "\\\"");
        tmp = replaceString(tmp, "'", "\\'");
        return tmp;
    }

    /**
     * Replaces the str substring by the newStr in the string.
     *
     * @param inString the original string
     * @param str      the string that we need to replace
     * @param newStr   the replacement string
     *
     * @return a new string with the substitutions
     */
     public static String replaceString(String inString, String str, String newStr) {
        StringBuffer newStringBuffer = new StringBuffer();
        int begin = 0;
        int ind = -1;

        // searches for string to replace
        while ((ind = inString.indexOf(str, begin)) >= 0) {

            // appends the new string
            if (ind > begin) {
                newStringBuffer.append(inString.substring(begin, ind));
            }
            newStringBuffer.append(newStr);

            begin = ind + str.length();
        }

        // appends the remaining last part
        if (inString.length() > begin) {
            newStringBuffer.append(inString.substring(begin, inString.length()));
        }

        return newStringBuffer.toString();
    }

    /**
     * Converts the line endings of the string to UNIX style
     */
    public static String convertToUNIXStyle(String inText) {
        // "\r\n" must be replaced before a lone "\r", or each such ending would become two
        // newlines.
        return replaceString(replaceString(inText, "\r\n", "\n"), "\r", "\n");
    }

    /**
     * The compressed and Base64 format string
     */
    public static String convertText2Base64Gzip(String text) {
        return convertGzip2Base64(convertText2Gzip(text));
    }

    /**
     * The compressed result of a string.
     *
     * @param inText the text to compress
     */
    public static ByteArrayOutputStream convertText2Gzip(String inText) {
        // getBytes() uses the platform default charset, so the compressed bytes depend on it.
        byte[] buffer = inText.getBytes();
        ByteArrayOutputStream filestream = new ByteArrayOutputStream();

        GZIPOutputStream ziper;
        try {
            ziper = new GZIPOutputStream(filestream);
            ziper.write(buffer);
            // close() writes the gzip trailer, and the data is complete only after it.
            ziper.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the method returns null instead of throwing.
            return null;
        }
        return filestream;
    }

    /**
     *  Gzip String to Base64 String
     */
    public static String convertGzip2Base64(ByteArrayOutputStream filestream) {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        try {
            Base64OutputStream bfstream = new Base64OutputStream(res);
            bfstream.write(filestream.toByteArray());
            // close() writes the last padded group and the final newline.
            bfstream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return res.toString();
    }
}
