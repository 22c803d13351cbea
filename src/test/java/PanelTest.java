/*
 * Drives the Products panel of a three-button menu through clicks, hovers and drags, and checks
 * what the page records: the documents shown with their targets, the sounds played, the child
 * labels and the selection colors. All cases but the selected-button case share one page started
 * in @BeforeClass. closePanel returns that page to the closed state after each case. openProducts
 * opens the panel and waits, through settle, for the animation thread to end, because entryY
 * assumes the entries sit at their final rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Button 2 (y 21..42) owns a panel at y 42 of two entries: Catalogue and Downloads, whose child
 * submenu holds Windows and Linux. Button 3 sits at y 42 when the panel is closed.
 */
public class PanelTest {
    /**
     * A class rule, so the folder outlives every case that uses the shared page.
     */
    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();
    static MenuPage page;

    @BeforeClass
    public static void startMenu() throws Exception {
        // 2-2-Entry3 is missing, so Gap comes after a gap and is expected to be dropped, as the
        // submenuLabels assertion below shows; only Catalogue, Linux and About name their own
        // targets.
        page = new MenuPage(dir.getRoot(), "DefaultTarget", "body", "ScrollAmount", "200", "ScrollDelay", "1",
            "SoundButtonDown", "bd.au", "SoundButtonUp", "bu.au", "SoundEntryDown", "ed.au", "SoundEntryUp", "eu.au",
            "1-Label", "Home", "1-URL", "home.html",
            "2-Label", "Products",
            "2-Entry1", "Catalogue", "2-URL1", "catalogue.html", "2-Target1", "main",
            "2-Entry2", "Downloads", "2-2-Entry1", "Windows", "2-2-URL1", "windows.html",
            "2-2-Entry2", "Linux", "2-2-URL2", "linux.html", "2-2-Target2", "dl", "2-2-Entry4", "Gap",
            "3-Label", "About", "3-URL", "about.html", "3-Target", "info").start(120, 200);
    }

    /** Leaves the panel closed and the records empty for the next case. */
    @After
    public void closePanel() throws Exception {
        // x 200 is outside the 120-wide applet, so this drops any hover before the panel check.
        MenuPage.edt(() -> page.menu.mouseExit(null, 200, 0));
        // A value of 1 means Products, the second button counted from 0, so a click at y 30
        // toggles it shut and settle waits for it to close.
        if((Integer) MenuPage.field(page.menu, "openButton") == 1) {
            page.click(50, 30);
            page.settle();
        }
        // Cleared after the closing click, so its sounds and documents don't leak into the next
        // case.
        page.shown.clear();
        page.played.clear();
    }

    /**
     * The click's own button sounds are cleared here, so later assertions see only what the
     * entries do.
     */
    static void openProducts() throws Exception {
        page.click(50, 30);
        page.settle();
        page.shown.clear();
        page.played.clear();
    }

    @Test
    public void clickingAButtonOpensItsPanelAndClickingItAgainClosesIt() throws Exception {
        openProducts();
        // The middle of Catalogue, the first row: 42 + 2 + row / 2.
        page.click(20, page.entryY(42, 0));
        assertEquals(Arrays.asList("catalogue.html main"), page.shown);
        // Closing Products lets About slide back up to y 42..63, so the click at (50, 50) hits
        // About.
        page.click(50, 30);
        page.settle();
        page.click(50, 50);
        assertEquals(Arrays.asList("catalogue.html main", "about.html info"), page.shown);
    }

    @Test
    public void linksFollowTheirTargetOrTheDefaultAndAParentEntryFollowsNothing() throws Exception {
        // Home has no 1-Target, so it goes to DefaultTarget body.
        page.click(50, 10);
        assertEquals(Arrays.asList("home.html body"), page.shown);
        openProducts();
        // Downloads owns a child and has no URL, so the click must show nothing.
        page.click(20, page.entryY(42, 1));
        assertTrue(page.shown.isEmpty());
    }

