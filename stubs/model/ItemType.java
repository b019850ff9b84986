// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package model;

import memory.Node;

/**
 * One parsed input line. type is the statement kind (25 to 28 change a setting that the app
 * then stores); errorCount > 0 with errorMessage (escaped HTML, ending with a line break) when
 * parsing or running failed; code 40 asks the screen to close.
 */
public class ItemType {
    public int type = 0;
    public int errorCount = 0;
    public String errorMessage = "";
    public int code = 0;

    /** The line, and what parse found in it (see CacheStats.parse). */
    String source = "";
    String word = "";
    String name = "";
    String[] params = new String[0];
    Node[] nodes = new Node[0];
    String body = "";
}
