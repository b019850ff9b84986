// Replacement for the file picker library's MaterialFilePicker builder (the library isn't served):
// starts FilePickerActivity for a result with the request code; the picked file's absolute path
// comes back as the "result_file_path" extra with RESULT_OK.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private CharSequence title;
    private String startPath;

    /** The activity that starts the picker and gets its result. */
    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The request code. */
    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /** The folder shown first; when it names no folder, the app's files folder is shown. */
    public MaterialFilePicker withPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** A close item in the picker's toolbar; this replacement has none, so it is not read. */
    public MaterialFilePicker withCloseMenu(boolean closeable) {
        return this;
    }

    /** Showing hidden files; this replacement always lists them, so it is not read. */
    public MaterialFilePicker withHiddenFiles(boolean show) {
        return this;
    }

    /** Starts the picker. */
    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TITLE, title)
                .putExtra(FilePickerActivity.EXTRA_START_PATH, startPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
