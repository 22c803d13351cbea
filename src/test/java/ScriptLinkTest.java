/*
 * Checks that javascript: links reach the JSObject stub's eval, whose "eval: " lines are captured
 * from standard output, and that a "$" link and an unregistered copy on an http page run no script
 * and show no document.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptLinkTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** Clicks each button in turn and returns what reached the page's script window. */
    static String clickAll(MenuPage page, int buttons) throws Exception {
        // Button i's middle is at y = 21i + 10: 10, 31, 52.
        String printed = MenuPage.printedBy(() -> { for(int i = 0; i < buttons; i++) page.click(50, 21 * i + 10); });
        // Multiline mode drops every line that doesn't start with "eval: ", along with its line
        // break, so status and other prints vanish.
        return printed.replaceAll("(?m)^(?!eval: ).*\\R?", "");
    }

    @Test
    public void javascriptLinkOnALocalPageRunsInTheWindowAndDollarLinksNothing() throws Exception {
        MenuPage page = new MenuPage(dir.getRoot(), "1-Label", "Hello", "1-URL", "javascript:alert('hi')",
            "2-Label", "None", "2-URL", "$").start(120, 100);
        // Only Hello's script arrives, without "javascript:", and the "$" button prints nothing.
        assertEquals("eval: alert('hi')" + System.lineSeparator(), clickAll(page, 2));
        assertTrue(page.shown.isEmpty());
    }

    @Test
    public void unregisteredCopyOnAServerRunsNoScript() throws Exception {
        MenuPage page = new MenuPage(dir.getRoot(), "1-Label", "Hello", "1-URL", "javascript:alert('hi')");
        // Set before start, so init sees an http document base instead of the local file.
        page.documentBase = new URL("http://localhost/menu.html");
        page.start(120, 100);
        assertEquals("", clickAll(page, 1));
    }
}
