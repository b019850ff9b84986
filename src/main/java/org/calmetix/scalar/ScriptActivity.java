/*
 * Provides an Android screen where the user edits a script in a syntax-highlighting editor, runs
 * the whole script or only the cursor's line through ScalarUpdateTask, and reads the accumulated
 * HTML output that appendResult adds. The saved flag, last saved text and file name are static
 * fields. onCreate loads them from the default SharedPreferences and onDestroy writes them back.
 * In between, edits, undo and redo go through updateSavedState, and saving, loading a file or
 * picking an example go through markAsSaved; both refresh the title, which is wrapped in asterisks
 * while unsaved. Output is kept in static resultText so it survives recreation. A static running
 * flag is set in onCreate, cleared in stopCurrentInstance or onDestroy, and reported by isRunning.
 */
package org.calmetix.scalar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import com.github.ahmadaghazadeh.editor.processor.TextProcessor;
import com.github.ahmadaghazadeh.editor.widget.CodeEditor;

import host.ExecutionStatusProvider;
import host.SyntaxLanguage;
import model.HtmlFormatter;
import util.AppLogger;
import util.FileUtils;

import org.calmetix.scalar.TipManager.TipType;
import org.calmetix.scalar.lite.R;

import java.io.File;
import java.util.ArrayList;

public class ScriptActivity extends BaseActivity implements ExecutionStatusProvider {

    /**
     * Log tag passed to AppLogger.debug when appendResult reports a script error.
     */
    static String TAG = AppLogger.tagFor(ScriptActivity.class.getSimpleName());
    /**
     * True only while the editor text matches savedScript. It is shown by a title without
     * asterisks, persisted under savedFlagKey in onDestroy, and read back in onCreate with a
     * default of false.
     */
    static boolean isSaved;
    /**
     * Editor text at the last save, file load or example pick. onDestroy also overwrites it with
     * the current text, so unsaved edits are restored on the next creation while isSaved stays
     * false.
     */
    static String savedScript;
    /**
     * Name shown in the title and used to prefill the save dialog. After a save or file load it
     * includes the extension; after an example pick it is the example title. Empty means the title
     * falls back to the no-title string.
     */
    static String fileName;
    /**
     * Assigned in onCreate and used again in onDestroy, so onDestroy depends on onCreate having
     * run first.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;
    /**
     * Volatile so a write from one thread is visible to reads of isRunning on other threads.
     */
    private static volatile boolean running = false;
    /**
     * All output as one HTML string. It is static so output outlives a single activity instance,
     * and it is seeded with introHtml only on the first creation in the process.
     */
    public static String resultText = "";
    /**
     * Static handle used by stopCurrentInstance; it is replaced on each creation.
     */
    static ScriptActivity instance = null;
    /**
     * Preference keys for the three persisted static fields, computed once at class load by
     * UiHelper.decode.
     */
    public static final String savedFlagKey = UiHelper.decode("t6WpjmXtODJUN");
    public static final String savedScriptKey = UiHelper.decode("t6WpjmOmWpdH");
    public static final String fileNameKey = UiHelper.decode("t6WpjmGDFU");

    /**
     * Timestamps in milliseconds of the last click and last long click on exampleButton. Each
     * handler compares them to drop the event that follows the other within 1000 ms.
     */
    static long lastClickTime = 0;
    static long lastLongClickTime = 0;
    /**
     * Counts onCreate calls across all instances in the process; only the value 1 triggers seeding
     * of resultText.
     */
    static int createCount = 0;

    /**
     * Only ever clears isSaved; markAsSaved is the only way to set it again. It goes unsaved when
     * savedScript is empty, or when the text was saved and now differs from savedScript. Example:
     * savedScript "a" and text "ab" differ in length, so isSaved becomes false. Undoing back to
     * exactly "a" leaves it false.
     */
    private void updateSavedState() {
        String currentScript = textProcessor.getText().toString();
        if (savedScript.length() == 0
                || (isSaved && (currentScript.length() != savedScript.length()
                || !currentScript.equals(savedScript)))) {
            isSaved = false;
        }
        updateTitle();
    }

