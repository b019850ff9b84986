// Replacement for the colour picker's OK listener under the short name the code uses.
package q2;

import android.content.DialogInterface;

public interface a_2 {
    /** Told of the selected colour when OK is pressed; allColors holds it too. */
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
