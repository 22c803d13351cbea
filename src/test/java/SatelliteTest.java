/*
 * Checks that a menu named "menu" with Satellites on writes where the pointer is into ryRadar's
 * static currentName and writes "-^-" on exit, and that it writes nothing when its registered
 * field is false. registered is forced by reflection after start. Because currentName is static
 * and outlives each case, the unregistered case resets it first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SatelliteTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    MenuPage page(boolean registered) throws Exception {
        MenuPage page = new MenuPage(dir.getRoot(), "Name", "menu", "Satellites", "yes", "ScrollAmount", "200",
            "1-Label", "Home", "2-Label", "Products", "2-Entry1", "Catalogue", "2-Entry2", "Prices").start(120, 200);
        // Set after init has run, so it overrides whatever init chose.
        MenuPage.setField(page.menu, "registered", registered);
        return page;
    }

    @Test
    public void registeredMenuBroadcastsThePointer() throws Exception {
        MenuPage page = page(true);
        page.move(50, 30);
        // (50, 30) is in the second button, and the name counts buttons from 1.
        assertEquals("menu2", ryRadar.currentName);
        page.click(50, 30);
        page.settle();
        page.move(20, page.entryY(42, 0));
        // The panel is open, so the pointer is over entry 1 of button 2.
        assertEquals("menu2-1", ryRadar.currentName);
        MenuPage.edt(() -> page.menu.mouseExit(null, 200, 50));
        // x 200 is outside the 120-wide applet.
        assertEquals("-^-", ryRadar.currentName);
    }

    @Test
    public void unregisteredMenuTransmitsNothing() throws Exception {
        MenuPage page = page(false);
        // Resets the shared static so a value left by another case can't decide this check.
        ryRadar.transmitName("-^-");
        page.move(50, 30);
        page.click(50, 30);
        page.settle();
        page.move(20, page.entryY(42, 0));
        assertEquals("-^-", ryRadar.currentName);
    }
}
