// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * What running an item gave: the item itself (errors land there), the name of the constant that
 * received the result ("" when none), valid (false only when the prime cache ran out of
 * memory), and the rows that HtmlFormatter.format shows.
 */
public class CompiledExpr {
    public final ItemType item;
    public String constant = "";
    public boolean valid = true;

    /** Rows of left and right text, shown as "left = right" (or "left: right" for rep). */
    final List<String[]> rows = new ArrayList<>();
    String separator = "=";

    CompiledExpr(ItemType item) {
        this.item = item;
    }

    void row(String left, String right) {
        rows.add(new String[]{left, right});
    }
}
