/*
 * Runs an Android screen where the user enters up to three expressions in one named variable, a
 * plotting range, optional step sizes and optional viewport bounds, and draws them on a GraphView
 * through a PlotTask. Each text field is paired with an Expression: validateAll checks them and
 * colours the fields, while drawGraph evaluates bounds and steps, applies defaults and limits, and
 * packs everything into a GraphSettings for the task. Screen state lives in the views and static
 * fields, is written to SharedPreferences on stop and destroy, and can be exported to or read from
 * a key-value script or replaced by a built-in example. A signature string built from all inputs
 * drives the unsaved marker in the title, and each clear button keeps a one-level undo. onCreate
 * binds views, reads preferences, fills fields through loadSettings (which builds the
 * expressions), and only then attaches the switch listeners and draws.
 */
package org.calmetix.scalar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.jjoe64.graphview.GraphView;

import host.ExecutionStatusProvider;
import memory.EvalContext;
import memory.Evaluator;
import memory.Expression;
import model.CacheStats;
import org.calmetix.scalar.lite.R;
import util.AppLogger;
import util.FileUtils;

import java.io.File;

/**
 * Graph Activity
 * Draws up to three function plots using GraphView library.
 * Supports cursor, scrolling, series colors, line vs point mode, and file save/load.
 */
public class GraphActivity extends BaseActivity implements ExecutionStatusProvider {
    /**
     * Log tag built once from the class's simple name through AppLogger.
     */
    static String TAG = AppLogger.tagFor(GraphActivity.class.getSimpleName());

    // ── SharedPreferences keys ─────────────────────────────────────────────
    public static String varNameKey = UiHelper.decode("JDWGDFUhNpmMUSm");
    /**
     * Each key is produced by UiHelper.decode when the class loads. The same keys are used by
     * loadSettings, savePreferences and, as labels, by buildStateString. Changing a key makes
     * stored values unreachable, so the defaults come back, and it also makes every stored
     * signature differ from a fresh one.
     */
    public static String rangeFromKey = UiHelper.decode("WDdHU7WIFhNpmMUSm");
    public static String rangeToKey = UiHelper.decode("WDdHUMIhNpmMUSm");
    public static String xMinKey = UiHelper.decode("SkpdhNpmMUSm");
    public static String xMaxKey = UiHelper.decode("SkDShNpmMUSm");
    public static String yMinKey = UiHelper.decode("AkpdhNpmMUSm");
    public static String yMaxKey = UiHelper.decode("AkDShNpmMUSm");
    public static String expr1Key = UiHelper.decode("USjWUttpIdBhNpmMUSm");
    public static String expr2Key = UiHelper.decode("USjWUttpIdQhNpmMUSm");
    public static String expr3Key = UiHelper.decode("USjWUttpIdshNpmMUSm");
    public static String expr1ColorKey = UiHelper.decode("USjWUttpIdBrITIWRpUn");
    public static String expr2ColorKey = UiHelper.decode("USjWUttpIdQrITIWRpUn");
    public static String expr3ColorKey = UiHelper.decode("USjWUttpIdsrITIWRpUn");
    public static String expr1LineKey = UiHelper.decode("USjWUttpIdBPpdUreU625IS");
    public static String expr2LineKey = UiHelper.decode("USjWUttpIdQPpdUreU625IS");
    public static String expr3LineKey = UiHelper.decode("USjWUttpIdsPpdUreU625IS");
    public static String byKey = UiHelper.decode("0AhNpmMUSm");
    public static String by1Key = UiHelper.decode("0ABhNpmMUSm");
    public static String by2Key = UiHelper.decode("0AQhNpmMUSm");
    public static String by3Key = UiHelper.decode("0AshNpmMUSm");
    public static String cursorKey = UiHelper.decode("68WtIWOnpm6e");
    public static String scrollXKey = UiHelper.decode("t6DTpdHEOnpm6e");
    public static String scrollYKey = UiHelper.decode("t6DTpdH9Onpm6e");
    public static String legendKey = UiHelper.decode("HWDjePUHUdNOnpm6e");
    /**
     * These three keys hold the state that tracks unsaved changes and the last file name, so the
     * title marker and the name survive a restart.
     */
    public static String savedKey = UiHelper.decode("HWDjeXtODJUN");
    public static String savedSignatureKey = UiHelper.decode("HWDjeOmWpdH");
    public static String fileNameKey = UiHelper.decode("HWDjeGDFU");

    // ── Color constants ─────────────────────────────────────────────────────
    static final String EXPR1_HEX = UiHelper.decode("7ysxCz");
    static final String EXPR2_HEX = UiHelper.decode("7v75uu");
    static final String EXPR3_HEX = UiHelper.decode("gxzg75");
    /**
     * Default series colours: a decoded prefix is joined to each hex constant and parsed, with the
     * second argument as the fallback. buildDefinitionString compares the current colours with
     * these values and leaves colour lines out of a script when they are equal.
     */
    static final int DEFAULT_EXPR1_COLOR = UiHelper.parseColor(UiHelper.decode("_") + EXPR1_HEX, Color.BLUE);
    static final int DEFAULT_EXPR2_COLOR = UiHelper.parseColor(UiHelper.decode("_") + EXPR2_HEX, Color.RED);
    static final int DEFAULT_EXPR3_COLOR = UiHelper.parseColor(UiHelper.decode("_") + EXPR3_HEX, Color.GREEN);
    /**
     * Text colours that validateField and validateVarName apply to a field to show whether its
     * content passed validation.
     */
    static final int VALID_TEXT_COLOR = UiHelper.parseColor(UiHelper.decode("_777777"), Color.BLACK);
    static final int ERROR_TEXT_COLOR = UiHelper.parseColor(UiHelper.decode("_77uuuu"), Color.RED);

    /**
     * Both are static and are set in onCreate. The editor is created once and reused by every
     * savePreferences call, which checks it for null so nothing is written before the first
     * onCreate.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    // State
    private static volatile boolean running = false;
    /**
     * This is assigned in onCreate and read by stopCurrentInstance.
     */
    static GraphActivity instance = null;
    /**
     * Compared in the example button's long-click handler: when the two timestamps are less than
     * 1000 ms apart, the help dialog is not opened.
     */
    static long lastClickTime = 0;
    static long lastLongClickTime = 0;
    /**
     * saved is the clean flag behind the title marker. savedSignature is the buildStateString
     * output at the last save, load or preference write. An empty signature means no state was
     * ever persisted: loadSettings then falls back to example 1, and updateSavedState treats the
     * screen as changed.
     */
    static boolean saved;
    static String savedSignature;
    static String fileName;

    /**
     * One-level undo buffers, one per input field. A clear button stores its field's text here
     * before emptying it, and a long press on that button writes it back. Clear All fills all
     * fourteen at once, replacing whatever single clears had stored.
     */
    static String undoVarName = "", undoRangeFrom = "", undoRangeTo = "", undoBy = "";
    static String undoExpr1 = "", undoBy1 = "", undoExpr2 = "", undoBy2 = "", undoExpr3 = "", undoBy3 = "";
    static String undoXMin = "", undoXMax = "", undoYMin = "", undoYMax = "";

    /**
     * Current series colours as ARGB ints. They are written by fillFields, loadSettings and the
     * colour long press, persisted as ints, painted by updateColorRings and passed to the plot as
     * series colours.
     */
    static int expr1Color, expr2Color, expr3Color;
    static int spareColor;
    /**
     * Plotting interval computed by drawGraph; an empty range field gives -5 or 5.
     */
    private static double rangeFrom, rangeTo;
    /**
     * Switch states remembered by the three switch listeners, so that turning one switch off can
     * restore the others. updateScrollFlags seeds them from the switches after loading.
     */
    static boolean cursorOn, scrollXOn, scrollYOn;

    // Shortcut to self
    final GraphActivity self = this;

    // Views
    GraphView graphView;
    TextView clearVarNameButton, clearRangeFromButton, clearRangeToButton, clearByButton;
    TextView clearExpr1Button, clearBy1Button, clearExpr2Button, clearBy2Button, clearExpr3Button, clearBy3Button;
    TextView clearXMinButton, clearXMaxButton, clearYMinButton, clearYMaxButton;
    TextView expr3TitleView, fileNameView;
    EditText varNameInput, rangeFromInput, rangeToInput, byInput;
    EditText xMinInput, xMaxInput, yMinInput, yMaxInput;
    EditText expr1Input, expr2Input, expr3Input;
    EditText by1Input, by2Input, by3Input;
    Button drawButton, shareButton, openButton, pendingOpenButton;
    Button saveButton, exampleButton, clearAllButton;
    Switch cursorSwitch, scrollXSwitch, scrollYSwitch, legendSwitch;
    CheckBox expr1LineCheck, expr2LineCheck, expr3LineCheck;
    View expr1ColorView, expr2ColorView, expr3ColorView;

    // Expressions
    EvalContext alphabet;
    /**
     * One Expression per input field, created by initExpressions and picked by field identity in
     * validateField. Only the three series expressions are bound to the shared EvalContext.
     */
    Expression rangeFromExpr, rangeToExpr, byExpr;
    Expression xMinExpr, xMaxExpr, yMinExpr, yMaxExpr;
    Expression expr1Expr, expr2Expr, expr3Expr;
    Expression by1Expr, by2Expr, by3Expr;

