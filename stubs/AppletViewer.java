/*
 * STAND-IN for a browser's Java plug-in (the applet container) and the JDK's old appletviewer,
 * both gone: no host that lets one applet reach another of the same page can be had here.
 * It reads an HTML page, creates its applets from the classpath and runs them with one shared
 * AppletContext. It draws nothing: what a browser would show is printed.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * <h1> A stand-in applet viewer: runs the applets of an HTML page.</h1>
 */
public class AppletViewer implements AppletContext {

    private final List<Applet> applets = new ArrayList<Applet>();
    private final Map<String, Applet> named = new HashMap<String, Applet>();

    /**
     * Runs the applets of a page.
     *
     * @param args the page: a path or a URL
     */
    public static void main(String[] args) throws Exception {
        new AppletViewer().run(new URL(new File(".").toURI().toURL(), args[0]));
    }

    /**
     * Creates the applets of the page and registers them under their names, then calls
     * init() and start() on each in page order.
     *
     * @param page the URL of the HTML page
     */
    public void run(final URL page) throws Exception {
        final List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
        InputStream in = page.openStream();
        try {
            new ParserDelegator().parse(new InputStreamReader(in, "UTF-8"), new HTMLEditorKit.ParserCallback() {
                public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                    if (tag == HTML.Tag.APPLET) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("code", (String) attributes.getAttribute(HTML.Attribute.CODE));
                        params.put("name", (String) attributes.getAttribute(HTML.Attribute.NAME));
                        tags.add(params);
                    }
                }

                public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                    if (tag == HTML.Tag.PARAM && !tags.isEmpty()) {
                        tags.get(tags.size() - 1).put(((String) attributes.getAttribute(HTML.Attribute.NAME)).toLowerCase(),
                                (String) attributes.getAttribute(HTML.Attribute.VALUE));
                    }
                }
            }, true);
        } finally {
            in.close();
        }
        final URL codeBase = new URL(page, ".");
        for (final Map<String, String> params : tags) {
            Applet applet = (Applet) Class.forName(params.get("code").replaceAll("\\.class$", "")).newInstance();
            applet.setStub(new AppletStub() {
                public boolean isActive() {
                    // Always true here, even during init(); in a browser an applet becomes active
                    // only just before start().
                    return true;
                }

                public URL getDocumentBase() {
                    return page;
                }

                public URL getCodeBase() {
                    return codeBase;
                }

                public String getParameter(String name) {
                    return params.get(name.toLowerCase());
                }

                public AppletContext getAppletContext() {
                    return AppletViewer.this;
                }

                public void appletResize(int width, int height) {
                }
            });
            applets.add(applet);
            named.put(params.get("name"), applet);
        }
        for (Applet applet : applets) {
            applet.init();
            applet.start();
        }
    }

    /** Finds an applet of the page by its name. */
    public Applet getApplet(String name) {
        return named.get(name);
    }

    /** Lists the applets of the page. */
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(applets);
    }

    /** Prints the target frame and the URL, where a browser would load the document. */
    public void showDocument(URL url, String target) {
        System.out.println(target + " " + url);
    }

    /** Prints the status message. */
    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    // The rest of AppletContext: nothing on the pages uses it.

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        // Null in this stub; a real AppletContext returns an Image object at once, whether or not
        // the image exists.
        return null;
    }

    /**
     * Does nothing here; a browser loads the URL in place of the page.
     */
    public void showDocument(URL url) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