    @Test
    public void hoveringAParentEntryGrowsItsChildOnPaintAndAChildItemFollowsItsUrl() throws Exception {
        openProducts();
        // As this case's name says, the child grows on paint, so paint comes before settle waits
        // for the growth to end.
        page.move(20, page.entryY(42, 1));
        page.paint();
        page.settle();
        // the child hangs below its entry, the panel's second row
        int childTop = 42 + 2 + 2 * page.row();
        // Linux is clicked before Windows, so the order in shown proves each row keeps its own URL
        // and target: Linux goes to dl, and Windows, which has no target, goes to body; if row()
        // were 15, childTop would be 74 and Linux's middle would be 74 + 2 + 15 + 7 = 98.
        page.click(30, page.entryY(childTop, 1));
        page.click(30, page.entryY(childTop, 0));
        assertEquals(Arrays.asList("linux.html dl", "windows.html body"), page.shown);
        assertArrayEquals(new String[] {"Windows", "Linux"}, (String[]) MenuPage.field(page.menu, "submenuLabels"));
    }

    @Test
    public void buttonsAndEntriesPlayTheirSounds() throws Exception {
        // Expects the down sound then the up sound, in the order the click presses and releases.
        page.click(50, 10);
        assertEquals(Arrays.asList("bd.au", "bu.au"), page.played);
        openProducts();
        // Entries play their own down and up pair.
        page.click(20, page.entryY(42, 0));
        assertEquals(Arrays.asList("ed.au", "eu.au"), page.played);
    }

    @Test
    public void theSelectedButtonOpensAfterTheFirstPaintWithItsEntrySelectedUnlessThatOwnsAChild() throws Exception {
        // Entry 1 is Catalogue, a plain link, and entry 2 is Downloads, which owns a child.
        for(int entry = 1; entry <= 2; entry++) {
            // A fresh page for each pass; Products is button 1 here, so its panel starts at y 21
            // and its rows at 23 (21 + 2).
            MenuPage selected = new MenuPage(dir.getRoot(), "ScrollAmount", "200", "EntryColor", "000000",
                "EntrySelColor", "FF00FF", "SelectedButton", "1", "SelectedEntry", "" + entry, "1-Label", "Products",
                "1-Entry1", "Catalogue", "1-Entry2", "Downloads", "1-2-Entry1", "Windows").start(120, 200);
            // The first paint starts the opening, settle waits for it to finish, and only the
            // second paint is inspected.
            selected.paint();
            selected.settle();
            BufferedImage image = selected.paint();
            int row = selected.row();
            // EntrySelColor shows in Catalogue's row only in the pass where entry is 1.
            assertEquals(entry == 1, MenuPage.has(image, 0xFF00FF, 23, 23 + row));
            // Downloads keeps EntryColor in both passes, so selecting entry 2, which owns a child,
            // highlights nothing.
            assertTrue(MenuPage.has(image, 0x000000, 23 + row, 23 + 2 * row));
            // No highlight anywhere below the first row, which covers the entry 2 pass.
            assertFalse(MenuPage.has(image, 0xFF00FF, 23 + row, 200));
        }
    }

    @Test
    public void draggingOffAPressedEntryCancelsItsLink() throws Exception {
        openProducts();
        int catalogue = page.entryY(42, 0), downloads = page.entryY(42, 1);
        // One invokeAndWait, so no other event or paint falls between the steps of the press, the
        // drag off and back, and the release over Downloads.
        MenuPage.edt(() -> {
            page.menu.mouseMove(null, 20, catalogue);
            page.menu.mouseDown(null, 20, catalogue);
            page.menu.mouseDrag(null, 20, downloads);
            page.menu.mouseDrag(null, 20, catalogue);
            page.menu.mouseUp(null, 20, downloads);
        });
        // The press on Catalogue was dragged away, so the release over Downloads must follow no
        // link.
        assertTrue(page.shown.isEmpty());
    }
}
