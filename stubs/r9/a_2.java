// Replacement for the file picker's builder under the short name the code uses (the library isn't
// served): starts FilePickerActivity for a result with the request code; the picked file's absolute
// path comes back as the "result_file_path" extra with RESULT_OK.
package r9;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    private Activity activity;
    private int requestCode;
    private CharSequence title;
    private String startPath;

    /** The activity that starts the picker and gets its result. */
    public a_2 d(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The request code. */
    public a_2 h(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The title. */
    public a_2 i(CharSequence title) {
        this.title = title;
        return this;
    }

    /** The folder shown first; when it names no folder, the app's files folder is shown. */
    public a_2 g(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** An option the callers switch on; its effect isn't seen from them, so it is not read. */
    public a_2 e(boolean option) {
        return this;
    }

    /** An option the callers switch on; its effect isn't seen from them, so it is not read. */
    public a_2 f(boolean option) {
        return this;
    }

    /** Starts the picker. */
    public void c() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TITLE, title)
                .putExtra(FilePickerActivity.EXTRA_START_PATH, startPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
