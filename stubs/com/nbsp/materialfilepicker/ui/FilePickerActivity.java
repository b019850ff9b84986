// Replacement for the file picker library's FilePickerActivity (the library isn't served): lists the
// folders, then the files, of a folder; a tap on a folder goes into it, ".." goes up, and a tap on a
// file returns its absolute path as the "result_file_path" extra with RESULT_OK. Back cancels. Views
// built in code.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_PATH = "start_path";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(EXTRA_TITLE);
        setTitle(title);
        String path = savedInstanceState != null ? savedInstanceState.getString(EXTRA_START_PATH)
                : getIntent().getStringExtra(EXTRA_START_PATH);
        folder = path == null ? null : new File(path);
        if (folder == null || !folder.isDirectory()) {
            folder = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        }

        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(padding, padding, padding, 0);
        pathView = new TextView(this);
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pathView.setPadding(padding, padding, padding, padding);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(pathView);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showFolder();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_START_PATH, folder.getAbsolutePath());
    }

    private void open(File file) {
        if (file.isDirectory()) {
            folder = file;
            showFolder();
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
            finish();
        }
    }

    /** Lists the folder: ".." first when there is a parent, then folders, then files, each by name. */
    private void showFolder() {
        // Files whose names start with a dot are listed with the rest, since nothing here filters
        // them. The library's own activity hides them unless its builder asks for hidden files.
        File[] files = folder.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files, (x, y) -> x.isDirectory() != y.isDirectory() ? (x.isDirectory() ? -1 : 1)
                : x.getName().compareToIgnoreCase(y.getName()));
        entries.clear();
        adapter.clear();
        File parent = folder.getAbsoluteFile().getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        for (File file : files) {
            entries.add(file);
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        pathView.setText(folder.getAbsolutePath());
    }
}
