import java.applet.Applet;
import java.applet.AppletContext;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * <h1> The function of the applet: javaScript - &gt; java Data transport</h1>
 * Calls a method of another applet on the page and sends its result back to a result page.
 */
public class Js2JavaApplet extends Applet {

// *******************************************************
// *                  ATTRIBUTES                         *
// *******************************************************
    AppletContext context = null;
    Applet applet = null;
    Class appletClass = null;
    String methodname = null;
    Class[] types = null;
    Object[] args = null;
    URL document = null;


// ################################################################
// //////////// Implementation of the APPLET FUNCTIONS /////////////
// ################################################################
    /**
     * <h1> The parameter extender. To be able to transport / bind the Java characters to JavaScript. </h1>
     * Parameter values marked as escape-encoded are decoded before being returned.
     *
     * @param param  the name of the parameter
     *
     * @return  the parameter value.
     */
    public String getParameter(String param) {
        String res = super.getParameter(param);
        if (res != null) {
            // unEscape returns null for a malformed escape, so a parameter that is set may still
            // read as null.
            res = URLString.unEscape(res);
        }
        return res;
    }
// **************************************************
// *                  INIT                          *
// **************************************************

    /**
     * Calls the method given by the "method" parameter and sends its result.
     */
    public void init() {
        try {

            //  1. Initialisations
            //=========================

            String tmp;

            context = getAppletContext();
            //*****  Calling a method with the given applet
            String method = getParameter("method");

            // Without a "method" parameter the applet does nothing.
            if (method == null) {
                return;
            }

            //*****  Parsing method parameter (applet.method)
            //
            int index = method.indexOf(".");
            // Only the first dot splits, so "a.b.c" asks applet "a" for method "b.c".
            if (index <= -1) {
                throw new Exception("invalide calling: applet's name is missing");
            }
            String appletName = method.substring(0, index);
            methodname = method.substring(index + 1);

            // *****  Create the calling method
            //
            context = getAppletContext();
            // getApplet returns null for an unknown name; the getClass() below then throws, and
            // the error is shown in the status line.
            applet = context.getApplet(appletName);
            appletClass = applet.getClass();

            //**** Read the types and values of the parameters
            //

            tmp = getParameter("paramtypes");

            // Without "paramtypes", types and args stay null, and getMethod and invoke treat that
            // as a method with no parameters.
            if (tmp != null) {
                StringTokenizer st = new StringTokenizer(tmp, ",");

                // countTokens() counts only the tokens not yet consumed, so both calls must come
                // before the first nextToken() for the arrays to get equal lengths.
                types = new Class[st.countTokens()];
                args = new Object[st.countTokens()];

                String typeName;
                String argValue;
                for (int i = 0; i < args.length; i++) {
                    typeName = st.nextToken();

                    types[i] = createClass(typeName);
                    // Values come from "arg0", "arg1", and so on. A missing or unparsable value
                    // becomes null.
                    argValue = getParameter("arg" + new Integer(i).toString());
                    args[i] = createObject(argValue, types[i]);
                    // a primitive type name: the method is declared with the primitive type
                    if ((types[i] != null) && !types[i].getName().equals(typeName)) {
                        types[i] = (Class) types[i].getField("TYPE").get(null);
                    }

                }
            }

            // This must be set before command(), because loadURL resolves the result page against
            // it.
            document = getDocumentBase();
            
            command();
        } catch (Throwable e) {
            e.printStackTrace();
            showStatus("Error:" + e);
        }
    }
// ##################################################################


// **************************************************
// *           STATIC METHODS SECTION               *
// **************************************************

