/*
 * Stand-in for the browser that hosted the applet: no browser here runs applets. It reads the
 * page's first <applet> tag and its <param> tags, creates the applet in a Frame, calls init()
 * and start(), and prints what the page would have done with showDocument and showStatus.
 *
 *   java --limit-modules java.se -cp target/ryHyperPlus.jar AppletViewer example/menu.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(</applet>|$)",
                                                          Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    final Frame frame = new Frame();
    final Map<String, String> params = new HashMap<>();    // names in lower case
    URL documentBase;
    Applet applet;

    public static void main(String[] args) throws Exception {
        AppletViewer viewer = new AppletViewer();
        viewer.open(new File(args[0]));
        viewer.frame.setVisible(true);
    }

    /** Reads the page and hosts the applet of its first <applet> tag, not yet shown. */
    void open(File page) throws Exception {
        Matcher tag = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        if(!tag.find()) throw new IOException("no <applet> tag in " + page);
        Map<String, String> attributes = attributes(tag.group(1));
        Matcher param = PARAM.matcher(tag.group(2));
        while(param.find()) {
            Map<String, String> pair = attributes(param.group(1));
            if(pair.containsKey("name")) params.put(pair.get("name").toLowerCase(), pair.get("value"));
        }
        documentBase = page.getAbsoluteFile().toURI().toURL();
        frame.setTitle(page.getName());
        host(attributes.get("code").replaceFirst("\\.class$", ""),
             Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while(m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    /** Creates the applet with this stub, gives it a peer in the frame, then calls init() and start(). */
    void host(String code, int width, int height) throws Exception {
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(width, height));
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
    }

    // AppletStub

    public boolean isActive() { return true; }

    public URL getDocumentBase() { return documentBase; }

    /**
     * Always the document's folder: this stub never reads a codebase attribute, whereas a browser
     * resolves it against the page.
     */
    public URL getCodeBase() {
        try { return new URL(documentBase, "."); } catch(IOException e) { return documentBase; }
    }

    public String getParameter(String name) { return params.get(name.toLowerCase()); }

    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) {}

    // AppletContext

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    /**
     * Returns the one applet whatever name is asked, where AppletContext.getApplet gives null for
     * a name not on the page.
     */
    public Applet getApplet(String name) { return applet; }

    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }

    public void showStatus(String status) { System.out.println("status: " + status); }

    /**
     * The stream is discarded and getStream always returns null, unlike AppletContext, which keeps
     * streams by key for the page's applets.
     */
    public void setStream(String key, InputStream stream) {}

    public InputStream getStream(String key) { return null; }

    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
