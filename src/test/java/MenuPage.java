import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts ryHyperPlus the way stubs/AppletViewer does, on a page of the test's own, and records
 * what the applet hands to the page: documents shown, status lines and sounds played.
 */
class MenuPage extends AppletViewer {
    static final String COPYRIGHT = "HyperActiveMenu Plus (c) 1999 Brightlane Studio [www.brightlane.example]";
    /**
     * The applet adds to these lists on the AWT thread while the test thread reads them.
     */
    final List<String> shown = new CopyOnWriteArrayList<>();
    final List<String> played = new CopyOnWriteArrayList<>();
    volatile String status;
    ryHyperPlus menu;

    /** A page in dir with the Copyright parameter and the given name, value pairs. */
    MenuPage(File dir, String... pairs) throws Exception {
        documentBase = new File(dir, "page.html").toURI().toURL();
        params.put("copyright", COPYRIGHT);
        for(int i = 0; i < pairs.length; i += 2) params.put(pairs[i].toLowerCase(), pairs[i + 1]);
    }

    MenuPage start(int width, int height) throws Exception {
        host("ryHyperPlus", width, height);
        menu = (ryHyperPlus) applet;
        return this;
    }

    /**
     * Records only the file name and the target, e.g. "catalogue.html main".
     */
    public void showDocument(URL url, String target) { shown.add(url.getFile().replaceAll(".*/", "") + " " + target); }

    public void showStatus(String text) { status = text; }

    public AudioClip getAudioClip(URL url) {
        String name = url.getFile().replaceAll(".*/", "");
        return new AudioClip() {
            public void play() { played.add(name); }
            public void loop() {}
            public void stop() {}
        };
    }

    /** Runs r on the AWT thread, where the host delivers events and paints. */
    static void edt(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

    void move(int x, int y) throws Exception { edt(() -> menu.mouseMove(null, x, y)); }

    void click(int x, int y) throws Exception {
        edt(() -> { menu.mouseMove(null, x, y); menu.mouseDown(null, x, y); menu.mouseUp(null, x, y); });
    }

    BufferedImage paint() throws Exception {
        // The image has the applet's own size.
        BufferedImage image = new BufferedImage(menu.getWidth(), menu.getHeight(), BufferedImage.TYPE_INT_RGB);
        edt(() -> menu.paint(image.getGraphics()));
        return image;
    }

    /** Whether color stands anywhere in the rows y0 to y1 - 1 of image. */
    static boolean has(BufferedImage image, int color, int y0, int y1) {
        for(int y = y0; y < y1; y++)
            for(int x = 0; x < image.getWidth(); x++)
                if((image.getRGB(x, y) & 0xFFFFFF) == color) return true;
        return false;
    }

    /** Waits, with a deadline, until the applet's animation thread has ended. */
    void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // A null thread means no animation ever started. The check polls every 5 ms for up to 10
        // s.
        for(Thread t; (t = (Thread) field(menu, "thread")) != null && t.isAlive(); Thread.sleep(5))
            if(System.currentTimeMillis() > deadline) throw new AssertionError("the animation did not end");
        // This runs after whatever the animation queued on the AWT thread before it ended.
        edt(() -> {});
    }

    interface Action { void run() throws Exception; }

    /** What action prints on standard output. */
    static String printedBy(Action action) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        // Restoring in finally keeps System.out intact when the action throws.
        try { action.run(); } finally { System.setOut(console); }
        return out.toString();
    }

    /** The height of an entry row in Dialog,plain,12, the default EntryFont. */
    int row() {
        FontMetrics fm = menu.getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        // getHeight already holds the descent and the leading, so these two count twice.
        return fm.getHeight() + fm.getDescent() + fm.getLeading();
    }

    /** The middle of entry row i of a panel whose top is at panelTop. */
    int entryY(int panelTop, int i) { return panelTop + 2 + row() * i + row() / 2; }

    static Object field(Object o, String name) {
        try {
            // Only fields declared by the runtime class itself are found, not inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch(ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
