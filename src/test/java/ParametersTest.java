import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametersTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    MenuPage start(String... pairs) throws Exception {
        return new MenuPage(dir.getRoot(), pairs).start(120, 100);
    }

    @Test
    public void buttonsAndEntriesAreCountedUntilTheFirstGap() throws Exception {
        // 3-Label and 2-Entry3 are missing, so D and z fall after a gap and are dropped.
        ryHyperPlus menu = start("1-Label", "A", "2-Label", "B", "4-Label", "D",
            "2-Entry1", "x", "2-Entry2", "y", "2-Entry4", "z").menu;
        assertArrayEquals(new String[] {"A", "B"}, (String[]) MenuPage.field(menu, "buttonLabels"));
        // One count for each counted button: A has 0 entries and B has 2.
        assertArrayEquals(new int[] {0, 2}, (int[]) MenuPage.field(menu, "entryCounts"));
    }

    @Test
    public void aMissingOrWrongCopyrightStopsInit() throws Exception {
        for(String copyright : new String[] {null, "HyperActiveMenu Plus"}) {
            try {
                start("Copyright", copyright);
                fail("init accepted the Copyright " + copyright);
            } catch(SecurityException e) {}
        }
    }

    @Test
    public void anUnregisteredCopySaysSo() throws Exception {
        MenuPage page = start("1-Label", "A");
        // With no registration set, mouseEnter's status line and getAppletInfo are both expected
        // to say UNREGISTERED.
        MenuPage.edt(() -> page.menu.mouseEnter(null, 5, 5));
        assertTrue(page.status, page.status.startsWith("UNREGISTERED"));
        assertTrue(page.menu.getAppletInfo().contains("UNREGISTERED"));
    }

    @Test
    public void fontsNeedThreePartsAndFallBackToPlain() throws Exception {
        try {
            // Only name and style are given, so init is expected to throw NoSuchElementException.
            start("LabelFont", "Dialog,bold");
            fail("a font without a size was accepted");
        } catch(NoSuchElementException e) {}
        // An unknown style word falls back to Font.PLAIN, while the size 14 still applies.
        Font font = (Font) MenuPage.field(start("EntryFont", "Serif,fancy,14").menu, "entryFont");
        assertEquals(Font.PLAIN, font.getStyle());
        assertEquals(14, font.getSize());
    }

    @Test
    public void submenuOffsetBelowTenIsRaisedToTen() throws Exception {
        // 3 is below the floor and is raised to 10.
        assertEquals(10, MenuPage.field(start("SubmenuOffset", "3").menu, "submenuOffset"));
    }

    @Test
    public void separatorsNeverOwnAChildSubmenu() throws Exception {
        // Entry 1 is the separator "-" even though 1-1-Entry1 is declared, so only entry 2 (B with
        // y) owns a child: [false, true].
        ryHyperPlus menu = start("1-Label", "A", "1-Entry1", "-", "1-1-Entry1", "x", "1-Entry2", "B", "1-2-Entry1", "y").menu;
        assertArrayEquals(new boolean[] {false, true}, ((boolean[][]) MenuPage.field(menu, "entrySubmenu"))[0]);
    }
}
