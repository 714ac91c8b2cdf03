import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/**
 * Tests of the applet: its parameter type conversion.
 */
public class Js2JavaAppletTest {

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
}