    /**
     * The switch listeners are kept in fields because each listener removes the others (swapping
     * in noopListener) while it flips their switches, then reattaches them.
     */
    CompoundButton.OnCheckedChangeListener cursorListener;
    CompoundButton.OnCheckedChangeListener scrollXListener;
    CompoundButton.OnCheckedChangeListener scrollYListener;
    /**
     * Does nothing on purpose. It is installed on a switch while another switch's listener calls
     * setChecked on it, so the flip cannot re-enter that switch's own logic and overwrite the
     * remembered flags.
     */
    CompoundButton.OnCheckedChangeListener noopListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        }
    };

    /**
     * Most recent plot task. drawGraph starts a new one only if this is null or reports finished;
     * onDestroy and onBackPressed cancel it.
     */
    PlotTask drawTask;

    // ── onCreate ────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Publishes this activity for stopCurrentInstance and raises the running flag before the
        // base class is created. The flag is raised again in onRestart, onStart and onResume.
        instance = self;
        setMode(2);
        Evaluator.init();
        running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        // Bind views
        graphView = findViewById(R.id.functionGraph);
        varNameInput = findViewById(R.id.varNameEditText);
        rangeFromInput = findViewById(R.id.rangeFromEditText);
        rangeToInput = findViewById(R.id.rangeToEditText);
        byInput = findViewById(R.id.byEditText);
        xMinInput = findViewById(R.id.xMinEditText);
        xMaxInput = findViewById(R.id.xMaxEditText);
        yMinInput = findViewById(R.id.yMinEditText);
        yMaxInput = findViewById(R.id.yMaxEditText);
        expr1Input = findViewById(R.id.expression1EditText);
        expr2Input = findViewById(R.id.expression2EditText);
        expr3Input = findViewById(R.id.expression3EditText);
        by1Input = findViewById(R.id.by1EditText);
        by2Input = findViewById(R.id.by2EditText);
        by3Input = findViewById(R.id.by3EditText);
        expr1ColorView = findViewById(R.id.expression1ColorView);
        expr2ColorView = findViewById(R.id.expression2ColorView);
        expr3ColorView = findViewById(R.id.expression3ColorView);
        expr1LineCheck = findViewById(R.id.expression1LineCheckBox);
        expr2LineCheck = findViewById(R.id.expression2LineCheckBox);
        expr3LineCheck = findViewById(R.id.expression3LineCheckBox);
        drawButton = findViewById(R.id.drawButton);
        shareButton = findViewById(R.id.graphShareButton);
        openButton = findViewById(R.id.graphOpenButton);
        saveButton = findViewById(R.id.graphSaveButton);
        exampleButton = findViewById(R.id.graphExampleButton);
        clearAllButton = findViewById(R.id.graphClearAllButton);
        cursorSwitch = findViewById(R.id.cursorSwitch);
        scrollXSwitch = findViewById(R.id.scrollXSwitch);
        scrollYSwitch = findViewById(R.id.scrollYSwitch);
        legendSwitch = findViewById(R.id.legendSwitch);
        clearVarNameButton = findViewById(R.id.clearVarNameButton);
        clearRangeFromButton = findViewById(R.id.clearRangeFromButton);
        clearRangeToButton = findViewById(R.id.clearRangeToButton);
        clearByButton = findViewById(R.id.clearByButton);
        clearExpr1Button = findViewById(R.id.clearExpression1Button);
        clearBy1Button = findViewById(R.id.clearBy1Button);
        clearExpr2Button = findViewById(R.id.clearExpression2Button);
        clearBy2Button = findViewById(R.id.clearBy2Button);
        clearExpr3Button = findViewById(R.id.clearExpression3Button);
        clearBy3Button = findViewById(R.id.clearBy3Button);
        expr3TitleView = findViewById(R.id.expression3TitleTextView);
        clearXMinButton = findViewById(R.id.clearXMinButton);
        clearXMaxButton = findViewById(R.id.clearXMaxButton);
        clearYMinButton = findViewById(R.id.clearYMinButton);
        clearYMaxButton = findViewById(R.id.clearYMaxButton);
        fileNameView = findViewById(R.id.graphFileNameTextView);
        // floatingImage is an inherited field; AnimationHelper.makeDraggable attaches drag
        // handling to the menu button bound here.
        floatingImage = findViewById(R.id.menuOpenButton);
        AnimationHelper.makeDraggable(self, floatingImage);

        // Set up clear buttons
        setupClearButton(clearVarNameButton, varNameInput);
        setupClearButton(clearRangeFromButton, rangeFromInput);
        setupClearButton(clearRangeToButton, rangeToInput);
        setupClearButton(clearByButton, byInput);
        setupClearButton(clearXMinButton, xMinInput);
        setupClearButton(clearXMaxButton, xMaxInput);
        setupClearButton(clearYMinButton, yMinInput);
        setupClearButton(clearYMaxButton, yMaxInput);
        setupClearButton(clearExpr1Button, expr1Input);
        setupClearButton(clearBy1Button, by1Input);
        setupClearButton(clearExpr2Button, expr2Input);
        setupClearButton(clearBy2Button, by2Input);
        setupClearButton(clearExpr3Button, expr3Input);
        setupClearButton(clearBy3Button, by3Input);

        // SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(self);
        // Preferences must be ready before loadSettings below reads them and before
        // savePreferences can write; the editor created here is kept for all later saves.
        prefsEditor = prefs.edit();
        // These three are read before loadSettings because it tests savedSignature to choose
        // between stored values and the first example, and validateAll inside it uses saved and
        // fileName for the title.
        saved = prefs.getBoolean(savedKey, false);
        savedSignature = prefs.getString(savedSignatureKey, "");
        fileName = prefs.getString(fileNameKey, "");

        // Color views
        setupColorView(expr1ColorView);
        setupColorView(expr2ColorView);
        setupColorView(expr3ColorView);

        // Checkboxes
        setupCheckBox(expr1LineCheck);
        setupCheckBox(expr2LineCheck);
        setupCheckBox(expr3LineCheck);

        // Load saved settings
        loadSettings();

        // Cursor switch logic (mutual exclusion with scrolling)
        cursorListener = new CompoundButton.OnCheckedChangeListener() {
            // The analytics tag is computed when the listener is constructed, so cursorSwitch must
            // already be bound at this point; the same holds for every listener below.
            final String logTag = analyticsName(cursorSwitch);
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean enabled) {
                Evaluator.init();
                UiHelper.hapticTap();
                // The scroll switches get noopListener while this handler flips them, so their own
                // listeners do not run and overwrite the remembered states; the real listeners are
                // put back after the branch.
                scrollXSwitch.setOnCheckedChangeListener(noopListener);
                scrollYSwitch.setOnCheckedChangeListener(noopListener);
                // Turning the cursor on remembers both scroll switch states and turns both off, so
                // this handler never leaves cursor mode and scrolling on together.
                if (enabled) {
                    cursorOn = false;
                    scrollXOn = scrollXSwitch.isChecked();
                    scrollYOn = scrollYSwitch.isChecked();
                    scrollXSwitch.setChecked(false);
                    scrollYSwitch.setChecked(false);
                } else {
                    // Turning the cursor off puts back the scroll states remembered when it was
                    // turned on, then reads the switches again so the flags match what is shown.
                    scrollXSwitch.setChecked(scrollXOn);
                    scrollYSwitch.setChecked(scrollYOn);
                    cursorOn = false;
                    scrollXOn = scrollXSwitch.isChecked();
                    scrollYOn = scrollYSwitch.isChecked();
                }
                scrollXSwitch.setOnCheckedChangeListener(scrollXListener);
                scrollYSwitch.setOnCheckedChangeListener(scrollYListener);
                // The viewport is configured from the switches' final states, not from enabled
                // alone, because the restore path may have turned scrolling back on.
                graphView.setCursorMode(enabled);
                graphView.getViewport().setScalable(scrollXSwitch.isChecked());
                graphView.getViewport().setScalableY(scrollYSwitch.isChecked());
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        };
        scrollXListener = new CompoundButton.OnCheckedChangeListener() {
            final String logTag = analyticsName(scrollXSwitch);
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean enabled) {
                Evaluator.init();
                UiHelper.hapticTap();
                // Mirrors the cursor listener: while scroll X turns on, the cursor and scroll Y
                // switches are remembered and switched off; when it turns off, they are restored
                // from the remembered flags.
                cursorSwitch.setOnCheckedChangeListener(noopListener);
                scrollYSwitch.setOnCheckedChangeListener(noopListener);
                Switch cursor = cursorSwitch;
                // The cursor state is read from the local copy, which refers to the same switch as
                // cursorSwitch.
                if (enabled) {
                    cursorOn = cursor.isChecked();
                    scrollXOn = false;
                    scrollYOn = scrollYSwitch.isChecked();
                    cursorSwitch.setChecked(false);
                    scrollYSwitch.setChecked(false);
                } else {
                    cursor.setChecked(cursorOn);
                    scrollYSwitch.setChecked(scrollYOn);
                    cursorOn = cursorSwitch.isChecked();
                    scrollXOn = false;
                    scrollYOn = scrollYSwitch.isChecked();
                }
                cursorSwitch.setOnCheckedChangeListener(cursorListener);
                scrollYSwitch.setOnCheckedChangeListener(scrollYListener);
                graphView.setCursorMode(cursorSwitch.isChecked());
                // In the GraphView library, setScalable enables zooming and scrolling along X on
                // the viewport, and setScalableY does the same for Y.
                graphView.getViewport().setScalable(enabled);
                graphView.getViewport().setScalableY(scrollYSwitch.isChecked());
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        };
        scrollYListener = new CompoundButton.OnCheckedChangeListener() {
            final String logTag = analyticsName(scrollYSwitch);
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean enabled) {
                Evaluator.init();
                UiHelper.hapticTap();
                // Same pattern for scroll Y: the cursor and scroll X switches are muted while they
                // are flipped, and then re-armed with their real listeners.
                cursorSwitch.setOnCheckedChangeListener(noopListener);
                scrollXSwitch.setOnCheckedChangeListener(noopListener);
                Switch cursor = cursorSwitch;
                if (enabled) {
                    cursorOn = cursor.isChecked();
                    scrollXOn = scrollXSwitch.isChecked();
                    scrollYOn = false;
                    cursorSwitch.setChecked(false);
                    scrollXSwitch.setChecked(false);
                } else {
                    cursor.setChecked(cursorOn);
                    scrollXSwitch.setChecked(scrollXOn);
                    cursorOn = cursorSwitch.isChecked();
                    scrollXOn = scrollXSwitch.isChecked();
                    scrollYOn = false;
                }
                cursorSwitch.setOnCheckedChangeListener(cursorListener);
                scrollXSwitch.setOnCheckedChangeListener(scrollXListener);
                graphView.setCursorMode(cursorSwitch.isChecked());
                graphView.getViewport().setScalable(scrollXSwitch.isChecked());
                // Y scaling follows this switch's new state directly, while the cursor and X
                // scaling follow the other switches after they were flipped or restored.
                graphView.getViewport().setScalableY(enabled);
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        };
        // The legend switch only gives feedback and logs an event; its state is read when drawing,
        // saving and building the signature.
        legendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            final String logTag = analyticsName(legendSwitch);
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean enabled) {
                Evaluator.init();
                UiHelper.hapticTap();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });

        // The switch listeners are attached only after loadSettings, so the setChecked calls made
        // during the first load do not run the mutual-exclusion logic. Later calls from fillFields
        // do run it.
        cursorSwitch.setOnCheckedChangeListener(cursorListener);
        scrollXSwitch.setOnCheckedChangeListener(scrollXListener);
        scrollYSwitch.setOnCheckedChangeListener(scrollYListener);
        // A click on the cursor switch shows a tip in addition to the checked-change handling
        // above.
        cursorSwitch.setOnClickListener(v -> onCursorClick(v));

        // Example button
        exampleButton.setOnClickListener(new GraphExampleClickListener(self));
        exampleButton.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(exampleButton);
            @Override
            public boolean onLongClick(View button) {
                // The timestamp is recorded before the check, so the comparison with lastClickTime
                // uses the time of this long press.
                lastLongClickTime = System.currentTimeMillis();
                Evaluator.init();
                UiHelper.hapticLong();
                exampleButton.startAnimation(zoomAnimation);
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // its click when the finger lifts.
                if (Math.abs(lastLongClickTime - lastClickTime) < 1000) return false;
                // The focused field is captured now, while it still has focus. When a help item is
                // chosen, its insert text goes into that field at the item's cursor offset, and
                // the item's url is opened even when no field was focused.
                EditText focusedField = getActiveEditText();
                final SearchHelpDialog helpDialog = new SearchHelpDialog(self, self.getString(R.string.dialog_title_search_help));
                helpDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        helpDialog.dismissDialog();
                        // Items are looked up in filteredItems by the row id, which the dialog's
                        // list supplies.
                        HelpItem item = helpDialog.filteredItems.get((int) id);
                        if (focusedField != null) {
                            String text = UiHelper.getInsertText(item);
                            int cursor = UiHelper.getCursorOffset(item);
                            UiHelper.insertText(focusedField, text, cursor);
                        }
                        UiHelper.openUrl(item.url, self);
                    }
                });
                AppTracker.resumeTracking();
                helpDialog.showIfRunning();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.longClickEventKey);
                return false;
            }
        });

        // Draw button
        drawButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(drawButton);
            @Override
            public void onClick(View button) {
                Evaluator.init();
                AppTracker.finishIfLocked(self);
                UiHelper.hapticTap();
                drawButton.startAnimation(zoomAnimation);
                // Counts the non-empty series only for the analytics event, using untrimmed text;
                // drawGraph repeats the checks on trimmed text.
                int count = 0;
                if (isNonEmpty(expr1Input.getText().toString())) count++;
                if (isNonEmpty(expr2Input.getText().toString())) count++;
                if (isNonEmpty(expr3Input.getText().toString())) count++;
                AnalyticsLogger.logIntEvent(self, logTag, ActionKeys.clickEventKey, count);
                AppTracker.resumeTracking();
                drawGraph();
            }
        });

        // Clear All button
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(clearAllButton);
            @Override
            public void onClick(View button) {
                Evaluator.init();
                UiHelper.hapticTap();
                clearAllButton.startAnimation(zoomAnimation);
                // Every field's text is copied into its undo buffer before the fields are emptied,
                // so a later long press on this button can bring them back.
                undoVarName = varNameInput.getText().toString();
                undoRangeFrom = rangeFromInput.getText().toString();
                undoRangeTo = rangeToInput.getText().toString();
                undoBy = byInput.getText().toString();
                undoExpr1 = expr1Input.getText().toString();
                undoBy1 = by1Input.getText().toString();
                undoExpr2 = expr2Input.getText().toString();
                undoBy2 = by2Input.getText().toString();
                undoExpr3 = expr3Input.getText().toString();
                undoBy3 = by3Input.getText().toString();
                undoXMin = xMinInput.getText().toString();
                undoXMax = xMaxInput.getText().toString();
                undoYMin = yMinInput.getText().toString();
                undoYMax = yMaxInput.getText().toString();
                varNameInput.setText("");
                rangeFromInput.setText("");
                rangeToInput.setText("");
                byInput.setText("");
                expr1Input.setText("");
                by1Input.setText("");
                expr2Input.setText("");
                by2Input.setText("");
                expr3Input.setText("");
                by3Input.setText("");
                xMinInput.setText("");
                xMaxInput.setText("");
                yMinInput.setText("");
                yMaxInput.setText("");
                AppTracker.resumeTracking();
                UiHelper.showMessage(self, self.getString(R.string.info_graph_clear_all));
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });
        clearAllButton.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(clearAllButton);
            @Override
            public boolean onLongClick(View button) {
                Evaluator.init();
                UiHelper.hapticLong();
                clearAllButton.startAnimation(zoomAnimation);
                // The current texts are held in locals so that, once the buffers are written into
                // the fields, the buffers can receive the texts that were replaced. The long press
                // therefore swaps fields and buffers, and a second long press swaps them back.
                String va = varNameInput.getText().toString();
                String rf = rangeFromInput.getText().toString();
                String rt = rangeToInput.getText().toString();
                String b = byInput.getText().toString();
                String e1 = expr1Input.getText().toString();
                String b1 = by1Input.getText().toString();
                String e2 = expr2Input.getText().toString();
                String b2 = by2Input.getText().toString();
                String e3 = expr3Input.getText().toString();
                String b3 = by3Input.getText().toString();
                String xmi = xMinInput.getText().toString();
                String xma = xMaxInput.getText().toString();
                String ymi = yMinInput.getText().toString();
                String yma = yMaxInput.getText().toString();
                // Each field takes the text stored by the last Clear All or by its own clear
                // button.
                varNameInput.setText(undoVarName);
                rangeFromInput.setText(undoRangeFrom);
                rangeToInput.setText(undoRangeTo);
                byInput.setText(undoBy);
                expr1Input.setText(undoExpr1);
                by1Input.setText(undoBy1);
                expr2Input.setText(undoExpr2);
                by2Input.setText(undoBy2);
                expr3Input.setText(undoExpr3);
                by3Input.setText(undoBy3);
                xMinInput.setText(undoXMin);
                xMaxInput.setText(undoXMax);
                yMinInput.setText(undoYMin);
                yMaxInput.setText(undoYMax);
                undoVarName = varNameInput.getText().toString();
                undoRangeFrom = rangeFromInput.getText().toString();
                undoRangeTo = rangeToInput.getText().toString();
                undoBy = byInput.getText().toString();
                undoExpr1 = expr1Input.getText().toString();
                undoBy1 = by1Input.getText().toString();
                undoExpr2 = expr2Input.getText().toString();
                undoBy2 = by2Input.getText().toString();
                undoExpr3 = expr3Input.getText().toString();
                undoBy3 = by3Input.getText().toString();
                undoXMin = xMinInput.getText().toString();
                undoXMax = xMaxInput.getText().toString();
                undoYMin = yMinInput.getText().toString();
                undoYMax = yMaxInput.getText().toString();
                // Each buffer ends up holding the text its field had before this long press, which
                // makes the next long press undo this one.
                undoVarName = va; undoRangeFrom = rf; undoRangeTo = rt; undoBy = b;
                undoExpr1 = e1; undoBy1 = b1; undoExpr2 = e2; undoBy2 = b2;
                undoExpr3 = e3; undoBy3 = b3; undoXMin = xmi; undoXMax = xma;
                undoYMin = ymi; undoYMax = yma;
                AppTracker.resumeTracking();
                UiHelper.showMessage(self, self.getString(R.string.info_graph_clear_all));
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Open button
        openButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(openButton);
            @Override
            public void onClick(View button) {
                AppTracker.finishIfLocked(self);
                Evaluator.init();
                UiHelper.hapticTap();
                openButton.startAnimation(zoomAnimation);
                // Records the size of the shared BaseDrawerActivity.filePaths list so
                // onActivityResult can tell whether the picker appended a path. pendingOpenButton
                // tells it which button started the pick.
                fileCountBeforePick = BaseDrawerActivity.filePaths.size();
                pendingOpenButton = openButton;
                StoragePermissionHelper.pickFileWithPermission(self, UiHelper.getStartDirectory(self));
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });

        // Save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(saveButton);
            @Override
            public void onClick(View button) {
                Evaluator.init();
                AppTracker.finishIfLocked(self);
                // The save dialog opens only through requestSaveStoragePermission, once write
                // permission is granted.
                requestSaveStoragePermission();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });

        // Share button
        shareButton.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(shareButton);
            @Override
            public void onClick(View button) {
                Evaluator.init();
                AppTracker.finishIfLocked(self);
                UiHelper.hapticTap();
                shareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(self, self.getString(R.string.info_share_graph));
                // Image export goes through requestShareStoragePermission, which exports at once
                // only if write permission is already granted.
                requestShareStoragePermission();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(shareButton);
            @Override
            public boolean onLongClick(View button) {
                UiHelper.hapticLong();
                shareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(self, self.getString(R.string.info_share_graph_definition));
                // The long press shares the text definition instead of an image, so no storage
                // permission is needed.
                shareGraphDefinition();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.longClickEventKey);
                return true;
            }
        });

        ButtonBinder.applyGraphPurchase(self);
        // Draws once with the loaded settings; drawGraph returns early if any field fails
        // validation or nothing is entered.
        drawGraph();
    }

    // ── Lifecycle ───────────────────────────────────────────────────────────
    @Override
    public void onRestart() {
        super.onRestart();
        // running is raised on every return to the foreground, so isRunning reports true again
        // after a stop.
        running = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    public void onStop() {
        // State is written on each stop, so edits are kept even if the activity is never resumed.
        savePreferences();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Order: the flag drops first, then any progress UI of the current task is dismissed and
        // the task cancelled, then the expressions' values, errors and caches are cleared, and
        // finally the state is saved.
        running = false;
        // drawTask is read once into a local so the null check and the call refer to the same
        // task.
        PlotTask task = drawTask;
        if (task != null) task.dismissProgress();
        cancelDrawTask();
        resetSeries();
        savePreferences();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancels an unfinished plot before leaving; cancelDrawTask does nothing if no task was
        // started.
        cancelDrawTask();
        super.onBackPressed();
    }

    @Override
    public boolean isRunning() {
        // running is static, so this reports the latest lifecycle change of any instance of this
        // activity.
        return running;
    }

    // ── Public API ──────────────────────────────────────────────────────────
    public static void stopCurrentInstance() {
        // Reads the published instance once. It does nothing if no instance was ever created, and
        // otherwise only lowers the running flag.
        GraphActivity activity = instance;
        if (activity != null) activity.clearRunning();
    }

    public void clearRunning() {
        // Only lowers the shared flag; nothing here finishes the activity or cancels the draw
        // task.
        running = false;
    }

    // ── Initialization ──────────────────────────────────────────────────────
    public void initExpressions() {
        // Creates new Expression objects on every call, so loadSettings and applyScript drop all
        // earlier parse state. The context is built from a fixed symbol string.
        alphabet = new EvalContext("qwertyuiopasdfghjklzxcvbnm1234567890");
        rangeFromExpr = new Expression();
        rangeToExpr = new Expression();
        xMinExpr = new Expression();
        xMaxExpr = new Expression();
        yMinExpr = new Expression();
        yMaxExpr = new Expression();
        byExpr = new Expression();
        expr1Expr = new Expression();
        expr2Expr = new Expression();
        expr3Expr = new Expression();
        by1Expr = new Expression();
        by2Expr = new Expression();
        by3Expr = new Expression();
        // Each new expression is registered with CacheStats.
        CacheStats.register(rangeFromExpr);
        CacheStats.register(rangeToExpr);
        CacheStats.register(rangeFromExpr);
        CacheStats.register(xMinExpr);
        CacheStats.register(xMaxExpr);
        CacheStats.register(yMinExpr);
        CacheStats.register(yMaxExpr);
        CacheStats.register(expr1Expr);
        CacheStats.register(expr2Expr);
        CacheStats.register(expr3Expr);
        CacheStats.register(byExpr);
        CacheStats.register(by1Expr);
        CacheStats.register(by2Expr);
        CacheStats.register(by3Expr);
        // applyVarNameToAll reads varNameInput, so the fields must be filled before this method
        // runs. Only the three series expressions are bound to the shared context, which
        // validateExpression and drawGraph update with the variable name.
        applyVarNameToAll();
        expr1Expr.bindContext(alphabet);
        expr2Expr.bindContext(alphabet);
        expr3Expr.bindContext(alphabet);
    }

    public void resetSeries() {
        // Wipes computed values, errors and caches so nothing from a previous plot carries into
        // the next one. It dereferences every expression field, so initExpressions must have run
        // first.
        rangeFromExpr.clearValues();
        rangeToExpr.clearValues();
        byExpr.clearValues();
        xMinExpr.clearValues();
        xMaxExpr.clearValues();
        yMinExpr.clearValues();
        yMaxExpr.clearValues();
        expr1Expr.clearValues();
        expr2Expr.clearValues();
        expr3Expr.clearValues();
        by1Expr.clearValues();
        by2Expr.clearValues();
        by3Expr.clearValues();
        rangeFromExpr.clearErrors();
        rangeToExpr.clearErrors();
        byExpr.clearErrors();
        expr1Expr.clearErrors();
        expr2Expr.clearErrors();
        expr3Expr.clearErrors();
        by1Expr.clearErrors();
        by2Expr.clearErrors();
        by3Expr.clearErrors();
        rangeFromExpr.clearCache();
        rangeToExpr.clearCache();
        byExpr.clearCache();
        expr1Expr.clearCache();
        expr2Expr.clearCache();
        expr3Expr.clearCache();
        by1Expr.clearCache();
        by2Expr.clearCache();
        by3Expr.clearCache();
    }

    /** Apply a script (GraphExample) to populate all fields. */
    final boolean applyScript(GraphExample script) {
        Evaluator.init();
        // resetSeries runs before the null check, so even a failed load clears the old plot data.
        resetSeries();
        if (script == null) {
            UiHelper.showMessage(self, self.getString(R.string.info_graph_loading_error));
            return false;
        }
        // Fields are filled first because initExpressions reads the variable name from
        // varNameInput. Validation, the colour rings and the redraw then use the new values.
        fillFields(script);
        initExpressions();
        validateAll();
        updateColorRings();
        // infoMessage must be non-null; a non-empty message is shown before the graph is drawn.
        if (script.infoMessage.length() > 0) {
            UiHelper.showMessage(self, script.infoMessage);
        }
        drawGraph();
        return true;
    }

    private void fillFields(GraphExample s) {
        // Every value comes from the script as it is. Empty strings leave the field empty, and
        // drawGraph then applies its defaults.
        varNameInput.setText(s.varName);
        rangeFromInput.setText(s.rangeFrom);
        rangeToInput.setText(s.rangeTo);
        byInput.setText(s.by);
        xMinInput.setText(s.xMin);
        xMaxInput.setText(s.xMax);
        yMinInput.setText(s.yMin);
        yMaxInput.setText(s.yMax);
        expr1Input.setText(s.expr1);
        expr2Input.setText(s.expr2);
        expr3Input.setText(s.expr3);
        by1Input.setText(s.step1);
        by2Input.setText(s.step2);
        by3Input.setText(s.step3);
        // Color.parseColor accepts only #RRGGBB or #AARRGGBB, so each colorN is six or eight hex
        // digits without the '#'; any other value gives that series' default colour.
        expr1Color = UiHelper.parseColor("#" + s.color1, DEFAULT_EXPR1_COLOR);
        expr2Color = UiHelper.parseColor("#" + s.color2, DEFAULT_EXPR2_COLOR);
        expr3Color = UiHelper.parseColor("#" + s.color3, DEFAULT_EXPR3_COLOR);
        expr1LineCheck.setChecked(s.line1);
        expr2LineCheck.setChecked(s.line2);
        expr3LineCheck.setChecked(s.line3);
        legendSwitch.setChecked(s.legend);
        // Once the switch listeners are attached, each of these calls runs them when the state
        // changes. Turning scroll X or Y on switches the cursor off, so when a script asks for
        // several of these switches only the last one turned on stays on. Example: cursor, scaleX
        // and scaleY all true end with only scroll Y checked.
        cursorSwitch.setChecked(s.cursor);
        scrollXSwitch.setChecked(s.scaleX);
        scrollYSwitch.setChecked(s.scaleY);
    }

    /** Load settings from SharedPreferences. */
    private void loadSettings() {
        // An empty signature means nothing was ever saved, so the first built-in example fills the
        // screen instead of the stored values.
        if (savedSignature.trim().length() == 0) {
            fillFields(GraphExample.getExample(1));
        } else {
            // The decoded defaults apply only when a key is missing from the preferences.
            varNameInput.setText(prefs.getString(varNameKey, UiHelper.decode("S")));
            rangeFromInput.setText(prefs.getString(rangeFromKey, UiHelper.decode("}B.C,jp")));
            rangeToInput.setText(prefs.getString(rangeToKey, UiHelper.decode("B.C,jp")));
            xMinInput.setText(prefs.getString(xMinKey, ""));
            xMaxInput.setText(prefs.getString(xMaxKey, ""));
            yMinInput.setText(prefs.getString(yMinKey, ""));
            yMaxInput.setText(prefs.getString(yMaxKey, ""));
            expr1Input.setText(prefs.getString(expr1Key, UiHelper.decode("tpd]S{")));
            expr2Input.setText(prefs.getString(expr2Key, UiHelper.decode("6It]S{")));
            expr3Input.setText(prefs.getString(expr3Key, ""));
            byInput.setText(prefs.getString(byKey, ""));
            by1Input.setText(prefs.getString(by1Key, ""));
            by2Input.setText(prefs.getString(by2Key, ""));
            by3Input.setText(prefs.getString(by3Key, ""));
            cursorSwitch.setChecked(prefs.getBoolean(cursorKey, true));
            scrollXSwitch.setChecked(prefs.getBoolean(scrollXKey, false));
            scrollYSwitch.setChecked(prefs.getBoolean(scrollYKey, false));
            legendSwitch.setChecked(prefs.getBoolean(legendKey, false));
            // Colours are stored as raw ints, so any alpha is kept here, unlike script files,
            // which store only six hex digits.
            expr1Color = prefs.getInt(expr1ColorKey, DEFAULT_EXPR1_COLOR);
            expr2Color = prefs.getInt(expr2ColorKey, DEFAULT_EXPR2_COLOR);
            expr3Color = prefs.getInt(expr3ColorKey, DEFAULT_EXPR3_COLOR);
            expr1LineCheck.setChecked(prefs.getBoolean(expr1LineKey, true));
            expr2LineCheck.setChecked(prefs.getBoolean(expr2LineKey, true));
            expr3LineCheck.setChecked(prefs.getBoolean(expr3LineKey, true));
        }
        // initExpressions must run after the fields are filled because it reads the variable name
        // from varNameInput.
        initExpressions();
        // Focus gain shows tips specific to the field, and focus loss re-validates the whole
        // screen.
        setupFocusListener(varNameInput);
        setupFocusListener(rangeFromInput);
        setupFocusListener(rangeToInput);
        setupFocusListener(xMinInput);
        setupFocusListener(xMaxInput);
        setupFocusListener(yMinInput);
        setupFocusListener(yMaxInput);
        setupFocusListener(expr1Input);
        setupFocusListener(expr2Input);
        setupFocusListener(expr3Input);
        setupFocusListener(byInput);
        setupFocusListener(by1Input);
        setupFocusListener(by2Input);
        setupFocusListener(by3Input);
        updateColorRings();
        // Seeds the remembered switch flags from the loaded switch states, before any switch
        // listener exists.
        updateScrollFlags();
        validateAll();
    }

    /** Save settings to SharedPreferences. */
    public void savePreferences() {
        // The editor is null until the first onCreate, so a save before that is skipped instead of
        // failing.
        if (prefsEditor == null) return;
        prefsEditor.putString(varNameKey, varNameInput.getText().toString());
        prefsEditor.putString(rangeFromKey, rangeFromInput.getText().toString());
        prefsEditor.putString(rangeToKey, rangeToInput.getText().toString());
        prefsEditor.putString(xMinKey, xMinInput.getText().toString());
        prefsEditor.putString(xMaxKey, xMaxInput.getText().toString());
        prefsEditor.putString(yMinKey, yMinInput.getText().toString());
        prefsEditor.putString(yMaxKey, yMaxInput.getText().toString());
        prefsEditor.putString(expr1Key, expr1Input.getText().toString());
        prefsEditor.putString(expr2Key, expr2Input.getText().toString());
        prefsEditor.putString(expr3Key, expr3Input.getText().toString());
        prefsEditor.putString(byKey, byInput.getText().toString());
        prefsEditor.putString(by1Key, by1Input.getText().toString());
        prefsEditor.putString(by2Key, by2Input.getText().toString());
        prefsEditor.putString(by3Key, by3Input.getText().toString());
        prefsEditor.putBoolean(cursorKey, cursorSwitch.isChecked());
        prefsEditor.putBoolean(scrollXKey, scrollXSwitch.isChecked());
        prefsEditor.putBoolean(scrollYKey, scrollYSwitch.isChecked());
        prefsEditor.putBoolean(legendKey, legendSwitch.isChecked());
        prefsEditor.putBoolean(expr1LineKey, expr1LineCheck.isChecked());
        prefsEditor.putBoolean(expr2LineKey, expr2LineCheck.isChecked());
        prefsEditor.putBoolean(expr3LineKey, expr3LineCheck.isChecked());
        prefsEditor.putInt(expr1ColorKey, expr1Color);
        prefsEditor.putInt(expr2ColorKey, expr2Color);
        prefsEditor.putInt(expr3ColorKey, expr3Color);
        prefsEditor.putBoolean(savedKey, saved);
        // savedSignature is replaced by the current state here as well, so the next
        // updateSavedState compares against what was just persisted rather than against the last
        // file save.
        savedSignature = buildStateString();
        prefsEditor.putString(savedSignatureKey, savedSignature);
        prefsEditor.putString(fileNameKey, fileName);
        // apply() commits the edits to memory at once and writes them to disk in the background.
        prefsEditor.apply();
    }

    /** Validate all inputs. Returns true if all valid. */
    public boolean validateAll() {
        Evaluator.init();
        // Every field is validated even after one fails, so each bad field is coloured and
        // reported; the results are combined only at the end.
        boolean varOk = validateVarName();
        boolean rfOk = validateField(rangeFromInput);
        boolean rtOk = validateField(rangeToInput);
        boolean xminOk = validateField(xMinInput);
        boolean xmaxOk = validateField(xMaxInput);
        boolean yminOk = validateField(yMinInput);
        boolean ymaxOk = validateField(yMaxInput);
        boolean e1Ok = validateField(expr1Input);
        boolean e2Ok = validateField(expr2Input);
        boolean e3Ok = validateField(expr3Input);
        boolean byOk = validateField(byInput);
        boolean b1Ok = validateField(by1Input);
        boolean b2Ok = validateField(by2Input);
        boolean b3Ok = validateField(by3Input);
        // The screen is valid only when all fourteen checks pass, the variable name included.
        boolean ok = varOk && rfOk && rtOk && e1Ok && e2Ok && e3Ok && byOk && b1Ok && b2Ok && b3Ok && xminOk && xmaxOk && yminOk && ymaxOk;
        // Every validation also refreshes the unsaved marker in the title.
        updateSavedState();
        return ok;
    }

    /** Validate a single expression field. */
    private boolean validateField(EditText field) {
        Evaluator.init();
        String text = field.getText().toString().trim();
        // The field is mapped to its Expression by identity. The field must be one of the thirteen
        // expression inputs; the variable name is checked by validateVarName instead.
        Expression expr = null;
        if (field == expr1Input) expr = expr1Expr;
        else if (field == expr2Input) expr = expr2Expr;
        else if (field == expr3Input) expr = expr3Expr;
        else if (field == byInput) expr = byExpr;
        else if (field == by1Input) expr = by1Expr;
        else if (field == by2Input) expr = by2Expr;
        else if (field == by3Input) expr = by3Expr;
        else if (field == rangeFromInput) expr = rangeFromExpr;
        else if (field == rangeToInput) expr = rangeToExpr;
        else if (field == xMinInput) expr = xMinExpr;
        else if (field == xMaxInput) expr = xMaxExpr;
        else if (field == yMinInput) expr = yMinExpr;
        else if (field == yMaxInput) expr = yMaxExpr;
        // The source is set even for an empty field, so the Expression always holds the field's
        // current trimmed text.
        expr.setSource(text);
        boolean emptyField = text.length() == 0;
        boolean ok;
        // An empty field counts as valid: drawGraph substitutes defaults for empty ranges, steps
        // and viewport bounds, and an empty series is simply not drawn.
        if (emptyField) ok = true;
        else ok = validateExpression(expr);
        if (ok) {
            field.setTextColor(VALID_TEXT_COLOR);
        } else {
            field.setTextColor(ERROR_TEXT_COLOR);
            String msg = "";
            // Series errors add the series number to the shared message, for example ": 2" for the
            // second expression.
            if (field == expr1Input) msg = self.getString(R.string.info_graph_series_error) + ": 1";
            else if (field == expr2Input) msg = self.getString(R.string.info_graph_series_error) + ": 2";
            else if (field == expr3Input) msg = self.getString(R.string.info_graph_series_error) + ": 3";
            else if (field == rangeFromInput) msg = self.getString(R.string.info_graph_range_from_error);
            else if (field == rangeToInput) msg = self.getString(R.string.info_graph_range_to_error);
            else if (field == xMinInput) msg = self.getString(R.string.info_graph_x_min_error);
            else if (field == xMaxInput) msg = self.getString(R.string.info_graph_x_max_error);
            else if (field == yMinInput) msg = self.getString(R.string.info_graph_y_min_error);
            else if (field == yMaxInput) msg = self.getString(R.string.info_graph_y_max_error);
            UiHelper.showMessage(self, msg);
        }
        return ok;
    }

    private boolean validateExpression(Expression expr) {
        Evaluator.init();
        // The context's variable name is refreshed before checking, so series expressions are
        // checked against the name currently typed.
        alphabet.setVarName(varNameInput.getText().toString().trim());
        // isValid is called between beginCheck and endCheck.
        expr.beginCheck();
        boolean ok = expr.isValid();
        expr.endCheck();
        return ok;
    }

    private boolean validateVarName() {
        Evaluator.init();
        String name = varNameInput.getText().toString().trim();
        boolean ok;
        // An empty name is rejected before the regex. The regex asks for a letter or underscore
        // followed by letters, digits or underscores; its surrounding-whitespace parts match
        // nothing here, because the text is trimmed first.
        if (name.length() == 0) ok = false;
        else ok = Evaluator.matchesRegex(name, "(\\s)*([a-zA-Z_])+([a-zA-Z0-9_])*(\\s)*");
        if (ok) {
            varNameInput.setTextColor(VALID_TEXT_COLOR);
        } else {
            varNameInput.setTextColor(ERROR_TEXT_COLOR);
            UiHelper.showMessage(self, self.getString(R.string.info_graph_var_name_error));
        }
        return ok;
    }

    /** Apply current varName to all expressions. */
    private void applyVarNameToAll() {
        applyVarName(rangeFromExpr);
        applyVarName(rangeToExpr);
        applyVarName(rangeFromExpr);
        applyVarName(xMinExpr);
        applyVarName(xMaxExpr);
        applyVarName(yMinExpr);
        applyVarName(yMaxExpr);
        applyVarName(expr1Expr);
        applyVarName(expr2Expr);
        applyVarName(expr3Expr);
        applyVarName(byExpr);
        applyVarName(by1Expr);
        applyVarName(by2Expr);
        applyVarName(by3Expr);
    }

    private void applyVarName(Expression expr) {
        // Uses the trimmed name, so surrounding spaces in the field do not change which variable
        // the expressions use.
        String name = varNameInput.getText().toString().trim();
        // The same name is set as the single input, output and default of the expression.
        expr.setInputs(new String[]{name});
        expr.setOutputs(new String[]{name});
        expr.setDefaults(new String[]{name});
    }

    /** Main draw: validate, compute ranges, start PlotTask. */
    private boolean drawGraph() {
        Evaluator.init();
        // Nothing is plotted unless every field validates; validateAll also sets each Expression's
        // source from its field.
        boolean allValid = validateAll();
        if (!allValid) return false;

        // Read current values
        String varName = varNameInput.getText().toString().trim();
        String rangeFrom_str = rangeFromInput.getText().toString().trim();
        String rangeTo_str = rangeToInput.getText().toString().trim();
        String xMin_str = xMinInput.getText().toString().trim();
        String xMax_str = xMaxInput.getText().toString().trim();
        String yMin_str = yMinInput.getText().toString().trim();
        String yMax_str = yMaxInput.getText().toString().trim();
        String expr1_str = expr1Input.getText().toString().trim();
        String expr2_str = expr2Input.getText().toString().trim();
        String expr3_str = expr3Input.getText().toString().trim();
        String by_str = byInput.getText().toString().trim();
        String by1_str = by1Input.getText().toString().trim();
        String by2_str = by2Input.getText().toString().trim();
        String by3_str = by3Input.getText().toString().trim();

        // The context's variable name is refreshed before any evaluate call below.
        alphabet.setVarName(varName);
        rangeFromExpr.setSource(rangeFrom_str);
        rangeToExpr.setSource(rangeTo_str);
        xMinExpr.setSource(xMin_str);
        xMaxExpr.setSource(xMax_str);
        yMinExpr.setSource(yMin_str);
        yMaxExpr.setSource(yMax_str);
        expr1Expr.setSource(expr1_str);
        expr2Expr.setSource(expr2_str);
        expr3Expr.setSource(expr3_str);
        byExpr.setSource(by_str);
        by1Expr.setSource(by1_str);
        by2Expr.setSource(by2_str);
        by3Expr.setSource(by3_str);

        // Determine which series are enabled
        boolean enabled1 = isNonEmpty(expr1_str);
        boolean enabled2 = isNonEmpty(expr2_str);
        boolean enabled3 = isNonEmpty(expr3_str);
        boolean byDefined = isNonEmpty(by_str);
        boolean by1Defined = isNonEmpty(by1_str);
        boolean by2Defined = isNonEmpty(by2_str);
        boolean by3Defined = isNonEmpty(by3_str);
        boolean rangeFromDefined = isNonEmpty(rangeFrom_str);
        boolean rangeToDefined = isNonEmpty(rangeTo_str);
        boolean xMinDefined = isNonEmpty(xMin_str);
        boolean xMaxDefined = isNonEmpty(xMax_str);
        boolean yMinDefined = isNonEmpty(yMin_str);
        boolean yMaxDefined = isNonEmpty(yMax_str);

        // Evaluate range bounds
        rangeFrom = rangeFromDefined ? rangeFromExpr.evaluate() : -5;
        if (rangeToDefined) rangeTo = rangeToExpr.evaluate();
        else rangeTo = 5;

        // All range checks run before returning, so every problem is reported in one pass.
        if (Double.isNaN(rangeFrom)) {
            allValid = false;
            UiHelper.showMessage(self, self.getString(R.string.info_graph_range_from_nan_error));
        }
        if (Double.isNaN(rangeTo)) {
            allValid = false;
            UiHelper.showMessage(self, self.getString(R.string.info_graph_range_to_nan_error));
        }
        if (Double.isInfinite(rangeFrom)) {
            allValid = false;
            UiHelper.showMessage(self, self.getString(R.string.info_graph_range_from_infinite_error));
        }
        if (Double.isInfinite(rangeTo)) {
            allValid = false;
            UiHelper.showMessage(self, self.getString(R.string.info_graph_range_to_infinite_error));
        }
        // Equal bounds would give a zero-width interval, for example from "2" and "1+1", so they
        // are rejected.
        if (rangeFrom == rangeTo) {
            allValid = false;
            UiHelper.showMessage(self, self.getString(R.string.info_graph_range_from_equals_range_to_error));
        }
        if (!allValid) return false;

        // Evaluate viewport bounds
        double xMin = rangeFrom, xMax = rangeTo;
        if (xMinDefined) xMin = xMinExpr.evaluate();
        if (xMaxDefined) xMax = xMaxExpr.evaluate();

        if (Double.isNaN(xMin)) { allValid = false; UiHelper.showMessage(self, self.getString(R.string.info_graph_x_min_nan_error)); }
        if (Double.isNaN(xMax)) { allValid = false; UiHelper.showMessage(self, self.getString(R.string.info_graph_x_max_nan_error)); }
        if (Double.isInfinite(xMin)) { allValid = false; UiHelper.showMessage(self, self.getString(R.string.info_graph_x_min_infinite_error)); }
        if (Double.isInfinite(xMax)) { allValid = false; UiHelper.showMessage(self, self.getString(R.string.info_graph_x_max_infinite_error)); }
        if (xMin == xMax) { allValid = false; UiHelper.showMessage(self, self.getString(R.string.info_graph_x_min_equals_x_max_error)); }
        if (!allValid) return false;
        // Reversed viewport bounds are reported and swapped
        if (xMin > xMax) {
            UiHelper.showMessage(self, self.getString(R.string.info_graph_x_min_grater_than_x_max_error));
            double swap = xMin;
            xMin = xMax;
            xMax = swap;
        }

        // Checked after the bounds, so range errors are still reported when no series is entered.
        if (!enabled1 && !enabled2 && !enabled3) {
            UiHelper.showMessage(self, self.getString(R.string.info_graph_nothing_to_draw_error));
            return false;
        }

        // Compute default step
        int viewWidth = graphView.getWidth();
        // Before layout the view can report width 0, so the screen width in pixels is used
        // instead.
        if (viewWidth <= 0) viewWidth = getResources().getDisplayMetrics().widthPixels;
        double raw = rangeTo - rangeFrom;
        // The default step gives about one sample every two pixels: range -5 to 5 on a 1000-pixel
        // view gives 10 / 1000 * 2 = 0.02. A reversed range makes this value negative.
        double defaultStep = raw / viewWidth * 2;

        // A global step, when given, replaces the default for all three series. A series' own step
        // overrides it only when that series is enabled.
        double step = byDefined ? byExpr.evaluate() : defaultStep;
        if (Double.isNaN(step)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by_nan_error)); return false; }
        if (Double.isInfinite(step)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by_infinite_error)); return false; }

        // maxStep is the smallest step allowed, five samples per pixel: 10 / (1000 * 5) = 0.002 in
        // the example above. It uses the absolute width, so it stays positive for a reversed
        // range.
        double maxStep = Math.abs(rangeTo - rangeFrom) / (viewWidth * 5.0);
        double step1 = step, step2 = step, step3 = step;
        // A per-series step that is NaN or infinite stops the draw with a message naming that
        // series.
        if (by1Defined && enabled1) {
            step1 = by1Expr.evaluate();
            if (Double.isNaN(step1)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by1_nan_error)); return false; }
            if (Double.isInfinite(step1)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by1_infinite_error)); return false; }
        }
        if (by2Defined && enabled2) {
            step2 = by2Expr.evaluate();
            if (Double.isNaN(step2)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by2_nan_error)); return false; }
            if (Double.isInfinite(step2)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by2_infinite_error)); return false; }
        }
        if (by3Defined && enabled3) {
            step3 = by3Expr.evaluate();
            if (Double.isNaN(step3)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by3_nan_error)); return false; }
            if (Double.isInfinite(step3)) { UiHelper.showMessage(self, self.getString(R.string.info_graph_by3_infinite_error)); return false; }
        }

        // Sign abs warnings
        boolean warnNegative = false;
        // The sign pass runs before the zero pass, so a negative defaultStep from a reversed range
        // is not flipped. Example: range 5 to -5 on 1000 pixels with no step fields gives -0.02
        // for every series, which becomes 0.02 here and shows the negative-step warning.
        if (step1 < 0) { step1 = -step1; warnNegative = true; }
        if (step2 < 0) { step2 = -step2; warnNegative = true; }
        if (step3 < 0) { step3 = -step3; warnNegative = true; }

        // Zero defaults
        boolean warnDefault = false;
        // Example: a series step of 0 on range -5 to 5 at 1000 pixels becomes 0.02 and shows the
        // default-step message. For range 5 to -5 it becomes -0.02 and is left for the density
        // pass.
        if (step1 == 0) { step1 = defaultStep; warnDefault = true; }
        if (step2 == 0) { step2 = defaultStep; warnDefault = true; }
        if (step3 == 0) { step3 = defaultStep; warnDefault = true; }

        // Max density warnings
        boolean warnDensity = false;
        // Example: a step of 0.0001 on range -5 to 5 at 1000 pixels is raised to 0.002 with the
        // density warning. So is the -0.02 left over from a zero step on a reversed range.
        if (step1 < maxStep) { step1 = maxStep; warnDensity = true; }
        if (step2 < maxStep) { step2 = maxStep; warnDensity = true; }
        if (step3 < maxStep) { step3 = maxStep; warnDensity = true; }

        // Each kind of warning appears at most once, however many series were adjusted.
        if (warnNegative) UiHelper.showMessage(self, self.getString(R.string.info_graph_negative_by_warning));
        if (warnDefault) UiHelper.showMessage(self, self.getString(R.string.info_graph_default_by_applying));
        if (warnDensity) UiHelper.showMessage(self, self.getString(R.string.info_graph_max_density_warning));

        // Pack settings
        GraphSettings settings = new GraphSettings();
        // The plot task gets the shared context and the expressions themselves, along with their
        // trimmed source text as series titles.
        settings.evalContext = alphabet;
        settings.enabled1 = enabled1;
        settings.enabled2 = enabled2;
        settings.enabled3 = enabled3;
        settings.expression1 = expr1Expr;
        settings.expression2 = expr2Expr;
        settings.expression3 = expr3Expr;
        settings.title1 = expr1_str;
        settings.title2 = expr2_str;
        settings.title3 = expr3_str;
        settings.seriesColor1 = expr1Color;
        settings.seriesColor2 = expr2Color;
        settings.seriesColor3 = expr3Color;
        // The barStyle flags carry the inverse of the line checkbox states: a ticked box draws a line.
        settings.barStyle1 = !expr1LineCheck.isChecked();
        settings.barStyle2 = !expr2LineCheck.isChecked();
        settings.barStyle3 = !expr3LineCheck.isChecked();
        // The plotting interval goes into xMin and xMax. The viewport bounds, which may be
        // overridden or swapped, go into viewportXMin and viewportXMax.
        settings.xMin = rangeFrom;
        settings.xMax = rangeTo;
        settings.step1 = step1;
        settings.step2 = step2;
        settings.step3 = step3;
        settings.viewportXMin = xMin;
        settings.viewportXMax = xMax;
        // Each flag tells the task whether the matching Y bound was entered; userYMin and userYMax
        // are assigned only in that case.
        settings.userYMinSet = yMinDefined;
        settings.userYMaxSet = yMaxDefined;
        if (yMinDefined) settings.userYMin = yMinExpr.evaluate();
        if (yMaxDefined) settings.userYMax = yMaxExpr.evaluate();
        settings.cursorEnabled = cursorSwitch.isChecked();
        settings.scalableX = scrollXSwitch.isChecked();
        settings.scalableY = scrollYSwitch.isChecked();
        settings.legendVisible = legendSwitch.isChecked();
        settings.graphView = graphView;

        // A new task starts only when none exists or the last one reports finished.
        if (drawTask == null) {
            drawTask = new PlotTask(self, settings);
            drawTask.execute();
        } else if (drawTask.finished) {
            drawTask = new PlotTask(self, settings);
            drawTask.execute();
        } else {
            // While a task is still running this request is not plotted: the user is told, and the
            // running task is asked to cancel. drawGraph still returns true.
            UiHelper.showMessage(self, self.getString(R.string.info_scalar_previous_task_alive));
            drawTask.cancel(true);
        }
        return true;
    }

    void cancelDrawTask() {
        // Does nothing when no task has been started.
        if (drawTask != null) drawTask.cancel(true);
    }

    // ── Input helpers ───────────────────────────────────────────────────────
    private boolean isNonEmpty(String text) {
        // drawGraph passes trimmed text, so a blank field counts as empty there, but the draw
        // button's analytics count passes untrimmed text.
        return text.length() > 0;
    }

    private void setupClearButton(TextView button, EditText input) {
        // A click stores the field's text in its buffer, empties the field, re-validates and shows
        // a tip. A long press writes the buffer back.
        button.setOnClickListener(new View.OnClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(button);
            @Override
            public void onClick(View view) {
                Evaluator.init();
                UiHelper.hapticTap();
                button.startAnimation(zoomAnimation);
                // The buffer is chosen by button identity, so each clear button only touches the
                // buffer of its own field.
                String text = input.getText().toString();
                if (button == clearVarNameButton) undoVarName = text;
                else if (button == clearRangeFromButton) undoRangeFrom = text;
                else if (button == clearRangeToButton) undoRangeTo = text;
                else if (button == clearByButton) undoBy = text;
                else if (button == clearExpr1Button) undoExpr1 = text;
                else if (button == clearBy1Button) undoBy1 = text;
                else if (button == clearExpr2Button) undoExpr2 = text;
                else if (button == clearBy2Button) undoBy2 = text;
                else if (button == clearExpr3Button) undoExpr3 = text;
                else if (button == clearBy3Button) undoBy3 = text;
                else if (button == clearXMinButton) undoXMin = text;
                else if (button == clearXMaxButton) undoXMax = text;
                else if (button == clearYMinButton) undoYMin = text;
                else if (button == clearYMaxButton) undoYMax = text;
                // Re-validating right away updates text colours and the unsaved marker after the
                // field is emptied.
                input.setText("");
                validateAll();
                TipManager.showTip(self, TipManager.TipType.SmallClear);
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(button);
            @Override
            public boolean onLongClick(View view) {
                Evaluator.init();
                UiHelper.hapticLong();
                button.startAnimation(zoomAnimation);
                // The text starts as the field's current content and is replaced by the button's
                // buffer. The buffer is not emptied, so repeated long presses keep restoring the
                // same text.
                String text = input.getText().toString();
                if (button == clearVarNameButton) text = undoVarName;
                else if (button == clearRangeFromButton) text = undoRangeFrom;
                else if (button == clearRangeToButton) text = undoRangeTo;
                else if (button == clearByButton) text = undoBy;
                else if (button == clearExpr1Button) text = undoExpr1;
                else if (button == clearBy1Button) text = undoBy1;
                else if (button == clearExpr2Button) text = undoExpr2;
                else if (button == clearBy2Button) text = undoBy2;
                else if (button == clearExpr3Button) text = undoExpr3;
                else if (button == clearBy3Button) text = undoBy3;
                else if (button == clearXMinButton) text = undoXMin;
                else if (button == clearXMaxButton) text = undoXMax;
                else if (button == clearYMinButton) text = undoYMin;
                else if (button == clearYMaxButton) text = undoYMax;
                // Restoring also re-validates, so the restored text is coloured and the title
                // marker updated.
                input.setText(text);
                validateAll();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.longClickEventKey);
                return true;
            }
        });
    }

    private void setupFocusListener(EditText input) {
        // The analytics tag is taken from the field when the listener is created.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            final String logTag = analyticsName(input);
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Several tips can fire for one focus gain: a step or bound field shows its own
                // tip first and then the number-or-expression tip.
                if (view == byInput && hasFocus) TipManager.showTip(self, TipManager.TipType.By);
                if ((view == by1Input || view == by2Input || view == by3Input) && hasFocus)
                    TipManager.showTip(self, TipManager.TipType.ByN);
                if ((view == rangeFromInput || view == rangeToInput) && hasFocus)
                    TipManager.showTip(self, TipManager.TipType.RangeFromTo);
                if ((view == xMinInput || view == xMaxInput || view == yMinInput || view == yMaxInput) && hasFocus)
                    TipManager.showTip(self, TipManager.TipType.XYMinMax);
                // Covers every numeric input, but neither the series expressions nor the variable
                // name.
                if ((view == xMinInput || view == xMaxInput || view == yMinInput || view == yMaxInput ||
                    view == rangeFromInput || view == rangeToInput || view == byInput ||
                    view == by1Input || view == by2Input || view == by3Input) && hasFocus)
                    TipManager.showTip(self, TipManager.TipType.NumberOrExpression);
                if ((view == expr1Input || view == expr2Input || view == expr3Input) && hasFocus)
                    TipManager.showTip(self, TipManager.TipType.ExprUdf);
                // Losing focus re-validates every field, not just this one, which also refreshes
                // the unsaved marker.
                if (!hasFocus) validateAll();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.focusChangeEventKey);
            }
        });
    }

    private void setupColorView(View view) {
        // A click opens the colour picker through ColorPickerClickListener, and a long press
        // restores the default colour.
        view.setOnClickListener(new ColorPickerClickListener(self, view));
        view.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
            final String logTag = analyticsName(view);
            @Override
            public boolean onLongClick(View v) {
                Evaluator.init();
                view.startAnimation(zoomAnimation);
                UiHelper.hapticLong();
                UiHelper.showMessage(self, self.getString(R.string.info_graph_setting_default_color));
                // Only the pressed view's colour is reset. The rings are then repainted and the
                // unsaved state rechecked, because colours are part of the signature.
                if (view == expr1ColorView) expr1Color = DEFAULT_EXPR1_COLOR;
                else if (view == expr2ColorView) expr2Color = DEFAULT_EXPR2_COLOR;
                else if (view == expr3ColorView) expr3Color = DEFAULT_EXPR3_COLOR;
                updateColorRings();
                updateSavedState();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.longClickEventKey);
                return true;
            }
        });
    }

    private void setupCheckBox(CheckBox cb) {
        // A click only shows the line-vs-points tip. The checked-change listener below does the
        // real work.
        cb.setOnClickListener(button -> onLineVsPointsClick(button));
        // This also fires on programmatic setChecked calls that change the state, such as in
        // fillFields and loadSettings, so loading can update the unsaved marker.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            final String logTag = analyticsName(cb);
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean enabled) {
                Evaluator.init();
                UiHelper.hapticTap();
                updateSavedState();
                AnalyticsLogger.logScreenEvent(self, logTag, ActionKeys.clickEventKey);
            }
        });
    }

    @Override
    protected EditText getActiveEditText() {
        // Fields are tested in a fixed order and the first focused one is returned.
        if (varNameInput.hasFocus()) return varNameInput;
        if (rangeFromInput.hasFocus()) return rangeFromInput;
        if (rangeToInput.hasFocus()) return rangeToInput;
        if (byInput.hasFocus()) return byInput;
        if (xMinInput.hasFocus()) return xMinInput;
        if (xMaxInput.hasFocus()) return xMaxInput;
        if (yMinInput.hasFocus()) return yMinInput;
        if (yMaxInput.hasFocus()) return yMaxInput;
        if (expr1Input.hasFocus()) return expr1Input;
        if (expr2Input.hasFocus()) return expr2Input;
        if (expr3Input.hasFocus()) return expr3Input;
        if (by1Input.hasFocus()) return by1Input;
        if (by2Input.hasFocus()) return by2Input;
        if (by3Input.hasFocus()) return by3Input;
        // null when no input has focus, for example when focus is on a button; the example long
        // press then inserts nothing.
        return null;
    }

    private void onCursorClick(View b) {
        // Shown when the cursor switch is clicked.
        TipManager.showTip(self, TipManager.TipType.GraphCursor);
    }

    private void onLineVsPointsClick(View b) {
        TipManager.showTip(self, TipManager.TipType.LineVsPoints);
    }

    String analyticsName(View button) {
        // Maps a view to its analytics event name by identity. Listeners call it in their field
        // initialisers, so each view must already be bound when its listener is created.
        if (button == by1Input) return EventNames.by1Input;
        if (button == by2Input) return EventNames.by2Input;
        if (button == by3Input) return EventNames.by3Input;
        if (button == byInput) return EventNames.byInput;
        if (button == clearAllButton) return EventNames.clearAllButton;
        if (button == clearBy1Button) return EventNames.clearBy1Button;
        if (button == clearBy2Button) return EventNames.clearBy2Button;
        if (button == clearBy3Button) return EventNames.clearBy3Button;
        if (button == clearByButton) return EventNames.clearByButton;
        if (button == clearExpr1Button) return EventNames.clearExpr1Button;
        if (button == clearExpr2Button) return EventNames.clearExpr2Button;
        if (button == clearExpr3Button) return EventNames.clearExpr3Button;
        if (button == clearRangeFromButton) return EventNames.clearRangeFromButton;
        if (button == clearRangeToButton) return EventNames.clearRangeToButton;
        if (button == clearVarNameButton) return EventNames.clearVarNameButton;
        if (button == clearXMaxButton) return EventNames.clearXMaxButton;
        if (button == clearXMinButton) return EventNames.clearXMinButton;
        if (button == clearYMaxButton) return EventNames.clearYMaxButton;
        if (button == clearYMinButton) return EventNames.clearYMinButton;
        if (button == cursorSwitch) return EventNames.cursorSwitch;
        if (button == drawButton) return EventNames.drawButton;
        if (button == exampleButton) return EventNames.exampleButton;
        if (button == expr1ColorView) return EventNames.expr1ColorView;
        if (button == expr1Input) return EventNames.expr1Input;
        if (button == expr1LineCheck) return EventNames.expr1LineCheck;
        if (button == expr2ColorView) return EventNames.expr2ColorView;
        if (button == expr2Input) return EventNames.expr2Input;
        if (button == expr2LineCheck) return EventNames.expr2LineCheck;
        if (button == expr3ColorView) return EventNames.expr3ColorView;
        if (button == expr3Input) return EventNames.expr3Input;
        if (button == expr3LineCheck) return EventNames.expr3LineCheck;
        if (button == graphView) return EventNames.graphView;
        if (button == legendSwitch) return EventNames.legendSwitch;
        if (button == openButton) return EventNames.openButton;
        if (button == rangeFromInput) return EventNames.rangeFromInput;
        if (button == rangeToInput) return EventNames.rangeToInput;
        if (button == saveButton) return EventNames.saveButton;
        if (button == scrollXSwitch) return EventNames.scrollXSwitch;
        if (button == scrollYSwitch) return EventNames.scrollYSwitch;
        if (button == shareButton) return EventNames.shareButton;
        if (button == varNameInput) return EventNames.varNameInput;
        if (button == xMaxInput) return EventNames.xMaxInput;
        if (button == xMinInput) return EventNames.xMinInput;
        if (button == yMaxInput) return EventNames.yMaxInput;
        if (button == yMinInput) return EventNames.yMinInput;
        // Views not listed here get an empty event name.
        return "";
    }

    // ── Load and save files ─────────────────────────────────────────────────
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is detected by growth of the shared filePaths list: if no path was appended since
        // the open button was pressed, the file counts as not selected, whatever requestCode and
        // resultCode say.
        fileCountAfterPick = BaseDrawerActivity.filePaths.size();
        if (fileCountAfterPick <= fileCountBeforePick) {
            UiHelper.showMessage(self, self.getString(R.string.info_file_not_selected));
            return;
        }
        // pendingOpenButton is an instance field. If the activity was recreated while the picker
        // was open, it is null in the new instance and cannot equal openButton, so the
        // recreated-activity message is shown instead.
        if (pendingOpenButton == openButton) {
            // The newest path is the last entry in the list.
            String filePath = BaseDrawerActivity.filePaths.get(fileCountAfterPick - 1);
            String[] lines = FileUtils.readLines(filePath);
            if (lines == null) {
                UiHelper.showMessage(self, self.getString(R.string.info_graph_error_loading_can_not_read_content));
            } else if (lines.length == 0) {
                UiHelper.showMessage(self, self.getString(R.string.info_script_loading_no_content));
            } else if (lines.length > 100) {
                UiHelper.showMessage(self, self.getString(R.string.info_graph_error_loading_file_to_big));
            } else {
                loadScriptLines(lines);
                // Only the base name is kept. markSaved then takes the loaded state as the clean
                // reference.
                fileName = new File(filePath).getName();
                markSaved();
            }
        } else {
            UiHelper.showMessage(self, self.getString(R.string.info_file_activity_recreated));
        }
    }

    public boolean loadScriptLines(String[] lines) {
        Evaluator.init();
        // A null array is rejected without touching the screen, unlike an empty one.
        if (lines == null) return false;
        GraphExample script = new GraphExample();
        // An empty array applies a new GraphExample as it is, so the screen takes that object's
        // field values.
        if (lines.length == 0) return applyScript(script);

        // Two passes. The first splits every line into a key and a value, and the second matches
        // keys. A line skipped in the first pass keeps empty strings in both arrays.
        String[] keys = new String[lines.length];
        String[] values = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            keys[i] = "";
            values[i] = "";
            boolean isComment = line.length() >= 2 && line.substring(0, 2).equals("//");
            // Comment lines start with "//" after trimming, which is how the file-name line
            // written by buildDefinitionString is skipped.
            if (isComment) continue;
            if (line.length() <= 0) continue;
            int index = line.indexOf(GraphExample.TEXT_I);
            if (index < 0) continue;
            // Keys are trimmed and lowercased. Only TEXT_K (the variable name) is lowercased before comparing,
            // so every other GraphExample key constant must already be lowercase to match. The
            // value is everything after the first separator, so later separators stay inside the
            // value.
            keys[i] = line.substring(0, index).trim().toLowerCase();
            index++;
            // A line ending in the separator leaves the value empty.
            if (index < line.length()) values[i] = line.substring(index).trim();
        }
        // Lines are matched in order, so when a key repeats the later line wins. Boolean keys go
        // through isTrueString, where only "1" means true, so "true" or "yes" gives false.
        for (int i = 0; i < lines.length; i++) {
            String key = keys[i], value = values[i];
            if (key.equals(GraphExample.TEXT_K.toLowerCase())) script.varName = value;
            else if (key.equals(GraphExample.TEXT_L)) script.rangeFrom = value;
            else if (key.equals(GraphExample.TEXT_M)) script.rangeTo = value;
            else if (key.equals(GraphExample.TEXT_N)) script.xMin = value;
            else if (key.equals(GraphExample.TEXT_O)) script.xMax = value;
            else if (key.equals(GraphExample.TEXT_P)) script.yMin = value;
            else if (key.equals(GraphExample.TEXT_Q)) script.yMax = value;
            else if (key.equals(GraphExample.TEXT_R)) script.expr1 = value;
            else if (key.equals(GraphExample.TEXT_S)) script.expr2 = value;
            else if (key.equals(GraphExample.TEXT_T)) script.expr3 = value;
            else if (key.equals(GraphExample.TEXT_U)) script.color1 = value;
            else if (key.equals(GraphExample.TEXT_V)) script.color2 = value;
            else if (key.equals(GraphExample.TEXT_W)) script.color3 = value;
            else if (key.equals(GraphExample.TEXT_X)) script.line1 = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_Y)) script.line2 = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_Z)) script.line3 = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_A0)) script.by = value;
            else if (key.equals(GraphExample.TEXT_B0)) script.step1 = value;
            else if (key.equals(GraphExample.TEXT_C0)) script.step2 = value;
            else if (key.equals(GraphExample.TEXT_D0)) script.step3 = value;
            else if (key.equals(GraphExample.TEXT_E0)) script.cursor = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_F0)) script.scaleX = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_G0)) script.scaleY = isTrueString(value);
            else if (key.equals(GraphExample.TEXT_H0)) script.legend = isTrueString(value);
        }
        // The result comes from applyScript, which is false only for a null script.
        return applyScript(script);
    }

    private void requestShareStoragePermission() {
        // With permission already granted, the image is exported at once.
        if (ContextCompat.checkSelfPermission(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            exportGraphImage();
            return;
        }
        // When the system says a rationale should be shown, only a message appears and no
        // permission request is made on this press.
        if (ActivityCompat.shouldShowRequestPermissionRationale(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UiHelper.showMessage(self, self.getString(R.string.info_allow_external_storage));
            return;
        }
        UiHelper.hideKeyboard();
        // Request code 101 marks the share path; the save path uses 102.
        ActivityCompat.requestPermissions(self,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            101);
    }

    private void requestSaveStoragePermission() {
        // Same three-way check as the share path, but granting leads to the save dialog.
        if (ContextCompat.checkSelfPermission(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            saveGraphDialog();
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(self, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UiHelper.showMessage(self, self.getString(R.string.info_allow_external_storage));
            return;
        }
        ActivityCompat.requestPermissions(self,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            102);
    }

    void exportGraphImage() {
        // The current fileName, possibly empty, is passed as both string arguments of the snapshot
        // call.
        graphView.takeSnapshotAndShare(self, fileName, fileName);
    }

    private void shareGraphDefinition() {
        // The text shared here is what a save would write.
        String script = buildDefinitionString();
        String subject = self.getString(R.string.share_graph_definition);
        // A known file name is appended to the subject after ": ".
        if (fileName.length() > 0) subject = subject + ": " + fileName;
        UiHelper.shareText(self, subject, script);
    }

    void saveGraphDialog() {
        // The script text is built before the dialog opens, so edits made while it is open are not
        // included in the save.
        String script = buildDefinitionString();
        final TextInputDialog inputDialog = new TextInputDialog(self,
            self.getString(R.string.dialog_title_get_file_name) + "                         ");
        // The previous name is offered without its ".scg" extension.
        if (fileName.length() > 0) inputDialog.setText(stripScgExtension(fileName));
        inputDialog.primaryButton.setOnClickListener(new SaveFileClickListener(self, inputDialog, script));
        inputDialog.showIfRunning();
    }

    final boolean saveGraphFile(String filePath, String script) {
        // Short-circuit: the write is attempted only if storage reports writable. On success, the
        // written file's base name becomes fileName and the current state is marked saved.
        boolean ok = UiHelper.isStorageWritable(self) && FileUtils.writeText(filePath, script);
        if (ok) {
            UiHelper.showMessage(self, self.getString(R.string.info_graph_saved) + " " + filePath);
            // Only the base name is kept, which is what the title and the script's comment line
            // show.
            fileName = new File(filePath).getName();
            markSaved();
        } else {
            UiHelper.showMessage(self, self.getString(R.string.info_graph_save_unsuccessful) + " " + filePath);
        }
        return ok;
    }

    final String stripScgExtension(String name) {
        // A null name gives an empty string.
        if (name == null) return "";
        // Removes a trailing ".scg" only in lowercase: "plot.scg" gives "plot", while "plot.SCG"
        // and "scg" come back unchanged. ".scg" alone gives an empty string.
        if (name.length() >= 4) {
            int index = name.length() - 4;
            String tail = name.substring(index);
            boolean hasExt = tail.equals(".scg");
            if (hasExt) return name.substring(0, index);
        }
        return name;
    }

    private static String appendLine(String key, String value) {
        // Empty values produce no line, so blank fields are left out of scripts, and loading
        // leaves those fields at the new GraphExample's values.
        if (value.length() > 0) return key + GraphExample.TEXT_J + value + "\n";
        return "";
    }

    private String buildDefinitionString() {
        // A fresh GraphExample is the reference for default flags. Booleans are written only when
        // they differ from its values, and colours only when they differ from the built-in
        // defaults, which keeps scripts short.
        GraphExample script = new GraphExample();
        StringBuilder builder = new StringBuilder();
        // A known file name is written as a "//" line, which loadScriptLines skips as a comment.
        if (fileName.length() > 0) builder.append("//").append(fileName).append("\n");
        builder.append(appendLine(GraphExample.TEXT_K, varNameInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_L, rangeFromInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_M, rangeToInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_N, xMinInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_O, xMaxInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_P, yMinInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_Q, yMaxInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_R, expr1Input.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_S, expr2Input.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_T, expr3Input.getText().toString().trim()));
        if (expr1Color != DEFAULT_EXPR1_COLOR) builder.append(appendLine(GraphExample.TEXT_U, colorToHex(expr1Color)));
        if (expr2Color != DEFAULT_EXPR2_COLOR) builder.append(appendLine(GraphExample.TEXT_V, colorToHex(expr2Color)));
        if (expr3Color != DEFAULT_EXPR3_COLOR) builder.append(appendLine(GraphExample.TEXT_W, colorToHex(expr3Color)));
        // Booleans are written as "1" or "0", which isTrueString reads back.
        if (expr1LineCheck.isChecked() != script.line1) builder.append(appendLine(GraphExample.TEXT_X, checkBoxValue(expr1LineCheck)));
        if (expr2LineCheck.isChecked() != script.line2) builder.append(appendLine(GraphExample.TEXT_Y, checkBoxValue(expr2LineCheck)));
        if (expr3LineCheck.isChecked() != script.line3) builder.append(appendLine(GraphExample.TEXT_Z, checkBoxValue(expr3LineCheck)));
        builder.append(appendLine(GraphExample.TEXT_A0, byInput.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_B0, by1Input.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_C0, by2Input.getText().toString().trim()));
        builder.append(appendLine(GraphExample.TEXT_D0, by3Input.getText().toString().trim()));
        if (cursorSwitch.isChecked() != script.cursor) builder.append(appendLine(GraphExample.TEXT_E0, switchValue(cursorSwitch)));
        if (scrollXSwitch.isChecked() != script.scaleX) builder.append(appendLine(GraphExample.TEXT_F0, switchValue(scrollXSwitch)));
        if (scrollYSwitch.isChecked() != script.scaleY) builder.append(appendLine(GraphExample.TEXT_G0, switchValue(scrollYSwitch)));
        if (legendSwitch.isChecked() != script.legend) builder.append(appendLine(GraphExample.TEXT_H0, switchValue(legendSwitch)));
        return builder.toString();
    }

    private void updateScrollFlags() {
        // Seeds the remembered flags that the switch listeners restore from.
        cursorOn = cursorSwitch.isChecked();
        scrollXOn = scrollXSwitch.isChecked();
        scrollYOn = scrollYSwitch.isChecked();
    }

    private static String colorToHex(int c) {
        // Drops alpha and keeps six uppercase hex digits: 0xFF1E90FF gives "1E90FF". fillFields
        // puts "#" in front when reading it back, so the colour returns opaque.
        return String.format("%06X", 0xFFFFFF & c);
    }

    private boolean isTrueString(String s) {
        // Surrounding spaces are ignored: " 1 " is true, while "01" and "true" are false.
        return s.trim().equals("1");
    }

    private static String checkBoxValue(CheckBox cb) {
        return boolToString(cb.isChecked());
    }

    private static String switchValue(Switch sw) {
        return boolToString(sw.isChecked());
    }

    private static String boolToString(boolean val) {
        // "1" and "0" match what isTrueString reads back.
        return val ? "1" : "0";
    }

    // ── Update functions ────────────────────────────────────────────────────
    private void updateTitle() {
        // Without a file name, the localized placeholder title is used.
        String title = fileName;
        if (fileName.length() == 0) title = self.getString(R.string.title_no_title);
        // Unsaved state is shown by wrapping the title in asterisks, for example "*plot.scg*".
        if (saved) fileNameView.setText(title);
        else fileNameView.setText("*" + title + "*");
    }

    final void updateSavedState() {
        String sig = buildStateString();
        // changed is true when no signature exists or when a saved screen's state string now
        // differs; && binds tighter than ||. Once saved is false, only markSaved sets it back, so
        // returning the edits to the saved values does not clear the marker.
        boolean changed = savedSignature.length() == 0 || saved &&
            (sig.length() != savedSignature.length() || !sig.equals(savedSignature));
        if (changed) saved = false;
        updateTitle();
    }

    final void markSaved() {
        // The clean reference becomes the current state, so later edits compare against it.
        saved = true;
        savedSignature = buildStateString();
        updateTitle();
    }

    private String buildStateString() {
        // Key labels and raw, untrimmed field texts joined by ':', followed by the switch,
        // checkbox and colour values. A change in any of them changes the string. This class only
        // compares it for equality and stores it, so a ':' typed into a field does not matter.
        return varNameKey + ":" + varNameInput.getText().toString() + ":" +
            rangeFromKey + ":" + rangeFromInput.getText().toString() + ":" +
            rangeToKey + ":" + rangeToInput.getText().toString() + ":" +
            xMinKey + ":" + xMinInput.getText().toString() + ":" +
            xMaxKey + ":" + xMaxInput.getText().toString() + ":" +
            yMinKey + ":" + yMinInput.getText().toString() + ":" +
            yMaxKey + ":" + yMaxInput.getText().toString() + ":" +
            expr1Key + ":" + expr1Input.getText().toString() + ":" +
            expr2Key + ":" + expr2Input.getText().toString() + ":" +
            expr3Key + ":" + expr3Input.getText().toString() + ":" +
            byKey + ":" + byInput.getText().toString() + ":" +
            by1Key + ":" + by1Input.getText().toString() + ":" +
            by2Key + ":" + by2Input.getText().toString() + ":" +
            by3Key + ":" + by3Input.getText().toString() + ":" +
            cursorKey + ":" + Boolean.toString(cursorSwitch.isChecked()) + ":" +
            scrollXKey + ":" + Boolean.toString(scrollXSwitch.isChecked()) + ":" +
            scrollYKey + ":" + Boolean.toString(scrollYSwitch.isChecked()) + ":" +
            legendKey + ":" + Boolean.toString(legendSwitch.isChecked()) + ":" +
            expr1LineKey + ":" + Boolean.toString(expr1LineCheck.isChecked()) + ":" +
            expr2LineKey + ":" + Boolean.toString(expr2LineCheck.isChecked()) + ":" +
            expr3LineKey + ":" + Boolean.toString(expr3LineCheck.isChecked()) + ":" +
            expr1ColorKey + ":" + Integer.toString(expr1Color) + ":" +
            expr2ColorKey + ":" + Integer.toString(expr2Color) + ":" +
            expr3ColorKey + ":" + Integer.toString(expr3Color);
    }

    public void updateColorRings() {
        // Fresh drawables are loaded on every call and cast to GradientDrawable, so the ring
        // resources must be shape drawables.
        GradientDrawable ring1 = (GradientDrawable) AppCompatResources.getDrawable(self, R.drawable.ring_expr1);
        GradientDrawable ring2 = (GradientDrawable) AppCompatResources.getDrawable(self, R.drawable.ring_expr2);
        GradientDrawable ring3 = (GradientDrawable) AppCompatResources.getDrawable(self, R.drawable.ring_expr3);
        // A missing drawable leaves that view's background as it was.
        if (ring1 != null) {
            ring1.setColor(expr1Color);
            expr1ColorView.setBackground(ring1);
        }
        if (ring2 != null) {
            ring2.setColor(expr2Color);
            expr2ColorView.setBackground(ring2);
        }
        if (ring3 != null) {
            ring3.setColor(expr3Color);
            expr3ColorView.setBackground(ring3);
        }
    }
}
