/*
 * Tests Js2JavaApplet's static converters directly, and its calls end to end by writing an HTML
 * page into a temporary folder and running it through an AppletViewer subclass. run writes the
 * page, records its folder URL in base, and captures every showDocument and showStatus call into
 * shown in call order, so each test asserts on that list. Callers reach TargetApplet through the
 * name "target", under which AppletViewer registers it. The viewer creates and registers every
 * applet before any init(), so the target may stand before or after its callers on the page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of the applet: its parameter type conversion, and its calls on pages run in the stand-in viewer.
 */
public class Js2JavaAppletTest {

    /**
     * Its name attribute is the part before the dot in every method parameter such as
     * "target.join".
     */
    private static final String TARGET = "<applet code=\"TargetApplet.class\" name=\"target\"></applet>";

    /**
     * Each test gets a fresh folder, deleted afterwards; run can be called only once per test
     * because newFile fails when page.html already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the page showed: documents as "frame url", status messages as they are. */
    private final List<String> shown = new ArrayList<String>();

    /** The folder of the page, as a URL. */
    private String base;

    /** A Js2JavaApplet tag with the given parameter names and values. */
    private static String caller(String... params) {
        StringBuilder tag = new StringBuilder("<applet code=\"Js2JavaApplet\">");
        // Parameters come in name and value pairs, so an odd count fails with an index error on
        // params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            tag.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\">");
        }
        return tag.append("</applet>").toString();
    }

    /** Runs a page of these applets in the stand-in viewer. */
    private void run(String applets) throws Exception {
        File page = folder.newFile("page.html");
        Files.write(page.toPath(), ("<html><body>" + applets + "</body></html>").getBytes("UTF-8"));
        // The folder's URL ends with a slash, so expected result URLs are built as base plus a
        // relative path.
        base = folder.getRoot().toURI().toURL().toString();
        // Both methods are overridden so nothing is printed and the list records exactly what the
        // page showed.
        new AppletViewer() {
            public void showDocument(URL url, String target) {
                shown.add(target + " " + url);
            }

            public void showStatus(String status) {
                shown.add(status);
            }
        }.run(page.toURI().toURL());
    }

    @Test
    public void createClassMapsPrimitivesToWrappersAndLoadsClassNames() {
        String[] primitives = {"int", "long", "short", "float", "double", "byte", "char", "boolean"};
        Class[] wrappers = {Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class,
                Character.class, Boolean.class};
        for (int i = 0; i < primitives.length; i++) {
            assertEquals(wrappers[i], Js2JavaApplet.createClass(primitives[i]));
        }
        assertEquals(Date.class, Js2JavaApplet.createClass("java.util.Date"));
        assertNull(Js2JavaApplet.createClass("no.such.Type"));
    }

    @Test
    public void createObjectConvertsTheValueForEachType() {
        // Boolean accepts "true" in any case and turns anything else into FALSE, Character keeps
        // only the first letter, and a bad number or a null value or type yields null.
        assertEquals("x y", Js2JavaApplet.createObject("x y", String.class));
        assertEquals(Boolean.TRUE, Js2JavaApplet.createObject("TrUe", Boolean.class));
        assertEquals(Boolean.FALSE, Js2JavaApplet.createObject("yes", Boolean.class));
        assertEquals(Integer.valueOf(-42), Js2JavaApplet.createObject("-42", Integer.class));
        assertEquals(Long.valueOf(1L << 40), Js2JavaApplet.createObject("1099511627776", Long.class));
        assertEquals(Short.valueOf((short) 7), Js2JavaApplet.createObject("7", Short.class));
        assertEquals(Byte.valueOf((byte) 8), Js2JavaApplet.createObject("8", Byte.class));
        assertEquals(Float.valueOf(1.5f), Js2JavaApplet.createObject("1.5", Float.class));
        assertEquals(Double.valueOf(2.25), Js2JavaApplet.createObject("2.25", Double.class));
        assertEquals(Character.valueOf('c'), Js2JavaApplet.createObject("cd", Character.class));
        assertNull(Js2JavaApplet.createObject("4x", Integer.class));
        assertNull(Js2JavaApplet.createObject(null, String.class));
        assertNull(Js2JavaApplet.createObject("1", null));
    }

    @Test
    public void callsTheOtherAppletsMethodAndShowsItsResult() throws Exception {
        // Tracing the first caller: join("a\b", 7, true) returns "a\b 7 true", escaped to
        // a%5cb%207%20true, and respath "res/out" is put before "_result.html"; the second caller,
        // with no paramtypes, calls hello() and gets the page folder's "_result.html".
        run(caller("method", "target.join", "paramtypes", "java.lang.String,int,boolean",
                "arg0", "a\\b", "arg1", "7", "arg2", "TRUE", "respath", "res/out")
                + caller("method", "target.hello") + TARGET);
        assertEquals(Arrays.asList("_respage " + base + "res/out_result.html?res=a%5cb%207%20true",
                "_respage " + base + "_result.html?res=hello"), shown);
    }

    @Test
    public void decodesEscapeEncodedParameters() throws Exception {
        // The marker prefix makes both values be unescaped first, so %2e gives the dot of
        // target.echo; the literal "+" survives decoding and comes back as %2b when the result is
        // escaped.
        run(TARGET + caller("method", "@javascript-escape-encoded@target%2eecho", "paramtypes", "java.lang.String",
                "arg0", "@javascript-escape-encoded@%22hi%22%0a%26%23%25+%u0416"));
        assertEquals(Arrays.asList("_respage " + base + "_result.html?res=%22hi%22%0a%26%23%25%2b%u0416"), shown);
    }

    @Test
    public void compressesTheResult() throws Exception {
        run(TARGET + caller("method", "target.echo", "paramtypes", "java.lang.String", "arg0", "zip me, zip me",
                "iscompressed", "true"));
        // The value after "res=" carries no marker, so the test adds it before unEscape and then
        // gunzips the Base64 text.
        String res = shown.get(0).substring(shown.get(0).indexOf("res=") + 4);
        assertEquals("zip me, zip me", URLStringTest.gunzipBase64(URLString.unEscape("@javascript-escape-encoded@" + res)));
    }

    @Test
    public void refusesTooLongResultsAndReportsErrors() throws Exception {
        // With maxlength 11 a six-character result is refused while a five-character one goes
        // through.
        run(TARGET + caller("method", "target.echo", "paramtypes", "java.lang.String", "arg0", "123456", "maxlength", "11")
                + caller("method", "target.echo", "paramtypes", "java.lang.String", "arg0", "12345", "maxlength", "11")
                + caller("method", "echo")
                + caller("method", "nobody.echo")
                + caller("method", "target.nosuch")
                + caller()
                + caller("method", "target.nothing"));
        // Seven callers leave five entries, so two of them show nothing.
        assertEquals(5, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Error"));
        assertEquals("_respage " + base + "_result.html?res=12345", shown.get(1));
        // Errors go to showStatus as "Error:" followed by the exception, here for a method with no
        // applet name before a dot.
        assertEquals("Error:java.lang.Exception: invalide calling: applet's name is missing", shown.get(2));
        assertTrue(shown.get(3), shown.get(3).startsWith("Error"));
        assertTrue(shown.get(4), shown.get(4).startsWith("Error"));
    }
}
