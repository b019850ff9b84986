// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package history;

/**
 * One keyword of the built-in list that the help search shows (Evaluator.getHistory): its type
 * and subtype (see Evaluator.getTypeName), the keyword, its syntax as name, and a description.
 */
public class HistoryEntry {
    public final int type;
    public final int subtype;
    public final String key;
    public final String name;
    public final String description;

    public HistoryEntry(int type, int subtype, String key, String name, String description) {
        this.type = type;
        this.subtype = subtype;
        this.key = key;
        this.name = name;
        this.description = description;
    }
}
