import java.applet.Applet;

/**
 * The applet whose methods Js2JavaApplet calls on the tests' pages.
 */
public class TargetApplet extends Applet {

    /** Joins the values with spaces. */
    public String join(String text, int number, boolean flag) {
        // The int and boolean arrive already converted from the page's strings.
        return text + " " + number + " " + flag;
    }

    /** Returns the text as it is. */
    public String echo(String text) {
        return text;
    }

    /** A method without parameters. */
    public String hello() {
        return "hello";
    }

    /** Returns null: there is nothing to send. */
    public String nothing() {
        // Lets a test see what the caller does with a null result.
        return null;
    }
}
