/*
 * Opens example/menu.html through the stub viewer, clicks at (50, 10), and expects the printed
 * showDocument line for example/index.html with target _top.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {
    @Test
    public void examplePageFollowsTheHomeButtonWithTheDefaultTarget() throws Exception {
        AppletViewer viewer = new AppletViewer();
        viewer.open(new File("example/menu.html"));
        String printed = MenuPage.printedBy(() -> MenuPage.edt(() -> {
            viewer.applet.mouseMove(null, 50, 10);
            viewer.applet.mouseDown(null, 50, 10);
            viewer.applet.mouseUp(null, 50, 10);
        }));
        // Built the same way the viewer builds documentBase, so the two URL strings match.
        String home = new File("example/index.html").getAbsoluteFile().toURI().toURL().toString();
        assertTrue(printed, printed.contains("showDocument " + home + " _top"));
    }
}
