/*
 * Stand-in for the browser's script window, which a Java plug-in handed to the applet through
 * JSObject.getWindow. No browser here hosts applets, so eval prints the script that reached the
 * page ("eval: <script>") and returns null.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("eval: " + script);
        return null;
    }
}
