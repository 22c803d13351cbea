/*
 * Draws a vertical menu of buttons in an applet. Clicking a button that has entries slides a panel
 * of those entries open beneath it and pushes the lower buttons down. Hovering an entry that has
 * child entries grows a small child panel just below that entry. All settings come from applet
 * parameters: init reads the colors and registration state, and start builds the button
 * rectangles, the per-button entry tables, the images and sounds, and queues an initial selection
 * that the first paint applies. Mouse handlers change the shared hover, press, selected and open
 * indices and request repaints, and paint draws everything into an off-screen image before copying
 * it out. Movement runs on a background thread through run; startAnimation always stops the
 * running thread before starting another.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class ryHyperPlus extends Applet implements Runnable {
    /**
     * Drawing surface of offImage; paint builds each whole frame here and then copies it to the
     * screen in one drawImage call.
     */
    private Graphics offGraphics;       // for double buffering
    /**
     * Graphics of the entry panel image that drawSubmenuImage creates; paint redraws the panel
     * through it on every frame while no animation is running.
     */
    private Graphics submenuGraphics;       // ditto
    private Image offImage;      // for double buffering
    private Image submenuImage;
    private int width, height;
    private String defaultTarget;
    private Thread thread;
    private Color bgColor, buttonColor, menuColor;                    // applet color parameters
    private Color labelColor, labelFocusColor, labelPressColor,       // button label color parameters
                    labelSelColor;
    private Color entryColor, entryFocusColor, entryPressColor,       // "" "" entry label
                    entrySelColor;
    private Color buttonMidColor, menuMidColor;
    private Font labelFont, entryFont, labelBoldFont, entryBoldFont;  // label fonts
    private FontMetrics labelMetrics, entryMetrics;                   // label font metric data
    private boolean labelFocusBold, labelSelBold, labelSelReact;      // button label settings
    private int buttonHeight, scrollAmount, scrollDelay, labelAlign, entryAlign;  // misc settings
    private boolean entryFocusBold, entrySelBold;                     // entry label settings
    private Image bgImage;
    private AudioClip soundButtonDown, soundButtonUp;
    private AudioClip soundEntryDown, soundEntryUp;
    private boolean menu3D;
    private int button3D;
    /**
     * buttonRects are moved by run while the panel opens and closes, so their y values are live
     * positions, not fixed slots. entryRects is one shared array of maxEntries rows that every
     * button reuses, because only one entry panel is open at a time.
     */
    private Rectangle buttonRects[], entryRects[];
    private String buttonLabels[], buttonUrls[], buttonTargets[];
    /**
     * Indexed [button][entry] and padded to the largest entry count, so slots past a button's own
     * count hold null texts and URLs.
     */
    private String entryTexts[][], entryUrls[][], entryTargets[][];
    /**
     * True where an entry has its own child entries; such an entry opens a child panel instead of
     * following a link.
     */
    private boolean entrySubmenu[][];
    /**
     * submenuHeights holds the pixel height of each button's entry panel, and 0 marks a button
     * that has no entries and acts as a plain link.
     */
    private int entryCounts[], submenuHeights[];
    private boolean buttonHovered = false, buttonPressed = false;
    /**
     * Each index uses -1 for "none". hoverButton tracks the pointer, while selectedButton and
     * selectedEntry keep the last clicked items so they can be drawn in the selection color.
     */
    private int hoverButton = -1, selectedButton = -1, selectedEntry = -1;
    /**
     * Button whose entry panel is open or being opened; run and paint use it to pick which entry
     * texts to lay out and draw.
     */
    private int openButton = -1;
    private boolean submenuVisible = false;
    /**
     * slideOffset is the panel's x offset, which runs from -width (hidden) to 0 (shown).
     * submenuTop and submenuBottom bound the open panel vertically. lastX and lastY keep the click
     * point so run can check afterwards whether the pointer is still over the button.
     */
    private int slideOffset, submenuTop, submenuBottom, lastX, lastY;
    /**
     * Set while run moves things; mouseMove ignores entries during this time because their
     * rectangles and the panel position are still changing.
     */
    private boolean animating = false;
    private int hoverEntry = -1;
    private boolean handCursorAllowed, useHandCursor;
    private boolean entryPressed = false;
    private Image arrowImage, arrowHoverImage, arrowOpenImage, plainImage, plainHoverImage,
                    plainOpenImage;
    String radarName;
    private boolean satellites = false;
    /**
     * A selection taken from parameters in start; it is held here until the end of the first paint
     * pass and then applied through selectButton.
     */
    private int pendingButton, pendingEntry;
    private boolean pendingSelect = false;
	/**
	 * When true, each animation step repaints the whole applet instead of only the panel strip;
	 * start sets it for every vendor except the first one it checks.
	 */
	private boolean fullRepaint;
    /**
     * Set for 1.0.x runtimes of the first vendor checked, so that startAnimation also calls run
     * directly on the calling thread.
     */
    private boolean runSynchronously;
    /**
     * Rebuilt by buildSubmenu each time it runs; holds the labels and panel-local row rectangles
     * of the hovered entry's child panel.
     */
    private String submenuLabels[];
    /**
     * submenuBounds is the child panel's area in applet coordinates. The value (-1,-1,-1,-1) means
     * there is no child panel, and inside() then matches no point.
     */
    private Rectangle submenuRects[], submenuBounds;
    private int submenuHover = -1;
    private boolean submenuPressed = false;
    /**
     * Current drawn size and x of the growing child panel. While width and height are both zero,
     * paint starts a new grow animation.
     */
    private int slideWidth, slideHeight, slideX;
    private boolean slideRequested = false;
	/**
	 * Horizontal distance between the hovered entry's edge and its child panel; start never lets
	 * it go below 10.
	 */
	private int submenuOffset;
    private boolean submenuLowered;
    private boolean submenuButtonized = true, useDimmer;
    private boolean registered = false, unregisteredSplash = false;

    private void checkCopyright() {
        if(getParameter("Copyright") == null ||
            (!getParameter("Copyright").equals("HyperActiveMenu Plus © 1999 Brightlane Studio [www.brightlane.example]") &&
             !getParameter("Copyright").equals("HyperActiveMenu Plus (c) 1999 Brightlane Studio [www.brightlane.example]") )) {

            throw new SecurityException(" Copyright parameter missing or incorrect ");
        }
    }

    /**
     * Sets registered. A local file document base whose path contains the docs folder counts as
     * registered at once. Otherwise the Base parameter must exist, the document base must contain
     * it (or be a local file), and the Key parameter must then pass validateKey for the normalized
     * base text.
     */
    private void checkRegistration() {
        String baseUrl = getDocumentBase().toString().toLowerCase(), validBase = "";
        boolean okBase = false;

		if(baseUrl.startsWith("file:") && baseUrl.indexOf("hyperplus/docs/") >= 0) {
			registered = true;
			return;
		}

        String baseParam = getParameter("Base");
        if(baseParam == null) {
            registered = false;
            return;
        }

        if(baseParam.indexOf("|") >= 0) {
            /*
             *      accept any of several bases, separated by "|"
             */
            StringTokenizer st = new StringTokenizer(baseParam, "|");
            String baseArray[] = new String[st.countTokens()];
            for(int i=0; i < baseArray.length; i++) {
                String curBase = st.nextToken();
                if(!curBase.startsWith("http")) {
                    baseArray[i] = "http://" + curBase;
                }
                else
                    baseArray[i] = curBase;
                validBase += baseArray[i];
				if(baseUrl.indexOf(curBase) >= 0 || baseUrl.startsWith("file:")) okBase = true;
            }
        }
        else {
            // A single base is normalized the same way. The containment test still uses the raw
            // parameter, so "site.com" matches any document base that contains that text.
            if(!baseParam.startsWith("http"))
                validBase = "http://" + baseParam;
            else
                validBase = baseParam;
			if(baseUrl.indexOf(baseParam) >= 0 || baseUrl.startsWith("file:")) okBase = true;
        }

        if(!okBase) {
            registered = false;
        }
        else {
            try {
                // validateKey is only consulted once the location matched. Its
                // NoSuchElementException for a key with too few parts is turned into an
                // unregistered result here.
                registered = validateKey(validBase);
            }
            catch(NoSuchElementException e) {
                registered = false;
            }
        }
    }

    /**
     * Splits Key on "-" and compares its first four parts, as decimal strings, with values
     * computed from checkUrl: one from its length and three from how often 'e', 'w' and 's' occur
     * in it. Parts after the fourth are ignored. Fewer than four parts makes nextToken throw,
     * which the caller catches.
     */
    private boolean validateKey(String checkUrl) throws NoSuchElementException {
        String theKey = getParameter("Key");
        if(theKey == null) return false;
        StringTokenizer stk = new StringTokenizer(theKey, "-");
        String nsumStr = stk.nextToken();
        String nsumStrE = stk.nextToken();
        String nsumStrW = stk.nextToken();
        String nsumStrS = stk.nextToken();

        if(!nsumStr.equals(Integer.toString(((8829*checkUrl.length()+15)-10355)*16)))
            return false;
        if(!nsumStrE.equals(Integer.toString(countChar(checkUrl, 'e')*799)))
            return false;
        if(!nsumStrW.equals(Integer.toString(countChar(checkUrl, 'w')*718)))
            return false;
        if(!nsumStrS.equals(Integer.toString(countChar(checkUrl, 's')*503)))
            return false;
        return true;
    }

    /**
     * Counts exact, case-sensitive matches of ch in str by scanning each character once.
     */
    private int countChar(String str, char ch) {
        int count = 0, sum = 120;
        for(int i=0; i<str.length(); i++) {
            if(str.charAt(i) == ch) count++;
        }
        return count;
    }

    /**
     * Reads a color parameter written as hexadecimal RGB, so "FF0000" parses to 16711680, which is
     * red. A value that is not hex lets NumberFormatException escape to the caller. When the
     * parameter is absent, the default's packed RGB is returned.
     */
    private int colorParam(String paramName, Color defaultColor) {
        String paramString = getParameter(paramName);
        if(paramString != null)
            return Integer.valueOf(paramString, 16).intValue();
        return defaultColor.getRGB();
    }

    /**
     * Returns the parameter, or defaultVal when it is absent; callers pass null as the default for
     * optional URLs.
     */
    private String stringParam(String paramName, String defaultVal) {
        String paramString = getParameter(paramName);
        if(paramString == null)
            paramString = defaultVal;
        return paramString;
    }

    /**
     * The two texts differ only in the unregistered prefix; init prints this to the console.
     */
    public String getAppletInfo() {
        if(!registered) return("\n\nUNREGISTERED HyperActiveMenu Plus v1.01 by Sam Parker\n" +
                    "Copyright © 1999 Brightlane Studio [www.brightlane.example]\n\n");
            else
                return("\n\nHyperActiveMenu Plus v1.01 by Sam Parker\n" +
                    "Copyright © 1999 Brightlane Studio [www.brightlane.example]\n\n");
    }

    /**
     * Averages each channel separately with integer division, so (192,192,192) and (96,96,96) give
     * (144,144,144). init uses this for the dimmed label colors.
     */
    private Color averageColor(Color a, Color b) {
        return new Color((a.getRed()+b.getRed())/2,
                        (a.getGreen()+b.getGreen())/2,
                        (a.getBlue()+b.getBlue())/2);
    }

    public void init() {
        checkRegistration();            // check for validity of location/key combination
        checkCopyright();               // check for (c) notice
		System.out.println(getAppletInfo());
        // paint shows the splash notice once, then clears this flag.
        if(!registered) unregisteredSplash = true;

        width = size().width; height = size().height;
        offImage = createImage(width, height);
        offGraphics = offImage.getGraphics();

        // set applet colors

        bgColor = new Color(colorParam("BgColor", new Color( 0, 0, 0)));
        buttonColor = new Color(colorParam("ButtonColor", new Color(192, 192, 192)));
        // MenuColor defaults to the resolved button color, so only ButtonColor needs setting for
        // both to match.
        menuColor = new Color(colorParam("MenuColor", buttonColor));
        labelColor = new Color(colorParam("LabelColor", new Color(96, 96, 96)));
        labelFocusColor = new Color(colorParam("LabelFocusColor", new Color(192, 0, 0)));
        // The default press color is derived from whatever focus color was resolved, including a
        // custom one.
        labelPressColor = new Color(colorParam("LabelPressColor", labelFocusColor.darker()));
        labelSelColor = new Color(colorParam("LabelSelColor", new Color(192, 0, 192)));
        entryColor = new Color(colorParam("EntryColor", new Color(96, 96, 96)));
        entryFocusColor = new Color(colorParam("EntryFocusColor", new Color(192, 0, 0)));
        entryPressColor = new Color(colorParam("EntryPressColor", entryFocusColor.darker()));
        entrySelColor = new Color(colorParam("EntrySelColor", new Color(192, 0, 192)));

        // Mid colors lie halfway between background and text. paint uses them to dim labels while
        // a child panel is shown.
        buttonMidColor = averageColor(buttonColor, labelColor);
        menuMidColor = averageColor(menuColor, entryColor);

        setBackground(bgColor);
    }

    /**
     * Reads the rest of the configuration and builds all layout data. It must run before the first
     * paint, because paint reads the arrays created here.
     */
    public void start() {
        defaultTarget = stringParam("DefaultTarget", "_top");

        // set applet label font for buttons (name,style,size)

        String fontString = stringParam("LabelFont", "Dialog,plain,12");
        // The font parameter has the form "name,style,size". For example "Serif,bolditalic,14"
        // gives Serif with BOLD|ITALIC at size 14. A style word that is not recognized stays
        // plain. A missing part makes nextToken throw, and a size that is not a number makes
        // parseInt throw.
        StringTokenizer st = new StringTokenizer(fontString, ",");
        String fontName = st.nextToken(),
            fontStyle = st.nextToken();

        int style = Font.PLAIN;

        if(fontStyle.equalsIgnoreCase("plain")) style = Font.PLAIN;
        if(fontStyle.equalsIgnoreCase("bold")) style = Font.BOLD;
        if(fontStyle.equalsIgnoreCase("italic")) style = Font.ITALIC;
        if(fontStyle.equalsIgnoreCase("bolditalic")) style = Font.BOLD | Font.ITALIC;

        int size = Integer.parseInt(st.nextToken());

        labelFont = new Font(fontName, style, size);
        labelMetrics = getFontMetrics(labelFont);
        // The bold variant is always plain BOLD at the same size, whatever style was requested;
        // paint switches to it for focused or selected labels.
        labelBoldFont = new Font(fontName, Font.BOLD, size);

        // set label font for menu entries
        fontString = stringParam("EntryFont", "Dialog,plain,12");
        st = new StringTokenizer(fontString, ",");
        fontName = st.nextToken();
        fontStyle = st.nextToken();
        style = Font.PLAIN;
        if(fontStyle.equalsIgnoreCase("plain")) style = Font.PLAIN;
        if(fontStyle.equalsIgnoreCase("bold")) style = Font.BOLD;
        if(fontStyle.equalsIgnoreCase("italic")) style = Font.ITALIC;
        if(fontStyle.equalsIgnoreCase("bolditalic")) style = Font.BOLD | Font.ITALIC;
        size = Integer.parseInt(st.nextToken());
        entryFont = new Font(fontName, style, size);
        entryMetrics = getFontMetrics(entryFont);
        entryBoldFont = new Font(fontName, Font.BOLD, size);

        // decide whether or not we're going to allow use of the "hand" cursor or not.

		handCursorAllowed = (System.getProperty("java.vendor")).startsWith("Microsoft");
		// The cursor and repaint mode depend on the runtime. For the first vendor checked, the
		// first three characters of the version must parse to at least 1.1, so "1.1.4" gives 1.1
		// and is allowed.
		String jvmVers = System.getProperty("java.version");

		if(handCursorAllowed) {
			fullRepaint = false;
            if(jvmVers.equals("1.0.2") || jvmVers.equals("1.0.1") || jvmVers.equals("1.0.0"))
                runSynchronously = true;
			handCursorAllowed = Float.valueOf(System.getProperty("java.version").substring(0, 3)).floatValue() >= 1.1f;
		}
		// For the second vendor checked, the version must contain at least two dots, and the text
		// after its first two characters must parse to at least 1.5. For example "1.1.5" gives
		// "1.5" and is allowed, while "1.1.2" gives "1.2" and is not.
		if(!handCursorAllowed) {
            fullRepaint = true;
            handCursorAllowed = ((System.getProperty("java.vendor")).startsWith("Netscape"));
            if(handCursorAllowed) {
                // a version string with a single "." never gets the hand cursor
                if(jvmVers.lastIndexOf(".") == jvmVers.indexOf("."))
                    handCursorAllowed = false;
                else
                    handCursorAllowed = Float.valueOf(System.getProperty("java.version").substring(2)).floatValue() >= 1.5f;
            }
		}

        // Determine if the user wants to use "hand" cursor or not
        String temp = stringParam("UseHandCursor", "yes");
        // Yes/no parameters only change the field for an exact yes or no (any case). Other text
        // leaves the field as it was, which is false before the first assignment.
        if(temp.equalsIgnoreCase("yes")) useHandCursor = true;
        if(temp.equalsIgnoreCase("no")) useHandCursor = false;

        // Determine if 3D border effects should be used for menus
        temp = stringParam("Menu3D", "yes");
        if(temp.equalsIgnoreCase("yes")) menu3D = true;
        if(temp.equalsIgnoreCase("no")) menu3D = false;

        // Determine type of 3D border effects for buttons
        temp = stringParam("Button3D", "yes");
        // 0 draws every button raised, 1 draws only the hovered button raised, and 2 draws all
        // buttons flat; any other text leaves 0.
        if(temp.equalsIgnoreCase("yes")) button3D = 0;
        if(temp.equalsIgnoreCase("focus")) button3D = 1;
        if(temp.equalsIgnoreCase("no")) button3D = 2;

        // Button height
        String tmp = stringParam("ButtonHeight", "21");
        // Number parameters fall back to their defaults when parsing fails. The panel offset is
        // raised to at least 10.
        try { buttonHeight = Integer.parseInt(tmp); } catch(Exception e) { buttonHeight = 21; }

		// Submenu child/parent offset (horizontal)
        tmp = stringParam("SubmenuOffset", "10");
        try { submenuOffset = Integer.parseInt(tmp); } catch(Exception e) { submenuOffset = 10; }
		if(submenuOffset < 10) submenuOffset = 10;

		// Submenu scrolling speed
        try { if( (tmp = stringParam("ScrollAmount", "6")) != null) scrollAmount = Integer.parseInt(tmp); } catch(Exception e) { scrollAmount = 6; }

        // Submenu scrolling delay
        try { if( (tmp = stringParam("ScrollDelay", "10")) != null) scrollDelay = Integer.parseInt(tmp); } catch(Exception e) { scrollDelay = 10; }

        // Determine menu label relationships
        temp = stringParam("LabelFocusBold", "yes");
        if(temp.equalsIgnoreCase("yes")) labelFocusBold = true;
        if(temp.equalsIgnoreCase("no")) labelFocusBold = false;

        temp = stringParam("LabelSelBold", "yes");
        if(temp.equalsIgnoreCase("yes")) labelSelBold = true;
        if(temp.equalsIgnoreCase("no")) labelSelBold = false;

        temp = stringParam("EntryFocusBold", "yes");
        if(temp.equalsIgnoreCase("yes")) entryFocusBold = true;
        if(temp.equalsIgnoreCase("no")) entryFocusBold = false;

        temp = stringParam("EntrySelBold", "yes");
        if(temp.equalsIgnoreCase("yes")) entrySelBold = true;
        if(temp.equalsIgnoreCase("no")) entrySelBold = false;

        // set alignments
        temp = stringParam("LabelAlign", "left");
        // Alignment codes are 0 for left, 1 for center and 2 for right. paint, drawArrows and
        // buildSubmenu branch on them.
        if(temp.equalsIgnoreCase("left")) labelAlign = 0;
        if(temp.equalsIgnoreCase("center")) labelAlign = 1;
        if(temp.equalsIgnoreCase("right")) labelAlign = 2;

        temp = stringParam("EntryAlign", "left");
        if(temp.equalsIgnoreCase("left")) entryAlign = 0;
        if(temp.equalsIgnoreCase("center")) entryAlign = 1;
        if(temp.equalsIgnoreCase("right")) entryAlign = 2;

        temp = stringParam("LabelSelReact", "yes");
        if(temp.equalsIgnoreCase("yes")) labelSelReact = true;
        if(temp.equalsIgnoreCase("no")) labelSelReact = false;

        temp = stringParam("SubmenuLowered", "yes");
        if(temp.equalsIgnoreCase("yes")) submenuLowered = true;
        if(temp.equalsIgnoreCase("no")) submenuLowered = false;

        temp = stringParam("SubmenuButtonized", "yes");
        if(temp.equalsIgnoreCase("yes")) submenuButtonized = true;
        if(temp.equalsIgnoreCase("no")) submenuButtonized = false;

        temp = stringParam("UseDimmer", "yes");
        if(temp.equalsIgnoreCase("yes")) useDimmer = true;
        if(temp.equalsIgnoreCase("no")) useDimmer = false;

        // See whether menu will broadcast mouse events for satellite applets
        // (radar name must not be empty)

        radarName = stringParam("Name", "");
        // Broadcasting needs a non-empty Name, because every message sent through ryRadar starts
        // with it.
        if(!radarName.equals("")) {
            temp = stringParam("Satellites", "no");
            if(temp.equalsIgnoreCase("yes")) satellites = true;
                else satellites = false;
        }
        else
            satellites = false;


        // determine number of buttons on the menu

        int numButtons = 0;
        // Buttons are numbered from 1 and counted until the first missing label, so having
        // "1-Label" and "3-Label" without "2-Label" yields one button.
        while( getParameter((numButtons + 1) + "-Label") != null) { numButtons = numButtons + 1; }

        // create rectangles for left side buttons & initialize data

        buttonRects = new Rectangle[numButtons];
        buttonLabels = new String[numButtons];
        buttonUrls = new String[numButtons];
        buttonTargets = new String[numButtons];
        submenuHeights = new int[numButtons];
        entryCounts = new int[numButtons];

        int maxEntries = 0;

        for(int idx = 0; idx < buttonRects.length; idx++) {

            // create top level button rectangles
            buttonRects[idx] = new Rectangle(0, idx*buttonHeight, width, buttonHeight);

            buttonLabels[idx] = getParameter((idx + 1) + "-Label");
            buttonUrls[idx] = stringParam((idx +1) + "-URL", null);
            buttonTargets[idx] = stringParam((idx+1) + "-Target", defaultTarget);

            // count entries for current button
            entryCounts[idx] = 0;
            // Entries are counted the same way, as "N-Entry1", "N-Entry2" and so on up to the
            // first gap. The largest count sizes the shared arrays.
            while(getParameter((idx + 1) + "-Entry" + (entryCounts[idx] + 1)) != null) { entryCounts[idx] = entryCounts[idx] + 1; }
            if(entryCounts[idx] > maxEntries) { maxEntries = entryCounts[idx]; }
        }

        // create multi-dimensional arrays for entry labels, targets, and url's, and create rectangles
        entryTexts = new String[numButtons][maxEntries];
        entryUrls = new String[numButtons][maxEntries];
        entryTargets = new String[numButtons][maxEntries];
        entrySubmenu = new boolean[numButtons][maxEntries];
        entryRects = new Rectangle[maxEntries];

        for(int idx = 0; idx < numButtons; idx++) {
            for(int idx2 = 0; idx2 < maxEntries; idx2++) {
                entryTexts[idx][idx2] = getParameter((idx + 1) + "-Entry" + (idx2 + 1));
                entryUrls[idx][idx2] = stringParam((idx +1) + "-URL" + (idx2 + 1), null);
                entryTargets[idx][idx2] = stringParam((idx+1) + "-Target" + (idx2 + 1), defaultTarget);
                // Each row is height+descent+leading pixels tall and sits 2 pixels below the panel
                // top. With a row height of 18, the third row starts at y=38. The same rectangles
                // are rebuilt for every button because the layout does not depend on the button.
                entryRects[idx2] = new Rectangle(5, 2 + (entryMetrics.getHeight() + entryMetrics.getDescent() + entryMetrics.getLeading())*idx2,
                    width-6, entryMetrics.getHeight() + entryMetrics.getDescent() + entryMetrics.getLeading());
                // An entry opens a child panel when a "N-M-Entry1" parameter exists, unless the
                // entry is a separator ("-") or a spacer ("&sp").
                if(getParameter((idx+1) + "-" + (idx2 + 1) + "-Entry1") != null && !entryTexts[idx][idx2].equals("-") && !entryTexts[idx][idx2].equals("&sp")) entrySubmenu[idx][idx2] = true;
                    else entrySubmenu[idx][idx2] = false;
            }

            // The panel height is the row total plus 4 pixels of padding, so three 18-pixel rows
            // give 58. A button with no entries gets 0, which makes it a plain link button.
            submenuHeights[idx] = 4 + entryCounts[idx]*(entryMetrics.getHeight() + entryMetrics.getDescent() + entryMetrics.getLeading());
            if(entryCounts[idx] == 0) submenuHeights[idx] = 0;
        }

        // load background image bgImage if it wasn't null

        String bgImageParam = getParameter("BgImage");
        if(bgImageParam != null) {
            try {
                // The background loads relative to the document base, and the tracker waits for it
                // before start continues. Any failure leaves bgImage null, and then paint skips
                // tiling.
                bgImage = getImage(new URL(getDocumentBase(), bgImageParam));
            }
            catch(Exception e) { bgImage = null; }

            if(bgImage != null) {
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(bgImage, 0);

                try { tracker.waitForID(0); } catch(Exception e) { bgImage = null; }
            }
        }

        String parameter = stringParam("ButtonImages", null);
        if(parameter != null) {
            Image buttonImage = null;
            MediaTracker tracker = new MediaTracker(this);
            try {
                buttonImage = getImage(new URL(getDocumentBase(), parameter));
                tracker.addImage(buttonImage, 0);
                tracker.waitForID(0);
            } catch(Exception e) { buttonImage = null; arrowImage = null; }
            if(buttonImage != null) {
                // the strip holds six equally wide button graphics side by side
                int arrowWid = buttonImage.getWidth(this)/6, arrowHt = buttonImage.getHeight(this);
                CropImageFilter filter = new CropImageFilter(0, 0, arrowWid, arrowHt);
                arrowImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));
                filter = new CropImageFilter(arrowWid, 0, arrowWid, arrowHt);
                arrowHoverImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));
                filter = new CropImageFilter(arrowWid*2, 0, arrowWid, arrowHt);
                arrowOpenImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));
                filter = new CropImageFilter(arrowWid*3, 0, arrowWid, arrowHt);
                plainImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));
                filter = new CropImageFilter(arrowWid*4, 0, arrowWid, arrowHt);
                plainHoverImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));
                filter = new CropImageFilter(arrowWid*5, 0, arrowWid, arrowHt);
                plainOpenImage = createImage(new FilteredImageSource(buttonImage.getSource(), filter));

                tracker.addImage(arrowImage, 1);
                tracker.addImage(arrowHoverImage, 1);
                tracker.addImage(arrowOpenImage, 1);
                tracker.addImage(plainImage, 1);
                tracker.addImage(plainHoverImage, 1);
                tracker.addImage(plainOpenImage, 1);
                // Failure here nulls only arrowImage, and drawArrows then draws no arrows at all.
                try { tracker.waitForID(1); } catch(Exception e) { arrowImage = null; }
            }
        }

        // load audio resources

        try { soundButtonDown = getAudioClip(new URL(getDocumentBase(), getParameter("SoundButtonDown"))); } catch(MalformedURLException e) {}
        try { soundButtonUp = getAudioClip(new URL(getDocumentBase(), getParameter("SoundButtonUp"))); } catch(MalformedURLException e) {}
        try { soundEntryDown = getAudioClip(new URL(getDocumentBase(), getParameter("SoundEntryDown"))); } catch(MalformedURLException e) {}
        try { soundEntryUp = getAudioClip(new URL(getDocumentBase(), getParameter("SoundEntryUp"))); } catch(MalformedURLException e) {}

        // Both parameters are 1-based, and the default "0" becomes -1, meaning no selection.
        // SelectedButton=2 with SelectedEntry=3 queues button index 1 and entry index 2.
        String startButton = stringParam("SelectedButton", "0"),
            startEntry = startButton;
        int selBtn = -1, selEntry = -1;
        try { selBtn = Integer.parseInt(startButton) - 1; } catch(Exception e) { selBtn = -1; }
        if(selBtn > -1) {
            try {
                startEntry = stringParam("SelectedEntry", "0");
                selEntry = Integer.parseInt(startEntry) - 1;
            } catch(Exception e) { selEntry = -1; }
            // An entry that opens a child panel cannot be preselected, so the request falls back
            // to the button alone.
            if(selEntry > -1 && entrySubmenu[selBtn][selEntry]) selEntry = -1;
        }

        if(selBtn > -1) {
            pendingButton = selBtn;
            pendingEntry = selEntry;
            pendingSelect = true;
        }
        // Starts with the empty sentinel so the handlers' inside() tests work before any child
        // panel exists.
        submenuBounds = new Rectangle(-1, -1, -1, -1);

    }

    /**
     * Hit-tests three areas in order: the child panel, the button column, then the open entry
     * panel. It changes hover state and cursor, and repaints and broadcasts only when the hovered
     * item changes.
     */
    public boolean mouseMove(Event evt, int mx, int my) {
		if(submenuVisible && submenuBounds.inside(mx, my)) {
            // Child rows are stored relative to the child panel, so the pointer is moved into
            // panel coordinates first.
            int mxs = mx - submenuBounds.x, mys = my - submenuBounds.y;
            for(int idx=0; idx<submenuRects.length; idx++) {
                if(!submenuLabels[idx].equals("-") && !submenuLabels[idx].equals("&sp")) {
                    if(submenuHover == -1 && submenuRects[idx].inside(mxs, mys)) {
                        submenuHover = idx;
                        repaintMenu();
                        setHandCursor(true);
                        // The message names button, entry and child row, all 1-based. With Name
                        // "m", button 0, entry 2 and child 1, it sends "m1-3-2".
                        if(registered && satellites && submenuHover > -1) {
                            try { ryRadar.transmitName(radarName + (selectedButton+1) + "-" + (hoverEntry+1) + "-" + (submenuHover+1)); } catch(Exception e) {}
                        }
                        break;
                    }
                    else if(submenuHover > -1 && submenuRects[idx].inside(mxs, mys) && idx != submenuHover) {
                        submenuHover = idx;
                        repaintMenu();
                        setHandCursor(true);
                        if(registered && satellites && submenuHover > -1) {
                            try { ryRadar.transmitName(radarName + (selectedButton+1) + "-" + (hoverEntry+1) + "-" + (submenuHover+1)); } catch(Exception e) {}
                        }
                        break;
                    }
                }
            }
            // Leaving the hovered child row clears it and broadcasts "-^-", the message sent
            // whenever hover is lost. The method then returns early so the buttons and entries
            // underneath do not react.
            if(submenuHover > -1 && !submenuRects[submenuHover].inside(mxs, mys)) {
                submenuHover = -1;

                repaintMenu();
                setHandCursor(false);
                if(registered && satellites) {
                    try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
                }
            }
            return true;
        }
        else {
            if(!submenuBounds.inside(mx, my)) {
                submenuHover = -1;

                // Below the last button's current bottom, which includes any open panel, the whole
                // menu is repainted to clear leftover highlights.
                if(my > buttonRects[buttonRects.length-1].y+buttonRects[buttonRects.length-1].height) repaintMenu();
                if(submenuVisible)
                    repaint();
            }
        }
        for(int idx = 0; idx < buttonRects.length; idx++) {
			// The first hover repaints just that button. Moving to another button repaints the
			// whole column so the previous highlight is cleared as well. Only buttons with no
			// entries show the hand cursor, since those are the ones that follow a link.
			if(hoverButton == -1 && buttonRects[idx].inside(mx, my)) {
                hoverButton = idx;
                buttonHovered = true;
                repaint(buttonRects[hoverButton].x, buttonRects[hoverButton].y, buttonRects[hoverButton].width, buttonRects[hoverButton].height);
                if(entryCounts[hoverButton] == 0) setHandCursor(true);
                    else setHandCursor(false);
                break;
            }
            else if(hoverButton > -1 && buttonRects[idx].inside(mx, my) && idx != hoverButton) {
                hoverButton = idx;
                buttonHovered = true;
                repaint(buttonRects[0].x, buttonRects[0].y, buttonRects[0].width, buttonRects[buttonRects.length-1].y+buttonRects[buttonRects.length-1].height);
                if(entryCounts[hoverButton] == 0) setHandCursor(true);
                    else setHandCursor(false);
                break;
            }
        }
        // Sent on every move while a button is hovered, for example "m3" for index 2.
        if(registered && satellites && hoverButton > -1) {
            try { ryRadar.transmitName(radarName + (hoverButton+1)); } catch(Exception e) {}
        }
        if(hoverButton > -1 && my > buttonRects[buttonRects.length-1].y+buttonRects[buttonRects.length-1].height) {
            int lastButton = hoverButton;
            hoverButton = -1;
            buttonHovered = false;
            repaint(buttonRects[lastButton].x, buttonRects[lastButton].y, buttonRects[lastButton].width, buttonRects[lastButton].height);
            setHandCursor(false);
			if(registered && satellites) {
                try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
            }
        }
		// Leaving the open panel's vertical range drops the entry hover.
		if(submenuVisible && hoverEntry > -1 && (my < submenuTop || my > submenuBottom)) {
			hoverEntry = -1; 
			repaint(0, submenuTop, width, submenuBottom-submenuTop);
			setHandCursor(false);
            if(registered && satellites) {
                try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
            }
		}
		// The rest only applies while the pointer is within the open panel's rows.
		if(!submenuVisible || my < submenuTop || my > submenuBottom) return true;
		if(hoverButton > -1) {
			int lastButton = hoverButton;
			hoverButton = -1;
            repaint(buttonRects[lastButton].x, buttonRects[lastButton].y, buttonRects[lastButton].width, buttonRects[lastButton].height);
			if(registered && satellites) {
				try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
			}
			setHandCursor(false);
			repaintMenu();
        }
        // Entry rectangles are unreliable while run is moving the panel, so entries are not
        // tracked until it finishes.
        if(animating) return true;

		// entryRects are relative to the panel image top, so y is shifted by submenuTop before
		// hit-testing.
		my = my - submenuTop;

		for(int idx = 0; idx < entryCounts[openButton]; idx++) {
			if(!entryTexts[openButton][idx].equals("-") && !entryTexts[openButton][idx].equals("&sp")) {
				if(hoverEntry > -1 && entryRects[idx].inside(mx, my) && idx != hoverEntry) {
					hoverEntry = idx;
					// Changing the hovered entry resets the slide, so paint grows any child panel
					// from zero again.
					resetSlide();
                    sendEntryName();
					repaint(0, submenuTop, width, submenuBottom-submenuTop);
					if(!entrySubmenu[openButton][hoverEntry]) setHandCursor(true);
					repaintMenu();
					break;
				}
				else if(hoverEntry == -1 && entryRects[idx].inside(mx, my)) {
					hoverEntry = idx;
                    resetSlide();
					sendEntryName();
					repaint(0, submenuTop, width, submenuBottom-submenuTop);
					if(!entrySubmenu[openButton][hoverEntry]) setHandCursor(true);
					repaintMenu();
					break;
				}
			}
		}
		// Leaving the hovered row clears it together with its child panel state.
		if(hoverEntry > -1 && !entryRects[hoverEntry].inside(mx, my)) {
			hoverEntry = -1;
            resetSlide();
			repaint(0, submenuTop, width, submenuBottom-submenuTop);
			setHandCursor(false);
            repaintMenu();
            if(registered && satellites) {
                try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
            }
        }
        return true;
    }

    /**
     * Always repaints the whole applet.
     */
    private void repaintMenu() {
        repaint();
    }

    /**
     * Broadcasts the hovered entry as button-entry, 1-based; for example "m2-4" for button 1 and
     * entry 3.
     */
    private void sendEntryName() {
        if(hoverEntry > -1 && registered && satellites) {
            try { ryRadar.transmitName(radarName + (selectedButton+1) + "-" + (hoverEntry+1)); } catch(Exception e) {}
        }
    }

    /**
     * Puts back the sentinel bounds and zero slide size. paint reads the zero size as a request to
     * start a new grow animation.
     */
    private void resetSlide() {
        submenuBounds = new Rectangle(-1, -1, -1, -1);
        slideWidth = 0; slideHeight = 0;
    }

    /**
     * Marks the pressed item so paint draws it shifted down by 2 pixels. A child row is checked
     * first because it is drawn on top of the entries. Pressing an entry that owns a child panel
     * does nothing.
     */
    public boolean mouseDown(Event evt, int mx, int my) {

		if(submenuVisible && submenuBounds.inside(mx, my) && submenuHover > -1) {
			if(submenuRects[submenuHover].inside(mx-submenuBounds.x, my-submenuBounds.y)) {
				submenuPressed = true;
                repaintMenu();
				if(soundEntryDown != null) soundEntryDown.play();
				return true;
			}
		}
        if(hoverButton > -1 && buttonRects[hoverButton].inside(mx, my)) {
            buttonPressed = true;
            repaint(buttonRects[hoverButton].x, buttonRects[hoverButton].y, buttonRects[hoverButton].width, buttonRects[hoverButton].height);
            if(soundButtonDown != null) soundButtonDown.play();
        }
		else {
			my = my-submenuTop;
			if(submenuVisible && hoverEntry > -1 && entryRects[hoverEntry].inside(mx, my)) {
				if(entrySubmenu[openButton][hoverEntry]) return true;
					else entryPressed = true;
				repaint(0, submenuTop, width, submenuBottom-submenuTop);
				if(soundEntryDown != null) soundEntryDown.play();
			}
		}
        return true;
    }

    /**
     * Acts on release. A child row follows its own link. A button either closes its open panel or
     * opens and selects itself, following its URL if it has one. A pressed entry follows its URL
     * and becomes selected.
     */
    public boolean mouseUp(Event evt, int mx, int my) {
        buttonPressed = false;

		if(submenuVisible && submenuBounds.inside(mx, my) && submenuHover > -1) {
			if(submenuRects[submenuHover].inside(mx-submenuBounds.x, my-submenuBounds.y)) {
				submenuPressed = false;
				repaintMenu();
				if(soundEntryUp != null) soundEntryUp.play();
				followEntryLink(openButton, hoverEntry, submenuHover);
				return true;
			}
		}
        if(hoverButton > -1 && buttonRects[hoverButton].inside(mx, my)) {
            repaint(buttonRects[hoverButton].x, buttonRects[hoverButton].y, buttonRects[hoverButton].width, buttonRects[hoverButton].height);
            if(soundButtonUp != null) soundButtonUp.play();
            // Clicking the button whose panel is already open closes it by clearing all open and
            // selection indices; run then collapses the panel.
            if(hoverButton == openButton && entryCounts[hoverButton] != 0) {
                openButton = selectedButton = hoverEntry = selectedEntry = -1;
            } else {
                // Opening a button also makes it the selected button. A button without entries
                // still goes through run, which closes any other panel.
                openButton = selectedButton = hoverButton;
                repaint(50);
                if(buttonUrls[hoverButton] != null) {
                    openUrl(buttonUrls[hoverButton], buttonTargets[hoverButton]);
                }
            }
            // run compares this point with the button after the animation to decide whether to
            // keep the hover.
            lastX = mx;
            lastY = my;
            hoverEntry = selectedEntry = -1;
            startAnimation();
		}
		else {
			// entryPressed is still set only if the drag did not leave the row, because mouseDrag
			// clears it through mouseExit. The sound plays only when the release lands inside the
			// row.
			if(submenuVisible && entryPressed) {
				entryPressed = false;
				repaint(0, submenuTop, width, submenuBottom-submenuTop);
				if(soundEntryUp != null)
					if(entryRects[hoverEntry].inside(mx, my-submenuTop))
						soundEntryUp.play();
				if(entryUrls[openButton][hoverEntry] != null) {
					openUrl(entryUrls[openButton][hoverEntry], entryTargets[openButton][hoverEntry]);
				}
				selectedEntry = hoverEntry;
			}
		}
        return true;
    }

    /**
     * Cancels presses when the pointer drags away. Leaving the left margin (x below 4), the right
     * edge, the top, or the column's current bottom counts as leaving the applet.
     */
    public boolean mouseDrag(Event evt, int mx, int my) {
        if(mx < 4 || mx > width || my < 0 || my > buttonRects[buttonRects.length-1].y+buttonRects[buttonRects.length-1].height) {
			mouseExit(evt, mx, my);
			return true;
		}
		if(hoverEntry > -1 && !submenuBounds.inside(mx, my) && !(my >= submenuTop && my <= submenuBottom)) {
			mouseExit(evt, mx, my);
			return true;
		}
		// Dragging off a pressed entry row passes through mouseExit, which clears the press so
		// mouseUp will not follow the link.
		if(entryPressed && !entryRects[hoverEntry].inside(mx, my-submenuTop)) {
			mouseExit(evt, mx, my-submenuTop);
			return true;
		}
		// Dragging off a pressed child row clears only the child hover and press, so the panels
		// stay open.
		if(submenuPressed && !submenuRects[submenuHover].inside(mx-submenuBounds.x, my-submenuBounds.y)) {
			submenuHover = -1;
			submenuPressed = false;
			repaintMenu();
			setHandCursor(false);
			if(registered && satellites) {
				try { ryRadar.transmitName("-^-"); } catch(Exception e) {}
			}
			return true;
		}
		if(submenuPressed && !submenuBounds.inside(mx, my)) {
			mouseExit(evt, mx, my);
			return true;
		}
        return true;
    }

    /**
     * Clears every hover and press flag but keeps the open and selected indices, so the open panel
     * stays where it is.
     */
    public boolean mouseExit(Event e, int x, int y) {
        buttonHovered = false;
        buttonPressed = false;
		submenuPressed = false;
		entryPressed = false;
        hoverButton = hoverEntry = submenuHover = -1;
        repaint();
        setHandCursor(false);
        if(registered && satellites) {
            try { ryRadar.transmitName("-^-"); } catch(Exception e2) {}
        }
        return true;
    }

    /**
     * A registered menu blanks the status line, and an unregistered one shows the notice there.
     */
    public boolean mouseEnter(Event e, int x, int y) {
        if(registered) showStatus("");
        else
        if(!registered) showStatus("UNREGISTERED HyperActiveMenu Plus by Brightlane Studio [www.brightlane.example]");
        return true;
    }

    /**
     * Builds the full frame off-screen. The steps are background, buttons with their arrows, the
     * entry panel at its slide offset, and the growing child panel; the result is then copied to
     * the screen. On an unregistered first pass it first shows the notice and pauses for 4 seconds
     * on the painting thread.
     */
    public void paint(Graphics g) {
        if(unregisteredSplash) {
            offGraphics.setColor(Color.black);
            offGraphics.fillRect(0, 0, size().width, size().height);
            offGraphics.setColor(Color.white);
            offGraphics.setFont(new Font("Dialog",Font.PLAIN, 12));
            FontMetrics fm = getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
            offGraphics.drawString("UNREGISTERED", (size().width-fm.stringWidth("UNREGISTERED"))/2, 20);
            offGraphics.drawString("HyperActiveMenu Plus", (size().width-fm.stringWidth("HyperActiveMenu Plus"))/2, 35);
            offGraphics.drawString("by Brightlane Studio", (size().width-fm.stringWidth("by Brightlane Studio"))/2, 50);
            offGraphics.drawString("www.brightlane.example", (size().width-fm.stringWidth("www.brightlane.example"))/2, 65);
            g.drawImage(offImage, 0, 0, this);
            try { Thread.sleep(4000); } catch (InterruptedException e) { }
            unregisteredSplash = false;
        }

        offGraphics.setColor(bgColor);
        offGraphics.fillRect(0,0,width,height);

        if(bgImage != null && bgImage.getWidth(this) > 0 && bgImage.getHeight(this) > 0) {
            drawBackground(g);
        }

        for(int idx = 0; idx < buttonRects.length; idx++) {

            boolean isPressed = (idx == hoverButton && buttonPressed);
            int textBounce = 0;
            if(isPressed) textBounce = 2;

            offGraphics.setColor(buttonColor);

            // Bold applies when a button is focused and LabelFocusBold is on, or selected and
            // LabelSelBold is on.
            offGraphics.setFont(idx==hoverButton && labelFocusBold || idx==selectedButton && labelSelBold ? labelBoldFont : labelFont);
        
            FontMetrics fm = offGraphics.getFontMetrics();

            if(button3D == 0 || button3D == 1 && idx == hoverButton) offGraphics.fill3DRect(buttonRects[idx].x, buttonRects[idx].y, buttonRects[idx].width, buttonRects[idx].height, !isPressed);
            else offGraphics.fillRect(buttonRects[idx].x, buttonRects[idx].y, buttonRects[idx].width, buttonRects[idx].height);

            // The color is chosen in steps, each overriding the last: normal, focus or press; then
            // dimmed while a child panel is shown; then the selection color. With LabelSelReact
            // on, a hovered selected button keeps its focus color.
            offGraphics.setColor((buttonHovered && idx == hoverButton) ? (buttonPressed ? labelPressColor : labelFocusColor) : labelColor);
			if(useDimmer && hoverEntry > -1 && openButton > -1 && entrySubmenu[openButton][hoverEntry]) offGraphics.setColor(buttonMidColor);
            if((labelSelReact && idx == selectedButton && idx != hoverButton) || (!labelSelReact && idx == selectedButton)) offGraphics.setColor((buttonPressed ? labelSelColor.darker() : labelSelColor));

            // Labels are centered by default. For example width 120 and a 60-pixel label give
            // x=30. Left alignment uses x=5 and right alignment leaves 5 pixels at the right edge.
            int textX = (width-fm.stringWidth(buttonLabels[idx]))/2;
            if(labelAlign == 0) textX = 5;
            if(labelAlign == 2) textX = width - fm.stringWidth(buttonLabels[idx]) - 5;

            // The baseline centers the font in the button. With y=42, height 21, ascent 12 and
            // font height 15, it gives 42+12+3=57, plus 2 while pressed.
            offGraphics.drawString(buttonLabels[idx], textX, textBounce+buttonRects[idx].y+fm.getAscent()+((buttonRects[idx].height-fm.getHeight())/2));
        }

        drawArrows();

        // The entry panel is redrawn each frame once animation ends, replacing drawSubmenuImage's
        // first version. This way hover, press and dimming show on it.
        if(openButton > -1 && submenuVisible && !animating) {

            submenuGraphics.setColor(menuColor);
            if(menu3D) submenuGraphics.fill3DRect(0, 0, submenuImage.getWidth(this), submenuImage.getHeight(this), true);
            else submenuGraphics.fillRect(0, 0, submenuImage.getWidth(this), submenuImage.getHeight(this));

            for(int idx = 0; idx < entryCounts[openButton]; idx++) {
                int entryBounce = 0;
                if(idx == hoverEntry && entryPressed) entryBounce = 2;
                if(!entryTexts[openButton][idx].equals("-") && !entryTexts[openButton][idx].equals("&sp")) {
                    submenuGraphics.setFont(entryFont);
                    submenuGraphics.setColor( (idx==hoverEntry ? (entryPressed ? entryPressColor : entryFocusColor) : entryColor) );
					if(useDimmer && hoverEntry > -1 && entrySubmenu[openButton][hoverEntry] && idx != hoverEntry) submenuGraphics.setColor(menuMidColor);
					if(idx == selectedEntry) {
						if(!((idx == hoverEntry)&&(entryPressed))) {
							submenuGraphics.setColor(entrySelColor);
						}
					}

                    submenuGraphics.setFont( idx==hoverEntry && entryFocusBold || idx==selectedEntry && entrySelBold ? entryBoldFont : entryFont);
                    FontMetrics fm = submenuGraphics.getFontMetrics();
                    // Row widths are measured again with the font actually used, so hit-testing
                    // matches bold text. Left alignment keeps the x of 5 set in start.
                    entryRects[idx].width = fm.stringWidth(entryTexts[openButton][idx]);

                    if(entryAlign == 1) entryRects[idx].x = (width - entryRects[idx].width)/2;
                    if(entryAlign == 2) entryRects[idx].x = width - entryRects[idx].width - 5;
                    submenuGraphics.drawString(entryTexts[openButton][idx], entryRects[idx].x, (entryBounce+entryRects[idx].y+entryMetrics.getAscent()+(entryRects[idx].height-entryMetrics.getHeight())/2));
                    // Triangles mark the hovered parent entry: right of the text for left or
                    // center alignment, and left of it for center or right, so centered text gets
                    // both.
                    if(idx==hoverEntry && entrySubmenu[openButton][idx]) {
                        int xs[] = { entryRects[idx].x+entryRects[idx].width+7, entryRects[idx].x+entryRects[idx].width+10, entryRects[idx].x+entryRects[idx].width+14 };
                        int xsl[] = { entryRects[idx].x-6, entryRects[idx].x-10, entryRects[idx].x-13 };
                        int ys[] = { entryRects[idx].y+entryRects[idx].height/2, (entryRects[idx].y+entryRects[idx].height/2)+4, entryRects[idx].y+entryRects[idx].height/2 };
						if(entryAlign < 2) submenuGraphics.fillPolygon(xs, ys, 3);
						if(entryAlign > 0) submenuGraphics.fillPolygon(xsl, ys, 3);
                    }
                }
                else {
                    submenuGraphics.setColor(menuColor);
                    // Separators and spacers are both drawn as a sunken 1-pixel line across the
                    // panel.
                    submenuGraphics.draw3DRect(10, entryRects[idx].y+entryRects[idx].height/2, width-21, 1, false);
                }
            }
        }

        if(submenuVisible) {
			// The panel image is shifted horizontally by slideOffset, which makes it slide in from
			// the left.
			offGraphics.drawImage(submenuImage, slideOffset, submenuTop, this);
		}
        if(submenuVisible && hoverEntry > -1 && entrySubmenu[openButton][hoverEntry]) {
            // buildSubmenu runs again on every frame, which also refreshes submenuBounds. A zero
            // slide size starts the grow animation, and the image is drawn scaled to the current
            // slide size just below the hovered entry.
            Image child = buildSubmenu();
            if(slideWidth == 0 && slideHeight == 0) {
                slideRequested = true;
                startAnimation();
            }
            offGraphics.drawImage(child, slideX, submenuTop+entryRects[hoverEntry].y +
                                            entryRects[hoverEntry].height, slideWidth, slideHeight, this);
        }
        else
            resetSlide();

        g.drawImage(offImage, 0, 0, this);

        // The queued start selection is applied only after a full frame has been drawn, and only
        // once.
        if(pendingSelect) {
            pendingSelect = false;
            selectButton(pendingButton, pendingEntry);
        }
    }

    /**
     * Lays out and draws the hovered entry's child panel into a new image and updates
     * submenuBounds. It is only reached when entrySubmenu is true, which means "B-E-Entry1"
     * exists, so there is always at least one row.
     */
    private Image buildSubmenu() {
        int btn = openButton, entry = hoverEntry, sub=0, biggest = 0;
        String biggestString = "";

        while(getParameter((btn+1) + "-" + (entry+1) + "-Entry" + (sub + 1)) != null) {
            int len = entryMetrics.stringWidth(getParameter((btn+1) + "-" + (entry+1) + "-Entry" + (sub + 1)));
            if(len > biggest) { biggest = len; biggestString = getParameter((btn+1) + "-" + (entry+1) + "-Entry" + (sub+1)); }
            sub = sub + 1;
        }

        FontMetrics fm = getFontMetrics(entryFocusBold ? entryBoldFont : entryFont);
        // Width is the widest label plus 10, capped at width-20, so with an applet width of 150
        // and an 80-pixel label it gives 90. The widest label is chosen with normal metrics, but
        // its width is taken with the bold font when focus is bold.
        int smWid = Math.min(width-20, fm.stringWidth(biggestString) + 10);
        submenuLabels = new String[sub];
        submenuRects = new Rectangle[sub];
        for(int idx=0; idx<sub; idx++) {
            submenuLabels[idx] = getParameter((btn+1) + "-" + (entry+1) + "-Entry" + (idx + 1));
            submenuRects[idx] = new Rectangle(5, 2 + (entryMetrics.getHeight() + entryMetrics.getDescent() + entryMetrics.getLeading())*idx,
                entryMetrics.stringWidth(submenuLabels[idx]), entryMetrics.getHeight() + entryMetrics.getDescent() + entryMetrics.getLeading());
            if(entryAlign == 1) submenuRects[idx].x = (smWid - submenuRects[idx].width)/2;
            if(entryAlign == 2) submenuRects[idx].x = smWid - submenuRects[idx].width - 5;
        }
        // Height runs to the bottom of the last row plus 4 pixels of padding, like the main panel.
        Image sgImage = createImage(smWid, submenuRects[sub-1].y+submenuRects[0].height + 4);
        Graphics sgGraphics = sgImage.getGraphics();

        sgGraphics.setColor(menuColor);
        sgGraphics.fill3DRect(0, 0, sgImage.getWidth(this), sgImage.getHeight(this), !submenuLowered);

        for(int idx2 = 0; idx2 < sub; idx2++) {
            if(!submenuLabels[idx2].equals("-") && !submenuLabels[idx2].equals("&sp")) {
                int textBounce = 0;
                if(idx2 == submenuHover && submenuPressed) textBounce = 2;
                sgGraphics.setFont((idx2==submenuHover && entryFocusBold) ? entryBoldFont : entryFont);
                FontMetrics fm2 = sgGraphics.getFontMetrics();
                submenuRects[idx2].width = fm2.stringWidth(submenuLabels[idx2]);

                if(entryAlign == 2) submenuRects[idx2].x = smWid - 5 - submenuRects[idx2].width;
                if(entryAlign == 1) submenuRects[idx2].x = (smWid - submenuRects[idx2].width)/2;

				// With a lowered, buttonized panel, the hovered row is drawn as a small raised
				// button that sinks while pressed.
				if(submenuLowered && submenuButtonized && (idx2 == submenuHover)) {
					sgGraphics.setColor(submenuPressed ? menuColor.brighter() : menuColor);
					sgGraphics.fill3DRect(2, submenuRects[idx2].y, smWid-4, submenuRects[idx2].height+2, !submenuPressed);
					sgGraphics.setColor((idx2==submenuHover ? (submenuPressed ? entryPressColor : entryFocusColor) : entryColor));
					sgGraphics.drawString(submenuLabels[idx2], submenuRects[idx2].x, (textBounce+submenuRects[idx2].y+fm2.getAscent()+((submenuRects[idx2].height-fm2.getHeight())/2)));
				}
				else {
					sgGraphics.setColor((idx2==submenuHover ? (submenuPressed ? entryPressColor : entryFocusColor) : entryColor));
					sgGraphics.drawString(submenuLabels[idx2], submenuRects[idx2].x, (textBounce+submenuRects[idx2].y+fm2.getAscent()+((submenuRects[idx2].height-fm2.getHeight())/2)));
				}
            }
            else {
				sgGraphics.setColor(submenuLowered ? menuColor.darker() : menuColor);
                sgGraphics.draw3DRect(10, submenuRects[idx2].y+submenuRects[idx2].height/2, smWid-21, 1, false);
            }
        }
		// Left alignment places the panel submenuOffset right of the entry's x, so x 5 with offset
		// 10 gives 15. Center alignment centers it in the applet, and right alignment ends it
		// submenuOffset left of the entry's right edge. Vertically it starts just below the
		// hovered entry.
		submenuBounds = new Rectangle(entryRects[hoverEntry].x + submenuOffset,
										submenuTop+entryRects[hoverEntry].y+entryRects[hoverEntry].height, sgImage.getWidth(this), sgImage.getHeight(this));
		if(entryAlign == 1) submenuBounds.x = (width - smWid)/2;
		if(entryAlign == 2) submenuBounds.x = entryRects[hoverEntry].x+entryRects[hoverEntry].width-submenuOffset-smWid;
		return sgImage;
	}

    /**
     * Creates the open button's panel image and draws its entries in plain or selected colors. run
     * calls this before sliding the panel in, so that paint has an image sized to the current
     * button.
     */
    private synchronized void drawSubmenuImage() {
		submenuImage = createImage(width, submenuHeights[openButton]);
		submenuGraphics = submenuImage.getGraphics();

		submenuGraphics.setColor(menuColor);
		if(menu3D) submenuGraphics.fill3DRect(0, 0, submenuImage.getWidth(this), submenuImage.getHeight(this), true);
			else submenuGraphics.fillRect(0, 0, submenuImage.getWidth(this), submenuImage.getHeight(this));

		submenuGraphics.setFont(entryFont);

        for(int i = 0; i < entryCounts[openButton]; i++) {

            submenuGraphics.setFont(i==hoverEntry && entryFocusBold || i==selectedEntry && entrySelBold ? entryBoldFont : entryFont);
            FontMetrics fm = submenuGraphics.getFontMetrics();
            entryRects[i].width = fm.stringWidth(entryTexts[openButton][i]);

            if(entryAlign == 1) entryRects[i].x = (width - entryRects[i].width)/2;
            if(entryAlign == 2) entryRects[i].x = width - entryRects[i].width - 5;

            if( !entryTexts[openButton][i].equals("-") && !entryTexts[openButton][i].equals("&sp")) {
                submenuGraphics.setColor(entryColor);
                if(i == selectedEntry) submenuGraphics.setColor(entrySelColor);
                submenuGraphics.drawString(entryTexts[openButton][i], entryRects[i].x, entryRects[i].y+entryMetrics.getAscent()+(entryRects[i].height-entryMetrics.getHeight())/2);
            }
            else {
                submenuGraphics.setColor(menuColor);
                submenuGraphics.draw3DRect(10, entryRects[i].y+entryRects[i].height/2, width-22, 1, false);
            }
        }
    }

    /**
     * Draws the chosen arrow image at both ends of each button. Left-aligned labels push the left
     * arrow off-canvas, and right-aligned labels push the right arrow past the width, so only
     * center alignment shows both.
     */
    private void drawArrows() {
        if(arrowImage == null) return;

        int rightArrowX = width - 4 - arrowImage.getWidth(this);
        int leftArrowX = 4;
		if(labelAlign == 0) leftArrowX = -10 - arrowImage.getWidth(this);
		if(labelAlign == 2) rightArrowX = width+10;

        for(int i = 0; i < buttonRects.length; i++) {
            int textBounce = 0;
            if(i == hoverButton && buttonPressed) textBounce = 2;
            Image use = arrowImage;
            // Buttons without entries use the plain images, and the others use arrow images.
            // Selection outranks hover, except that with LabelSelReact on a hovered selected
            // button shows hover.
            if(submenuHeights[i] == 0) {
                use = plainImage;
                if(i == hoverButton && i == selectedButton && labelSelReact) use = plainHoverImage;
                else if(i == selectedButton) use = plainOpenImage;
                else if(i == hoverButton) use = plainHoverImage;
            }
            else if( (labelSelReact && i == selectedButton && i != hoverButton) || (!labelSelReact && i == selectedButton) )
                use = arrowOpenImage;
            else  if(i == hoverButton) use = arrowHoverImage;
            // Vertical centering uses the plain image's height for every image, since all six
            // crops come from the same strip and share its height.
            offGraphics.drawImage(use, leftArrowX, textBounce+buttonRects[i].y + (buttonRects[i].height-plainImage.getHeight(this))/2, this);
            offGraphics.drawImage(use, rightArrowX, textBounce+buttonRects[i].y + (buttonRects[i].height-plainImage.getHeight(this))/2, this);
        }

    }

    /**
     * Tiles bgImage over the buffer column by column. In each column the tile at y=0 is stacked
     * downward until the height is covered; a 50-pixel tile with height 120 is drawn at 0, 50 and
     * 100.
     */
    private void drawBackground(Graphics g) {
        int yTimes = 0;

        for(int x=0; x< width; x += bgImage.getWidth(this)) {
            offGraphics.drawImage(bgImage, x, 0, this);
            while(bgImage.getHeight(this)*yTimes + bgImage.getHeight(this) < height) {
                yTimes++;
                offGraphics.drawImage(bgImage, x, bgImage.getHeight(this)*(yTimes), this);
            }
            yTimes = 0;
        }
    }

    /**
     * Calls paint directly instead of clearing the screen first, because paint already fills the
     * whole frame off-screen.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Any running animation is stopped first, so only one thread moves the layout at a time. With
     * runSynchronously set, run is also executed directly on the calling thread.
     */
    private void startAnimation() {
        if(thread != null) stopAnimation();
        thread = new Thread(this);
        animating = true;
        thread.start();
        if(runSynchronously) run();
    }

    /**
     * Stops the animation thread and clears the animating flag. run calls this at its own end, so
     * it stops the thread that is executing run.
     */
    private void stopAnimation() {
        if(thread != null) {
            thread.stop();
            thread = null;
            animating = false;
        }
    }

    /**
     * Does one of two jobs. A slide request grows the child panel. Otherwise run slides the open
     * panel out, collapses every button to its slot, and, if the open button has entries, pushes
     * the lower buttons down and slides the new panel in. Each step sleeps scrollDelay
     * milliseconds.
     */
    public void run() {

        if(slideRequested) {

            animating = true;

            // Right alignment starts at the panel's right edge and moves left while it widens, so
            // the panel appears to grow leftward. Center alignment starts at full width and only
            // grows in height.
            if(entryAlign == 2) slideX = submenuBounds.x + submenuBounds.width;
			if(entryAlign == 1) {
				slideWidth = submenuBounds.width;
				slideX = submenuBounds.x;
			}
            if(entryAlign == 0) slideX = submenuBounds.x;
            // Ten steps each add a tenth of the final size, so 90 by 60 grows by 9 by 6. The exact
            // size is set afterwards to cover remainders lost to integer division.
            for(int idx=0; idx<10; idx++) {
                if(slideWidth < submenuBounds.width) slideWidth += (submenuBounds.width/10);
                slideHeight += (submenuBounds.height/10);
                if(slideX > submenuBounds.x) slideX -= (submenuBounds.width/10);
                repaint();
                try { Thread.sleep(scrollDelay); } catch(InterruptedException e) {}
            }
            slideWidth = submenuBounds.width;
            slideHeight = submenuBounds.height;
            slideX = submenuBounds.x;

            repaint();

            slideRequested = false;
            animating = false;

            stopAnimation();
        }

		if(submenuVisible) {
			// Slides the current panel left by scrollAmount per step until it is fully hidden at
			// -width.
			while(slideOffset > -width) {
				slideOffset -= scrollAmount;
				repaint(0, submenuTop, width, submenuImage.getHeight(this));
				try { Thread.sleep(scrollDelay); } catch(InterruptedException e) {}
			}
		}
		submenuVisible = false;
        while (true) {
            boolean buttonsMoved = false;
            for (int i = 0; i < buttonRects.length; i++) {
				if(buttonRects[i].y > buttonHeight * i) {
                    // Moves each button up toward i*buttonHeight without overshooting, and stops
                    // once no button moved.
                    buttonRects[i].y = Math.max(buttonRects[i].y - scrollAmount, buttonHeight * i);
                    buttonsMoved = true;
                }
            }
            if (!buttonsMoved) break;
            repaint();
            try { Thread.sleep(scrollDelay); } catch(InterruptedException e) {}
        }

		// If the pointer at release time is no longer over the hovered button after the move, its
		// hover is dropped.
		if(openButton > -1 && hoverButton > -1 && !buttonRects[hoverButton].inside(lastX, lastY)) {
			int lastButton = hoverButton;
			hoverButton = -1;
			repaint(buttonRects[lastButton].x, buttonRects[lastButton].y, buttonRects[lastButton].width, buttonRects[lastButton].height);
			setHandCursor(false);
		}

        if (openButton > -1 && openButton < buttonRects.length && submenuHeights[openButton] > 0) {
			drawSubmenuImage();

			submenuVisible = false;
			slideOffset = -width;
        	// The panel starts right under the open button. For example button 0 with height 21
        	// and a panel of 58 gives a top of 21 and a bottom of 79.
        	submenuTop = buttonRects[openButton].y + buttonRects[openButton].height;
			submenuBottom = submenuTop + submenuHeights[openButton];

			while (true) {
            	boolean buttonsMoved = false;
	            for (int i = openButton+1; i < buttonRects.length; i++) {
					// Each lower button's target sits below the panel. With the same numbers,
					// button 1 goes to 79 and button 2 to 100.
					int loc = submenuTop + submenuHeights[openButton] + buttonHeight*(i-(openButton+1));
					if(buttonRects[i].y < loc) {
						buttonRects[i].y = Math.min(buttonRects[i].y + scrollAmount, loc);
						buttonsMoved = true;
					}
	            }
            	if (!buttonsMoved) break;
	            repaint(0, submenuTop, width, height);
            	try { Thread.sleep(scrollDelay); } catch(InterruptedException e) {}
	        }
		}
		
        if(openButton > -1 && submenuHeights[openButton] > 0) {
            submenuVisible = true;
            // Slides the panel in by scrollAmount per step, clamping at 0 so the last step cannot
            // overshoot.
            while(slideOffset < 0) {
                slideOffset += scrollAmount;
                if(slideOffset > 0) slideOffset = 0;
                if(fullRepaint) repaint();
					else repaint(0, submenuTop, width, submenuImage.getHeight(this));
                try { Thread.sleep(scrollDelay); } catch(InterruptedException e) {}
            }
        }
		
		animating = false;
        if(fullRepaint) repaint();
        stopAnimation();
	}

    /**
     * Stops any animation thread when the applet is stopped.
     */
    public void stop() {
		if(thread != null) {
			thread.stop();
			thread = null;
		}
	}

    /*
        This function handles server|absolute|<browser-internal>|javascript urls
     */
    private synchronized void openUrl(String urlString, String targetString) {
        // A URL starting with "$" does nothing. A URL longer than 10 characters that begins with
        // "javascript" goes to runScript. Anything else is resolved against the document base, so
        // "page.html" opens beside the hosting page in the given target.
        URL url = null;
        if(urlString == null) return;
        if(urlString.startsWith("$")) return;
        if(urlString.length() > 10 && urlString.substring(0, 10).equalsIgnoreCase("javascript")) {
            runScript(urlString);
            return;
        }
        try { url = new URL(getDocumentBase(), urlString); } catch(Exception e) { url = null; }
        if(url != null) {
            getAppletContext().showDocument(url, targetString);
        }
    }

    private synchronized void followEntryLink(int btn, int entry, int idx) {
        // Parameter names are 1-based. Indices (0,2,1) read "1-3-URL2", and the target defaults to
        // defaultTarget.
        String urlString = getParameter((btn+1) + "-" + (entry+1) + "-URL" + (idx + 1));
        if(urlString == null) return;
        openUrl(urlString, stringParam((btn+1) + "-" + (entry+1) + "-Target" + (idx + 1), defaultTarget));
    }

    // scripts run only when registered or loaded from a local file
    private synchronized void runScript(String jScript) {
        // Runs the text after the first colon in the page's window, so "javascript:alert(1)"
        // evaluates "alert(1)". This only happens for a registered menu or a local file document
        // base.
        if((registered || getDocumentBase().toString().toLowerCase().startsWith("file:")) && jScript != null && jScript != "$")
            if(!jScript.startsWith("$"))
                JSObject.getWindow(this).eval(jScript.substring(jScript.indexOf(":")+1));
    }

    /**
     * Does nothing unless the runtime allows the hand cursor and UseHandCursor is on; otherwise it
     * switches between hand and default cursors.
     */
    private void setHandCursor(boolean setting) {
		if(!handCursorAllowed || !useHandCursor) return;
        if(setting)
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        else
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Applies a selection as if the button had been clicked: it is marked selected, open and
     * hovered, then animated open. Nothing animates when the button is already selected, though
     * the entry is still updated.
     */
    private synchronized void selectButton(int btn, int ent) {
        selectedEntry = ent;
        if(btn >= -1 && selectedButton != btn) {
            selectedButton = btn;
            openButton = btn;
            hoverButton = btn;
            startAnimation();
        }
    }

}
