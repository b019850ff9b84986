// Replacement for the colour picker dialog's builder under the short name the code uses (the
// library isn't served): a dialog with a title, a preview of the selected colour, the picker grid
// (p2.c_2) with the initial colour selected, and OK / Cancel buttons.
package q2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import p2.c_2;
import p2.d_2;

public class b_2 {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private d_2 changeListener;
    private CharSequence okText;
    private a_2 okListener;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private b_2(Context context) {
        this.context = context;
    }

    /** A new builder. */
    public static b_2 n(Context context) {
        return new b_2(context);
    }

    /** The title. */
    public b_2 l(String title) {
        this.title = title;
        return this;
    }

    /** The colour selected at first. */
    public b_2 g(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The picker style. */
    public b_2 m(c_2.c_3 style) {
        return this;
    }

    /** The number of hues offered (the columns of the grid). */
    public b_2 c(int density) {
        this.density = density;
        return this;
    }

    /** The listener told of each newly selected colour. */
    public b_2 j(d_2 changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /** The OK button and its listener. */
    public b_2 k(CharSequence text, a_2 okListener) {
        this.okText = text;
        this.okListener = okListener;
        return this;
    }

    /** The Cancel button and its listener. */
    public b_2 i(CharSequence text, DialogInterface.OnClickListener cancelListener) {
        this.cancelText = text;
        this.cancelListener = cancelListener;
        return this;
    }

    /** Builds the dialog, not yet shown. */
    public AlertDialog b() {
        final c_2 picker = new c_2(context, density, initialColor);
        final View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        picker.setOnColorChangedListener(color -> {
            preview.setBackgroundColor(color);
            if (changeListener != null) changeListener.a(color);
        });
        float scale = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * scale);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(32 * scale));
        previewParams.bottomMargin = padding;
        content.addView(preview, previewParams);
        content.addView(picker);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(okText, (dialog, which) -> {
                    int color = picker.getSelectedColor();
                    if (okListener != null) okListener.a(dialog, color, new Integer[]{color});
                })
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