    /**
     * Make a Class representation based on the string
     *
     * @param type Represents a primitive or fully qualified type
     * @return the class (the wrapper class for primitives), or null if it cannot be loaded
     */
    public static Class createClass(String type) {
        // Any other name must be fully qualified. A class that cannot be loaded gives null.
        try {

            if (type.equals("int")) {
                type = "java.lang.Integer";
            } else if (type.equals("long")) {
                type = "java.lang.Long";
            } else if (type.equals("short")) {
                type = "java.lang.Short";
            } else if (type.equals("float")) {
                type = "java.lang.Float";
            } else if (type.equals("double")) {
                type = "java.lang.Double";
            } else if (type.equals("byte")) {
                type = "java.lang.Byte";
            } else if (type.equals("char")) {
                type = "java.lang.Character";
            } else if (type.equals("boolean")) {
                type = "java.lang.Boolean";
            }

            return Class.forName(type);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses str into an instance of type. Unsupported types and unparsable values give null.
     */
    public static Object createObject(String str, Class type) {
        if ((str == null) || (type == null)) {
            return null;
        }

        Object res = null;

        try {
            if (type.equals(String.class)) {
                res = str;
            } else if (type.equals(Boolean.class)) {
                // Any text other than "true", in any case, gives false.
                res = new Boolean(str.toLowerCase());
            } else if (type.equals(Integer.class)) {
                res = new Integer(str);
            } else if (type.equals(Byte.class)) {
                res = new Byte(str);
            } else if (type.equals(Long.class)) {
                res = new Long(str);
            } else if (type.equals(Short.class)) {
                res = new Short(str);
            } else if (type.equals(Float.class)) {
                res = new Float(str);
            } else if (type.equals(Double.class)) {
                res = new Double(str);
            } else if (type.equals(Character.class)) {
                // Only the first character is used; an empty string throws here and yields null.
                res = new Character(str.charAt(0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String encode(String str) {
        return URLString.convertForJavaScript(str);
    }


// // interface for javascript
//
// ************************************************************
// *                   Function call -> java                  *
// ************************************************************


    private void command() throws java.lang.Throwable {
        Object obj = appletClass.getMethod(methodname, types).invoke(applet, args);

        // A null result, including the result of a void method, sends nothing.
        if (obj != null) {
            sendResult(obj.toString());
        }
    }

    private void loadURL(String urlString) throws Exception {
        URL url = new URL(document, urlString);
        // The result page opens in the window or frame named "_respage".
        context.showDocument(url, "_respage");
    }

// ************************************************************
// *                   CASE 2 results to JavaScript           *
// *      sends the result to a page
// ************************************************************

    private boolean sendResult(String text) {
        try {
            String tmp;

            tmp = getParameter("maxlength");

            int maxlength;
            if (tmp != null) {
                // A non-numeric value throws and is reported like any other failure, and
                // sendResult returns false.
                maxlength = new Integer(tmp);
            } else {
                maxlength = 2048;
            }

            tmp = getParameter("respath");

            if (tmp == null) {
                tmp = "";
            }

            // For example, respath "pages/" gives "pages/_result.html?res=" followed by the text.
            String surl = tmp + "_result.html?res";


            //**** If GZIP is on

            tmp = getParameter("iscompressed");

            // The text is compressed only when "iscompressed" is "true", in any letter case.
            if ((tmp != null) && (tmp.toLowerCase().equals("true")) && (new Boolean(tmp.toLowerCase()).booleanValue())) {
                text = URLString.convertText2Base64Gzip(text);
            }

            // Escape first, then encode backslashes. In the other order, escape() would turn the
            // '%' of each "%5c" into "%25". escape() already writes '\n' as "%0a", so the second
            // step changes only backslashes.
            String str = URLString.escape(text);

            str = URLString.escapeBackslash(str);
            
            // The limit is checked on the escaped text alone, not on the whole URL. With the
            // default 2048 the text may be at most 2042 characters.
            if (str.length() >= maxlength - 5) {
                throw new Exception("Too long text:" + str.length() + "\t limit:" + (maxlength - 5));
            }
            loadURL(surl + "=" + str);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            showStatus("Error " + ex);
            return false;
        }
    }


}
