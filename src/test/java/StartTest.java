import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class StartTest {
    @Test
    public void examplePageFollowsTheHomeButtonWithTheDefaultTarget() throws Exception {
        AppletViewer viewer = new AppletViewer();
        viewer.open(new File("example/menu.html"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            MenuPage.edt(() -> {
                viewer.applet.mouseMove(null, 50, 10);
                viewer.applet.mouseDown(null, 50, 10);
                viewer.applet.mouseUp(null, 50, 10);
            });
        } finally {
            System.setOut(console);
        }
        String home = new File("example/index.html").getAbsoluteFile().toURI().toURL().toString();
        assertTrue(out.toString(), out.toString().contains("showDocument " + home + " _top"));
    }
}