    /**
     * Opens the save dialog only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * shows the rationale message if the platform asks for one, or hides the keyboard and requests
     * the permission with request code 201, and saves nothing in this call.
     */
    private void checkStoragePermissionAndSave() {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                UiHelper.showMessage(activity, getString(R.string.info_allow_external_storage));
            } else {
                UiHelper.hideKeyboard();
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        201);
            }
        } else {
            showSaveDialog();
        }
    }

    /**
     * Returns the full line containing position, without its line break. It returns "" for empty
     * text, and null for null text, a negative position or a position past the end. Example: for
     * "ab\ncd", position 4 walks start back to 3 and end forward to 4, then end++ gives
     * substring(3,5) = "cd".
     */
    private static String getLineAtPosition(String text, int position) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return "";
        }
        if (position < 0) {
            return null;
        }
        int n = text.length();
        if (position > n) {
            return null;
        }

        int start = position;
        while (start > 0 && text.charAt(start - 1) != '\n') {
            start--;
        }

        int end = position;
        int endIndex = n - 1;
        // A position sitting on a '\n' is taken as the end of the line it terminates. For "ab\ncd"
        // at position 2, end drops to 1 and the line is "ab". A position equal to the length
        // clamps end to the last index; after a trailing newline this yields "".
        if (end <= endIndex) {
            if (text.charAt(end) != '\n') {
                while (end < endIndex && text.charAt(end + 1) != '\n') {
                    end++;
                }
            } else {
                end--;
            }
        } else {
            end = endIndex;
        }
        end++;
        return text.substring(start, end);
    }

    /**
     * Returns the 1-based line number by counting '\n' characters before position. It returns 0
     * for empty text, and -1 for null text or a position outside 0..length. Example: "ab\ncd" at
     * position 3 counts the newline at index 2 and returns 2; at position 2 it returns 1.
     */
    private static int getLineNumberAt(String text, int position) {
        if (text == null) {
            return -1;
        }
        int n = text.length();
        if (n == 0) {
            return 0;
        }
        if (position < 0) {
            return -1;
        }
        if (position > text.length()) {
            return -1;
        }
        int nLines = 1;
        for (int i = 0; i < position; i++) {
            if (text.charAt(i) == '\n') {
                nLines++;
            }
        }
        return nLines;
    }

    /**
     * Splits on CRLF, CR or LF. CRLF is listed first so the alternation consumes it as one
     * separator rather than two. String.split drops trailing empty strings, so "a\nb\n" gives
     * ["a","b"], and text made only of line breaks gives an empty array.
     */
    public static String[] splitLines(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return new String[]{""};
        }
        String lineSeparator = "(\\r\\n|\\r|\\n)";
        return text.split(lineSeparator);
    }

    /**
     * Bound in onCreate. getViewName maps each of these to its analytics event name by reference
     * identity.
     */
    Button runButton;
    Button runLineButton;
    Button saveButton;
    Button openButton;
    Button exampleButton;
    Button clearResultButton;
    Button undoButton;
    Button redoButton;
    Button shareButton;
    Button lineUpButton;
    Button lineDownButton;

    NestedScrollView resultScrollView;
    TextView resultTextView;
    TextView fileNameTextView;

    /**
     * Lets the anonymous listeners below reach the activity, since this inside them refers to the
     * listener.
     */
    final ScriptActivity activity = this;

    /**
     * Most recently started run. Each run replaces it without cancelling the previous task, so
     * cancelRun and onDestroy only reach the latest one.
     */
    ScalarUpdateTask runTask;

    CodeEditor codeEditor;
    /**
     * Taken from codeEditor in onCreate. Text reads, cursor position, line jumps, undo and redo
     * all go through it.
     */
    TextProcessor textProcessor;

    /**
     * Replaces the editor content only. The example dialog's handler sets fileName and calls
     * markAsSaved afterwards, because the replacement fires the text watcher and marks the script
     * unsaved.
     */
    final void loadExample(int index) {
        String[] exampleLines = ExampleScripts.getScriptLines(index);
        this.setScriptLines(exampleLines);
    }

    /**
     * Does nothing until an instance has been created. Because running is static, the effect is
     * the same whichever instance instance points to.
     */
    public static void stopCurrentInstance() {
        if (instance != null) {
            instance.clearRunningFlag();
        }
    }


    /**
     * Reads the static fileName, so onCreate must load it before the first call. Example: fileName
     * "notes" while unsaved displays "*notes*".
     */
    private void updateTitle() {
        String title = ScriptActivity.fileName;
        if (title.length() == 0) {
            title = activity.getString(R.string.title_no_title);
        }
        if (isSaved) {
            fileNameTextView.setText(title);
        } else {
            // Asterisks mark unsaved changes.
            fileNameTextView.setText("*" + title + "*");
        }
    }


    /**
     * Removes one trailing SCRIPT_EXTENSION if present, and returns names shorter than the
     * extension unchanged. The save dialog appends the extension again, so typing a name with or
     * without it gives the same path. A name equal to the extension becomes "".
     */
    final String stripScriptExtension(String fileName) {
        if (fileName.length() < ExampleScripts.SCRIPT_EXTENSION.length()) {
            return fileName;
        } else {
            int lastPos = fileName.length() - ExampleScripts.SCRIPT_EXTENSION.length();
            String suffix = fileName.substring(lastPos);
            if (suffix.equals(ExampleScripts.SCRIPT_EXTENSION)) {
                return fileName.substring(0, lastPos);
            } else {
                return fileName;
            }
        }
    }


    /**
     * Writes only when UiHelper reports storage as writable; otherwise success stays false and the
     * failure message is shown with the path. On success, fileName becomes the last path component
     * and the current editor text becomes savedScript. The return value decides whether the save
     * dialog closes.
     */
    final boolean saveScript(String filePath, String text) {
        boolean isWritable = UiHelper.isStorageWritable(activity);
        boolean success = false;
        if (isWritable) {
            success = FileUtils.writeText(filePath, text);
        }
        if (success) {
            UiHelper.showMessage(activity, activity.getString(R.string.info_script_saved) + " " + filePath);
            fileName = new File(filePath).getName();
            markAsSaved();
        } else {
            UiHelper.showMessage(activity, activity.getString(R.string.info_script_save_unsuccessful) + " " + filePath);
        }
        return success;
    }

    final void markAsSaved() {
        isSaved = true;
        savedScript = textProcessor.getText().toString();
        updateTitle();
    }

    /**
     * Joins the script text, a dashed separator line and the plain result text. Non-breaking
     * spaces in the result are replaced with ordinary spaces. fileName is appended to the share
     * title only when non-empty.
     */
    private void shareResults() {
        String newLine = "\n-------\n";
        String resultMsg = codeEditor.getText().toString() +
                newLine + resultTextView.getText().toString().replace(TextHelper.nbsp, " ");
        String resultTitle = activity.getString(R.string.share_scalar_script_results);
        if (fileName.length() > 0)
            resultTitle += ": " + fileName;
        UiHelper.shareText(activity, resultTitle, resultMsg);
    }

    private void shareScript() {
        String scriptMsg = codeEditor.getText().toString();
        String scriptTitle = activity.getString(R.string.share_scalar_script);
        if (fileName.length() > 0)
            scriptTitle += ": " + fileName;
        UiHelper.shareText(activity, scriptTitle, scriptMsg);
    }

    /**
     * Compares by reference against the bound views and returns "" for any other view. Each
     * listener calls it once when it is created and keeps the name for its analytics events.
     */
    String getViewName(View view) {
        if (view == clearResultButton) {
            return EventNames.clearResultButton;
        } else if (view == exampleButton) {
            return EventNames.exampleButton;
        } else if (view == lineDownButton) {
            return EventNames.lineDownButton;
        } else if (view == lineUpButton) {
            return EventNames.lineUpButton;
        } else if (view == openButton) {
            return EventNames.openButton;
        } else if (view == redoButton) {
            return EventNames.redoButton;
        } else if (view == runButton) {
            return EventNames.runButton;
        } else if (view == runLineButton) {
            return EventNames.runLineButton;
        } else if (view == saveButton) {
            return EventNames.saveButton;
        } else if (view == codeEditor) {
            return EventNames.scriptCodeEditor;
        } else if (view == shareButton) {
            return EventNames.shareButton;
        } else if (view == undoButton) {
            return EventNames.undoButton;
        } else {
            return "";
        }
    }

    /**
     * Returns the number of '\n' characters plus one, and 1 for empty text. The empty line after a
     * trailing newline counts, so "a\n" gives 2. This matches getLineNumberAt at the very end of
     * such text.
     */
    int countLines() {
        String text = textProcessor.getText().toString();
        int n = text.length();
        if (n == 0) {
            return 1;
        } else {
            char[] charText = text.toCharArray();
            int count = 1;
            for (char c : charText) {
                if (c == '\n') {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * A null array leaves the editor unchanged. Otherwise the editor is cleared and each line is
     * inserted with "\n" appended, so the text always ends with a line break: ["x","y"] becomes
     * "x\ny\n". Once the watcher is attached, these edits mark the script unsaved.
     */
    public void setScriptLines(String[] lines) {
        if (lines != null) {
            textProcessor.setText("");
            codeEditor.refreshEditor();
            for (String line : lines) {
                codeEditor.insert(line + "\n");
            }
            codeEditor.refreshEditor();
        }
    }

    /**
     * Routes through splitLines, so null text leaves the editor unchanged and CR or CRLF endings
     * become LF.
     */
    public void setScriptText(String fileText) {
        String[] lines = splitLines(fileText);
        this.setScriptLines(lines);
    }

    public void clearRunningFlag() {
        ScriptActivity.running = false;
    }

    /**
     * Captures the editor text when the dialog opens; that snapshot is what gets written. The name
     * field is prefilled with fileName minus its extension. The target is rootDir/folderName/name
     * plus SCRIPT_EXTENSION. Empty names and directories are rejected, and an existing file needs
     * confirmation. The dialog closes only after a successful write.
     */
    void showSaveDialog() {
        final String text = codeEditor.getText();
        final TextInputDialog dialog = new TextInputDialog(activity, activity.getString(R.string.dialog_title_get_file_name) +
                "                         ");
        if (fileName.length() > 0) {
            dialog.setText(stripScriptExtension(fileName));
        }
        dialog.primaryButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            @Override
            public void onClick(View v) {
                UiHelper.hapticTap();
                dialog.primaryButton.startAnimation(zoomAnimation);
                String textFileName = dialog.getText();
                // An empty name only shows a message and keeps the dialog open for another try.
                if (textFileName.length() == 0) {
                    UiHelper.showMessage(activity, activity.getString(R.string.info_file_name_empty));
                } else {
                    String path = FileUtils.joinPath(FileUtils.getRootDir(activity), CalculatorConfig.folderName,
                            stripScriptExtension(textFileName) + ExampleScripts.SCRIPT_EXTENSION);

                    if (FileUtils.isDirectory(path)) {
                        UiHelper.showMessage(activity, activity.getString(R.string.info_file_name_is_a_directory));
                    } else if (FileUtils.exists(path)) {
                        UiHelper.showMessage(activity, activity.getString(R.string.info_file_name_already_exists));
                        // Replacing an existing file goes through a second dialog. Its confirm
                        // button closes itself, then closes the name dialog only when saveScript
                        // succeeds.
                        final ConfirmationDialog confirm = new ConfirmationDialog(activity, activity.getString(R.string.info_file_replace_existing));
                        confirm.primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirm.dismissDialog();
                                boolean success = saveScript(path, text);
                                if (success) {
                                    dialog.dismissDialog();
                                }
                            }
                        });
                        confirm.showIfRunning();
                    } else {
                        boolean success = saveScript(path, text);
                        if (success) {
                            dialog.dismissDialog();
                        }
                    }
                }
            }
        });
        dialog.showIfRunning();
    }

    /**
     * Passes true so the task may be interrupted if it is running. It is a no-op when nothing has
     * run yet.
     */
    void cancelRun() {
        if (runTask != null) {
            runTask.cancel(true);
        }
    }

    /**
     * Adds the echoed input, with an optional bold note, to resultText. When the compiled item has
     * errors it also adds a bold heading and the monospace error message. The heading names
     * calcResult.index when positive and otherwise repeats the escaped input. The whole
     * accumulated HTML is re-rendered, isValid is set, and code 40 finishes the activity.
     */
    void appendResult(CalcResult calcResult) {
        // Holds the lock on the result object while it is rendered and flagged as shown, so
        // another thread locking the same object never sees isValid set before the text is on
        // screen.
        synchronized (calcResult) {
            // The echoed input is HTML-escaped so characters like '<' in a script line show
            // literally instead of being parsed as markup.
            String result = commandPromptHtml + " " + HtmlFormatter.escapeHtml(calcResult.text) + "<br>";
            if (calcResult.note.length() > 0) {
                result += TextHelper.bold(calcResult.note);
            }
            resultText += result;
            if (calcResult.compiled.item.errorCount > 0) {
                if (calcResult.index > 0) {
                    result = HtmlFormatter.boldText(activity.getString(R.string.info_script_error_line_number) + " " + calcResult.index) + "<br>" +
                            HtmlFormatter.monospace(calcResult.compiled.item.errorMessage);
                } else {
                    result = HtmlFormatter.boldText(activity.getString(R.string.info_script_error_line_number) + " "
                            + HtmlFormatter.escapeHtml(calcResult.text)) + "<br>" +
                            HtmlFormatter.monospace(calcResult.compiled.item.errorMessage);
                }
                AppLogger.debug(TAG,"updateUIonSuccessfulExecute", result);
                resultText += result;
            }
            // The full resultText is parsed again on every call, so rendering work grows with the
            // total output, not just the new entry.
            resultTextView.setText(UiHelper.fromHtml(resultText));
            calcResult.isValid = true;
            // command code 40 closes the script screen
            if (calcResult.compiled.item.code == 40) {
                activity.finish();
            }
        }
        // Runs after the lock is released; it only moves the scroll view.
        UiHelper.scrollToBottom(resultScrollView);
    }

    @Override
    public boolean isRunning() {
        return ScriptActivity.running;
    }


    /**
     * Detects a picked file by comparing the size of BaseDrawerActivity.filePaths with
     * fileCountBeforePick, which the open button records. requestCode and resultCode are not
     * checked. Example: 3 entries before and 4 after loads the entry at index 3. Unreadable files,
     * empty files and files over 1000 lines are rejected with a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList filePaths = BaseDrawerActivity.filePaths;
        this.fileCountAfterPick = filePaths.size();
        if (this.fileCountAfterPick > this.fileCountBeforePick) {
            String filePath = (String) filePaths.get(fileCountAfterPick - 1);
            String[] lines = FileUtils.readLines(filePath);
            if (lines == null) {
                UiHelper.showMessage(activity, activity.getString(R.string.info_script_error_loading_can_not_read_content));
            } else if (lines.length == 0) {
                UiHelper.showMessage(activity, activity.getString(R.string.info_script_loading_no_content));
            } else if (lines.length > 1000) {
                UiHelper.showMessage(activity, activity.getString(R.string.info_script_error_loading_file_to_big));
            } else {
                // Loading fires the text watcher and marks the script unsaved, so fileName is set
                // and markAsSaved runs afterwards to show the file as saved.
                activity.setScriptLines(lines);
                AnalyticsLogger.logIntEvent(activity, EventNames.scriptCodeEditor, ActionKeys.fileLoaded, lines.length);
                fileName = new File(filePath).getName();
                markAsSaved();
            }
        } else {
            UiHelper.showMessage(activity, activity.getString(R.string.info_file_not_selected));
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the latest run before the activity leaves the screen.
        cancelRun();
        super.onBackPressed();
    }


    /**
     * Publishes instance, counts the creation and sets running before super.onCreate. It then
     * restores the persisted state, binds the views, configures the editor, and restores the saved
     * script or loads example 0. The text watcher and the button listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScriptActivity.instance = activity;
        activity.setMode(3);
        ScriptActivity.createCount += 1;
        // Set on every creation and cleared by stopCurrentInstance or onDestroy. isRunning reports
        // this flag.
        ScriptActivity.running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script);
        // Only the first creation in the process seeds the intro; later creations keep whatever
        // output has accumulated.
        if (createCount == 1) {
            resultText = activity.introHtml;
        }

        ScriptActivity.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        ScriptActivity.preferencesEditor = ScriptActivity.preferences.edit();

        // On a first run the defaults (false, "", "") make the title show the no-title string
        // wrapped in asterisks.
        ScriptActivity.isSaved = ScriptActivity.preferences.getBoolean(ScriptActivity.savedFlagKey, false);
        ScriptActivity.savedScript = ScriptActivity.preferences.getString(ScriptActivity.savedScriptKey, "");
        ScriptActivity.fileName = ScriptActivity.preferences.getString(ScriptActivity.fileNameKey, "");

        runButton = (Button) findViewById(R.id.runButton);
        runLineButton = (Button) findViewById(R.id.runLineButton);
        saveButton = (Button) findViewById(R.id.saveButton);
        openButton = (Button) findViewById(R.id.openButton);
        exampleButton = (Button) findViewById(R.id.exampleButton);
        clearResultButton = (Button) findViewById(R.id.clearResultButton);
        undoButton = (Button) findViewById(R.id.undoButton);
        redoButton = (Button) findViewById(R.id.redoButton);
        shareButton = (Button) findViewById(R.id.scriptShareButton);
        lineUpButton = (Button) findViewById(R.id.lineUpButton);
        lineDownButton = (Button) findViewById(R.id.lineDownButton);

        resultScrollView = (NestedScrollView) findViewById(R.id.scriptResultScrollView);
        resultTextView = (TextView) findViewById(R.id.scriptResultTextView);
        fileNameTextView = (TextView) findViewById(R.id.scriptFileNameTextView);

        codeEditor = (CodeEditor) findViewById(R.id.scriptCodeEditor);

        floatingImage = (ImageView) findViewById(R.id.menuOpenButton);
        AnimationHelper.makeDraggable(activity, floatingImage);

        textProcessor = codeEditor.getTextProcessor();
        textProcessor.setCursorColor(Color.parseColor("#32B648"));
        textProcessor.setBracketMatching(true);
        textProcessor.setHighlightCurrentLine(true);
        textProcessor.setSyntaxHighlight(true);
        textProcessor.setIndentLine(true);

        codeEditor.setReadOnly(false);
        codeEditor.setLanguage(new SyntaxLanguage());
        codeEditor.initEditor("", "");
        codeEditor.setLanguage(new SyntaxLanguage());
        codeEditor.refreshEditor();

        resultTextView.setText(UiHelper.fromHtml(resultText));

        helpIcon = (ImageView) findViewById(R.id.scalarLogoScriptImageView);
        animateIconRepeatedly(helpIcon);

        // Trimming makes whitespace-only saved text count as empty, which loads example 0 instead.
        // Loading an example here does not change isSaved.
        if (savedScript.trim().length() > 0) {
            this.setScriptText(savedScript);
        } else {
            this.loadExample(0);
        }
        updateTitle();


        // Attached after the initial load, so restoring the script does not reach updateSavedState
        // and the persisted isSaved survives. From then on every edit, including clears and
        // programmatic inserts, re-checks the saved state.
        textProcessor.addTextChangedListener(new TextWatcher() {

            final String viewName = getViewName(textProcessor);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSavedState();
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.textChanged);
            }
        });

        lineUpButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(lineUpButton);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                lineUpButton.startAnimation(zoomAnimation);
                int lineNumber = getLineNumberAt(codeEditor.getText(), textProcessor.getSelectionStart());
                if (lineNumber > 1) {
                    textProcessor.gotoLine(lineNumber - 1);
                }
                TipManager.showTip(activity, TipType.ScriptCursor);
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        lineUpButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(lineUpButton);

            @Override
            public boolean onLongClick(View v) {
                UiHelper.hapticLong();
                lineUpButton.startAnimation(zoomAnimation);
                // Long press jumps straight to the first line and consumes the event, so no click
                // follows.
                textProcessor.gotoLine(1);
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        lineDownButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(lineDownButton);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                lineDownButton.startAnimation(zoomAnimation);
                int lineNumber = getLineNumberAt(codeEditor.getText(), textProcessor.getSelectionStart());
                if (lineNumber < countLines()) {
                    textProcessor.gotoLine(lineNumber + 1);
                }
                TipManager.showTip(activity, TipType.ScriptCursor);
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        lineDownButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(lineDownButton);

            @Override
            public boolean onLongClick(View v) {
                UiHelper.hapticLong();
                lineDownButton.startAnimation(zoomAnimation);
                // Jumps to the last line as countLines sees it, which after a trailing newline is
                // the empty line below the text.
                textProcessor.gotoLine(countLines());
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.longClickEventKey);
                return true;
            }
        });


        runButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(runButton);

            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticTap();
                runButton.startAnimation(zoomAnimation);
                AppTracker.resumeTracking();
                TipManager.showTip(activity, TipType.ScriptRun);
                // Runs the whole editor text as lines. splitLines drops trailing blank lines, so
                // the logged count can be lower than countLines.
                String[] lines = splitLines(codeEditor.getText());
                runTask = new ScalarUpdateTask(activity);
                runTask.execute(lines);
                AnalyticsLogger.logIntEvent(activity, viewName, ActionKeys.clickEventKey, lines.length);

            }
        });


        runLineButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(runLineButton);

            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticTap();
                runLineButton.startAnimation(zoomAnimation);

                TipManager.showTip(activity, TipType.ScriptRunLine);

                // Runs only the line around the selection start as a one-element batch, and shows
                // that line in a message first.
                String currentLine = getLineAtPosition(codeEditor.getText(), textProcessor.getSelectionStart());
                String[] lines = new String[]{currentLine};
                UiHelper.showMessage(activity, currentLine);
                runTask = new ScalarUpdateTask(activity);
                runTask.execute(lines);
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(saveButton);

            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticTap();
                saveButton.startAnimation(zoomAnimation);
                // The dialog opens only when the permission is already granted; otherwise this
                // click only asks for it.
                checkStoragePermissionAndSave();
                AnalyticsLogger.logIntEvent(activity, viewName, ActionKeys.clickEventKey, codeEditor.getText().length());
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(openButton);

            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticTap();
                openButton.startAnimation(zoomAnimation);
                {
                    // Records how many paths exist before the picker opens, so onActivityResult
                    // can tell whether a new path was appended.
                    fileCountBeforePick = BaseDrawerActivity.filePaths.size();
                    StoragePermissionHelper.pickFileWithPermission(activity, UiHelper.getStartDirectory(activity));
                }
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        exampleButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(exampleButton);

            @Override
            public void onClick(View view) {
                // Ignores a click that arrives within 1000 ms of a long press. The long-press
                // handler returns false, so the platform still delivers this click when the finger
                // lifts.
                lastClickTime = System.currentTimeMillis();
                long diff = Math.abs(lastClickTime - lastLongClickTime);
                if (diff < 1000) {
                    return;
                }
                final ArrayList<String> exampleTitles = ExampleScripts.getExampleTitles();
                final ListDialog dialog = new ListDialog(activity,
                        activity.getString(R.string.dialog_title_get_script_example), exampleTitles);
                {
                    dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                            // Uses the row id as the index into exampleTitles and into
                            // ExampleScripts.
                            int index = (int) id;
                            String exampleTitle = exampleTitles.get(index);
                            UiHelper.showMessage(activity, activity.getString(R.string.loading) + ": " + exampleTitle);
                            loadExample(index);
                            AnalyticsLogger.logIntEvent(activity, viewName, ActionKeys.exampleSelected, index);
                            dialog.dismissDialog();
                            // Must follow loadExample: its edits mark the script unsaved, and
                            // markAsSaved then records the example text with its title as
                            // fileName.
                            fileName = ExampleScripts.getExampleTitle(index);
                            markAsSaved();
                        }
                    });
                    UiHelper.hapticTap();
                    exampleButton.startAnimation(zoomAnimation);
                    AppTracker.resumeTracking();
                    dialog.showIfRunning();
                }
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        exampleButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(exampleButton);

            @Override
            public boolean onLongClick(View view) {
                // The timestamp is recorded before the 1000 ms check, so a click that arrives soon
                // after this long press is dropped by the click handler.
                lastLongClickTime = System.currentTimeMillis();
                UiHelper.hapticLong();
                exampleButton.startAnimation(zoomAnimation);
                long diff = Math.abs(lastLongClickTime - lastClickTime);
                if (diff < 1000) {
                    return false;
                }
                final SearchHelpDialog dialog = new SearchHelpDialog(activity, activity.getString(R.string.dialog_title_search_help));
                {
                    dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                            dialog.dismissDialog();
                            // Indexes filteredItems by row id, so the selection refers to the list
                            // as currently filtered in the dialog.
                            HelpItem helpItem = dialog.filteredItems.get((int) id);
                            String insertText = UiHelper.getInsertText(helpItem);
                            int cursorOffset = UiHelper.getCursorOffset(helpItem);
                            textProcessor.getSelectionStart();
                            // Inserts the help item's snippet through textProcessor with its
                            // cursor offset, then opens the item's URL.
                            UiHelper.insertText(textProcessor, insertText, cursorOffset);
                            UiHelper.openUrl(helpItem.url, activity);
                        }
                    });
                    AppTracker.resumeTracking();
                    dialog.showIfRunning();
                }
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.longClickEventKey);
                // Returning false leaves the event unconsumed, so the platform also delivers
                // onClick, which the time check there discards.
                return false;
            }
        });

        clearResultButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(clearResultButton);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                AppTracker.resumeTracking();
                TipManager.showTip(activity, TipType.ClearScript);
                clearResultButton.startAnimation(zoomAnimation);
                // Clears the static resultText as well as the view, so the cleared output also
                // carries over to later creations.
                resultText = "";
                resultTextView.setText("");
                UiHelper.scrollToBottom(resultScrollView);
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        clearResultButton.setOnLongClickListener(new View.OnLongClickListener() {

            final String viewName = getViewName(clearResultButton);

            @Override
            public boolean onLongClick(View v) {
                UiHelper.hapticLong();
                AppTracker.resumeTracking();
                // Long press clears the script, not the results. The text watcher then marks it
                // unsaved, and fileName is kept.
                codeEditor.setText("", 0);
                textProcessor.setText("");
                codeEditor.refreshEditor();
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(undoButton);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                undoButton.startAnimation(zoomAnimation);
                // updateSavedState can only clear isSaved, so undoing back to the saved text still
                // leaves the title marked unsaved.
                textProcessor.undo();
                updateSavedState();
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(redoButton);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                redoButton.startAnimation(zoomAnimation);
                // Same rule as undo: redo can only clear isSaved, never set it.
                textProcessor.redo();
                updateSavedState();
                AnalyticsLogger.logScreenEvent(activity, viewName, ActionKeys.clickEventKey);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(shareButton);

            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticTap();
                shareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(activity, activity.getString(R.string.info_share_scalar_script));
                shareScript();
                // Logs the trimmed script length rather than the raw length.
                AnalyticsLogger.logIntEvent(activity, viewName, ActionKeys.clickEventKey, textProcessor.getText().toString().trim().length());
            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            final String viewName = getViewName(shareButton);

            @Override
            public boolean onLongClick(View view) {
                AppTracker.finishIfLocked(activity);
                UiHelper.hapticLong();
                shareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(activity, activity.getString(R.string.info_share_scalar_script_results));
                shareResults();
                // Long press shares the script together with its results, and consumes the event
                // so no click follows.
                AnalyticsLogger.logIntEvent(activity, viewName, ActionKeys.longClickEventKey, textProcessor.getText().toString().trim().length());
                return true;
            }
        });
        ButtonBinder.applyScriptPurchase(activity);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before the task's progress is dismissed and the task is cancelled.
        ScriptActivity.running = false;
        if (runTask != null) {
            runTask.dismissProgress();
        }
        cancelRun();
        ScriptActivity.preferencesEditor.putBoolean(ScriptActivity.savedFlagKey, ScriptActivity.isSaved);
        // Stores the current editor text, saved or not, so the next onCreate restores it together
        // with the persisted isSaved.
        ScriptActivity.savedScript = textProcessor.getText().toString();
        ScriptActivity.preferencesEditor.putString(ScriptActivity.savedScriptKey, ScriptActivity.savedScript);
        ScriptActivity.preferencesEditor.putString(ScriptActivity.fileNameKey, ScriptActivity.fileName);
        // apply queues an asynchronous write; commit then writes synchronously, so the values are
        // on disk before super.onDestroy runs.
        ScriptActivity.preferencesEditor.apply();
        ScriptActivity.preferencesEditor.commit();
        super.onDestroy();
    }
}
