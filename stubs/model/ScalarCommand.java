// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package model;

/** One app command for the help search: keyword, syntax as name, description. */
public class ScalarCommand {
    public final String key;
    public final String name;
    public final String description;

    ScalarCommand(String key, String name, String description) {
        this.key = key;
        this.name = name;
        this.description = description;
    }
}
