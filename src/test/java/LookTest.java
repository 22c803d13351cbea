/*
 * Paints a two-button menu with fixed colors, a tile and an arrow strip, and checks by pixel where
 * each color lands, then checks the label colors after a hover and a press. Setup writes the tile
 * and strip as PNGs into the temporary folder that MenuPage uses as the page's directory, so
 * BgImage and ButtonImages resolve there. Both tests share one started page, and each clears the
 * hover with a mouseExit outside the applet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A 100x100 menu of two buttons (y 0..21 and 21..42) over a tiled background. */
public class LookTest {
    /**
     * Every constant has a distinct RGB, so a pixel tells which setting painted it; SLICES holds
     * six grays, one for each 4-pixel-wide slice of the strip.
     */
    static final int BG = 0x0000FF, BUTTON = 0x00FF00, LABEL = 0x800000, FOCUS = 0xFF0000, PRESS = 0x00FFFF,
                     TILE = 0xFFFF00, SLICES[] = {0x111111, 0x222222, 0x333333, 0x444444, 0x555555, 0x666666};
    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();
    static MenuPage page;

    @BeforeClass
    public static void startMenu() throws Exception {
        // a 4x4 tile, opaque only at its top left corner, and a strip of six 4x4 slices
        BufferedImage tile = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // Only pixel (0,0) is opaque, so wherever the tile repeats from the origin, TILE can land
        // only where x and y are both multiples of 4.
        tile.setRGB(0, 0, 0xFF000000 | TILE);
        ImageIO.write(tile, "png", new File(dir.getRoot(), "tile.png"));
        // x / 4 gives slice i the columns 4i to 4i+3; for example, x = 13 takes SLICES[3].
        BufferedImage strip = new BufferedImage(24, 4, BufferedImage.TYPE_INT_RGB);
        for(int x = 0; x < 24; x++)
            for(int y = 0; y < 4; y++) strip.setRGB(x, y, SLICES[x / 4]);
        ImageIO.write(strip, "png", new File(dir.getRoot(), "arrows.png"));
        // Button 1 has no entries and button 2 has one, which is the difference the two arrow
        // assertions tell apart.
        page = new MenuPage(dir.getRoot(), "BgColor", "0000FF", "ButtonColor", "00FF00", "LabelColor", "800000",
            "LabelFocusColor", "FF0000", "LabelPressColor", "00FFFF", "BgImage", "tile.png", "ButtonImages", "arrows.png",
            "1-Label", "WWW", "2-Label", "MMM", "2-Entry1", "Item").start(100, 100);
    }

    /**
     * Masks off alpha so pixels compare with the 24-bit constants.
     */
    static int rgb(BufferedImage image, int x, int y) { return image.getRGB(x, y) & 0xFFFFFF; }

    @Test
    public void colorsBackgroundTilesAndArrowsStandWhereTheCodePutsThem() throws Exception {
        // x 200 lies outside the 100-wide applet, so this clears any hover left by the other test
        // on the shared page.
        MenuPage.edt(() -> page.menu.mouseExit(null, 200, 0));
        BufferedImage image = page.paint();
        // (1,61) is not on the 4-pixel grid and expects BG, while (96,96) and (48,60) are on it
        // and expect TILE.
        assertEquals(BG, rgb(image, 1, 61));
        assertEquals(TILE, rgb(image, 96, 96));
        assertEquals(TILE, rgb(image, 48, 60));
        assertEquals(BUTTON, rgb(image, 70, 3));
        // Scans rows 0 to 20, button 1's whole band, because the glyph pixels of the label are not
        // known.
        assertTrue(MenuPage.has(image, LABEL, 0, 21));
        // the right arrow of a button without entries is the fourth slice, with entries the first
        assertEquals(SLICES[3], rgb(image, 94, 10));
        assertEquals(SLICES[0], rgb(image, 94, 31));
    }

    @Test
    public void hoveredAndPressedLabelsTakeTheirColors() throws Exception {
        // (20, 10) lies in button 1's band, over its label.
        page.move(20, 10);
        BufferedImage hovered = page.paint();
        assertTrue(MenuPage.has(hovered, FOCUS, 0, 21));
        // The hover must replace LabelColor throughout the band, not just add FOCUS beside it.
        assertFalse(MenuPage.has(hovered, LABEL, 0, 21));
        // mouseDown without mouseUp, so the next paint still sees the label pressed.
        MenuPage.edt(() -> page.menu.mouseDown(null, 20, 10));
        assertTrue(MenuPage.has(page.paint(), PRESS, 0, 21));
        MenuPage.edt(() -> page.menu.mouseExit(null, 200, 0));
    }
}
