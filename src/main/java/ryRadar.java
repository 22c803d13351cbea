/**
 * The page's broadcast of where the pointer is on the menu. ryHyperPlus transmits
 * "<Name><button>[-<entry>[-<child>]]" (1-based) over a hot spot and "-^-" when the pointer
 * leaves one; satellite applets of the same page share this class and read currentName.
 * Mouse events come on the AWT thread and satellites read on their own, hence volatile.
 */
public class ryRadar {
    /**
     * Starts at "-^-", the value also sent when the pointer leaves a hot spot.
     */
    static volatile String currentName = "-^-";

    static void transmitName(String name) {
        currentName = name;
    }
}
