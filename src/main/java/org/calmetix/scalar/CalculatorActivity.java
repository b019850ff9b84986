/*
 * Runs a calculator screen built from an on-screen keyboard and a scrolling HTML transcript. Key
 * presses insert tokens into the command field, and Enter hands the line to a CalculatorAsyncTask.
 * Results come back through appendResult or appendResultWithSummary, which add them to the
 * transcript. The transcript (resultHtml), the history lists, historyIndex, the counters and the
 * running flag are static, so they outlive any single activity instance, for example across
 * recreation. Every button is bound in onCreate after all view lookups, because each listener
 * fetches its analytics name once from viewLogName, which matches views by identity. Holding
 * onLongButton swaps every label to its long-press text until release.
 */
package org.calmetix.scalar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;

import host.ExecutionStatusProvider;
import memory.Evaluator;
import model.CacheStats;
import model.HtmlFormatter;
import model.ItemType;
import org.calmetix.scalar.lite.R;
import util.AppLogger;
import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers ExecutionStatusProvider.isRunning from the static running flag. The flag is set when
 * onCreate starts and cleared in onDestroy, markNotRunning or stopCurrentInstance, so it describes
 * the process rather than one instance.
 */
public class CalculatorActivity extends BaseActivity implements ExecutionStatusProvider {

    /**
     * Setup runs in a fixed order: static counters and mode, theme and settings, view lookups,
     * listener binding, the one-time scroll demo, the optional script load, billing, delayed
     * prompts, intent extras, and finally focus on the command field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stores the newest instance in the static field so stopCurrentInstance can clear the
        // running flag through it. A recreated activity replaces the earlier reference.
        instance = self;
        setMode(1);

        // launchCount is static, so it counts onCreate calls across the whole process and not per
        // instance. It is raised before super.onCreate, so a value of 1 marks the first creation
        // in the process.
        launchCount++;
        running = true;
        super.onCreate(savedInstanceState);

        // Only the first creation seeds the transcript with the intro HTML. Later recreations keep
        // whatever resultHtml already holds, so earlier output stays visible after, for example, a
        // rotation.
        if (launchCount==1){
            resultHtml = self.introHtml;
        }

        // With readAgain set to false, the XML defaults are written only if they have never been
        // applied before, so values the user already changed are not overwritten on later
        // launches.
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        setContentView(R.layout.activity_calculator);
        // createCount is raised after setContentView and is read later to run the scroll demo and
        // the return-visit event only on the first creation in the process.
        createCount++;

        TextHelper.initTokens();
        UiHelper.applyLocale(this);
        applyTheme();
        ActivityStateHelper.applySettings(this, false);


        // Every field must be assigned here before any bind call below runs. Each listener calls
        // viewLogName when it is constructed, and a field that is still null would match nothing
        // and log an empty name.
        digit0Button = (Button)findViewById(R.id.digit0Button);
        digit1Button = (Button)findViewById(R.id.digit1Button);
        digit2Button = (Button)findViewById(R.id.digit2Button);
        digit3Button = (Button)findViewById(R.id.digit3Button);
        digit4Button = (Button)findViewById(R.id.digit4Button);
        digit5Button = (Button)findViewById(R.id.digit5Button);
        digit6Button = (Button)findViewById(R.id.digit6Button);
        digit7Button = (Button)findViewById(R.id.digit7Button);
        digit8Button = (Button)findViewById(R.id.digit8Button);
        digit9Button = (Button)findViewById(R.id.digit9Button);
        dotButton = (Button)findViewById(R.id.dotButton);
        plusButton = (Button)findViewById(R.id.plusButton);
        minusButton = (Button)findViewById(R.id.minusButton);
        multiplyButton = (Button)findViewById(R.id.multiplyButton);
        slashButton = (Button)findViewById(R.id.slashButton);
        hashButton = (Button)findViewById(R.id.hashButton);
        powerButton = (Button)findViewById(R.id.powerButton);
        sqrtButton = (Button)findViewById(R.id.sqrtButton);
        percentButton = (Button)findViewById(R.id.percentButton);
        ampersandButton = (Button)findViewById(R.id.ampersandButton);
        atButton = (Button)findViewById(R.id.atButton);
        pipeButton = (Button)findViewById(R.id.pipeButton);
        tildeButton = (Button)findViewById(R.id.tildeButton);
        eqButton = (Button)findViewById(R.id.eqButton);
        exclamationButton = (Button)findViewById(R.id.exclamationButton);
        backslashButton = (Button)findViewById(R.id.backslashButton);
        underButton = (Button)findViewById(R.id.underButton);
        commaButton = (Button)findViewById(R.id.commaButton);
        leftButton = (Button)findViewById(R.id.leftButton);
        rightButton = (Button)findViewById(R.id.rightButton);
        downButton = (Button)findViewById(R.id.downButton);
        upButton = (Button)findViewById(R.id.upButton);

        sumButton = (Button)findViewById(R.id.sumButton);
        prodButton = (Button)findViewById(R.id.prodButton);

        aLetterButton = (Button)findViewById(R.id.aLetterButton);
        bLetterButton = (Button)findViewById(R.id.bLetterButton);
        cLetterButton = (Button)findViewById(R.id.cLetterButton);
        dLetterButton = (Button)findViewById(R.id.dLetterButton);
        eLetterButton = (Button)findViewById(R.id.eLetterButton);
        fLetterButton = (Button)findViewById(R.id.fLetterButton);
        gLetterButton = (Button)findViewById(R.id.gLetterButton);
        hLetterButton = (Button)findViewById(R.id.hLetterButton);
        iLetterButton = (Button)findViewById(R.id.iLetterButton);
        jLetterButton = (Button)findViewById(R.id.jLetterButton);
        kLetterButton = (Button)findViewById(R.id.kLetterButton);
        lLetterButton = (Button)findViewById(R.id.lLetterButton);
        mLetterButton = (Button)findViewById(R.id.mLetterButton);
        nLetterButton = (Button)findViewById(R.id.nLetterButton);
        oLetterButton = (Button)findViewById(R.id.oLetterButton);
        pLetterButton = (Button)findViewById(R.id.pLetterButton);
        qLetterButton = (Button)findViewById(R.id.qLetterButton);
        rLetterButton = (Button)findViewById(R.id.rLetterButton);
        sLetterButton = (Button)findViewById(R.id.sLetterButton);
        tLetterButton = (Button)findViewById(R.id.tLetterButton);
        uLetterButton = (Button)findViewById(R.id.uLetterButton);
        vLetterButton = (Button)findViewById(R.id.vLetterButton);
        wLetterButton = (Button)findViewById(R.id.wLetterButton);
        xLetterButton = (Button)findViewById(R.id.xLetterButton);
        yLetterButton = (Button)findViewById(R.id.yLetterButton);
        zLetterButton = (Button)findViewById(R.id.zLetterButton);

        piButton = (Button)findViewById(R.id.piButton);
        lowerButton = (Button)findViewById(R.id.lowerButton);
        greaterButton = (Button)findViewById(R.id.greaterButton);
        leftParButton = (Button)findViewById(R.id.leftParButton);
        rightParButton = (Button)findViewById(R.id.rightParButton);
        leftParSqButton = (Button)findViewById(R.id.leftParSqButton);
        rightParSqButton = (Button)findViewById(R.id.rightParSqButton);

        backspaceButton = (ImageButton)findViewById(R.id.backspaceButton);
        clearButton = (Button)findViewById(R.id.clearButton);
        enterButton = (Button)findViewById(R.id.enterButton);
        onLongButton = (Button)findViewById(R.id.onLongButton);

        // This animation is shared only by onLongButton's touch listener further down. Every other
        // listener loads its own zoom_in copy.
        final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);


        helpButton = (Button)findViewById(R.id.helpButton);
        calcShareButton = (Button)findViewById(R.id.calcShareButton);
        spaceButton  = (Button)findViewById(R.id.spaceButton);

        rootButton = (Button)findViewById(R.id.rootButton);
        ifButton = (Button)findViewById(R.id.ifButton);
        lnButton = (Button)findViewById(R.id.lnButton);
        log10Button = (Button)findViewById(R.id.log10Button);
        sinButton = (Button)findViewById(R.id.sinButton);
        cosButton = (Button)findViewById(R.id.cosButton);
        solveButton = (Button)findViewById(R.id.solveButton);
        log2Button = (Button)findViewById(R.id.log2Button);
        logButton = (Button)findViewById(R.id.logButton);
        expButton = (Button)findViewById(R.id.expButton);
        tanButton = (Button)findViewById(R.id.tanButton);
        ctanButton = (Button)findViewById(R.id.ctanButton);
        gcdButton = (Button)findViewById(R.id.gcdButton);
        nckButton = (Button)findViewById(R.id.nckButton);
        radButton = (Button)findViewById(R.id.radButton);
        derButton = (Button)findViewById(R.id.derButton);
        sinhButton = (Button)findViewById(R.id.sinhButton);
        coshButton = (Button)findViewById(R.id.coshButton);
        lcmButton = (Button)findViewById(R.id.lcmButton);
        isprButton = (Button)findViewById(R.id.isprButton);
        degButton = (Button)findViewById(R.id.degButton);
        intButton = (Button)findViewById(R.id.intButton);
        runiButton = (Button)findViewById(R.id.runiButton);
        rnorButton = (Button)findViewById(R.id.rnorButton);

        absButton = (Button)findViewById(R.id.absButton);
        floorButton = (Button)findViewById(R.id.floorButton);
        trueButton = (Button)findViewById(R.id.trueButton);
        roundButton = (Button)findViewById(R.id.roundButton);
        fracButton = (Button)findViewById(R.id.fracButton);
        binButton = (Button)findViewById(R.id.binButton);
        hexButton = (Button)findViewById(R.id.hexButton);
        octButton = (Button)findViewById(R.id.octButton);
        baseNButton = (Button)findViewById(R.id.baseNButton);
        repButton = (Button)findViewById(R.id.repButton);
        minButton = (Button)findViewById(R.id.minButton);
        meanButton = (Button)findViewById(R.id.meanButton);

        floatingImage = (ImageView)findViewById(R.id.menuOpenButton);
        // The floating image gets drag handling from AnimationHelper. Its lookup must come before
        // this call, because a null view would be passed on.
        AnimationHelper.makeDraggable(self, floatingImage);

        resultScrollView = (NestedScrollView)findViewById(R.id.resultScrollView);
        lettersScrollView = (HorizontalScrollView)findViewById(R.id.lettersHorizontalScrollView);
        functionsScrollView = (HorizontalScrollView)findViewById(R.id.functionsHorizontalScrollView);

        commandEditText = (EditText)findViewById(R.id.commandEditText);

        // Needs commandEditText to be assigned already. setupCommandField returns at once when the
        // field is null, so none of its listeners are attached in that case.
        setupCommandField();

        resultTextView = (TextView)findViewById(R.id.resultTextView);
        if (resultTextView != null) {
            resultTextView.setTypeface(Typeface.MONOSPACE);
            resultTextView.setMovementMethod(new ScrollingMovementMethod());
            // Renders the static resultHtml right away, so a recreated activity shows the same
            // transcript the previous instance had built.
            resultTextView.setText(UiHelper.fromHtml(resultHtml));

            resultTextView.setOnClickListener(view -> onResultViewClick(view));
        }

        helpIcon = (ImageView)findViewById(R.id.scalarLogoCalculatorImageView);
        animateIconRepeatedly(helpIcon);


        // A tap inserts the second argument and a long press inserts the third. For example, a
        // long press on digit1Button inserts "1." and a long press on a letter inserts its
        // capital.
        bindInsertButtonWithHint(digit1Button, "1", "1.");
        bindInsertButtonWithHint(digit2Button, "2", "2.");
        bindInsertButtonWithHint(digit3Button, "3", "3.");
        bindInsertButtonWithHint(digit4Button, "4", "4.");
        bindInsertButtonWithHint(digit5Button, "5", "5.");
        bindInsertButtonWithHint(digit6Button, "6", "6.");
        bindInsertButtonWithHint(digit7Button, "7", "7.");
        bindInsertButtonWithHint(digit8Button, "8", "8.");
        bindInsertButtonWithHint(digit9Button, "9", "9.");
        bindInsertButtonWithHint(digit0Button, "0", "0.");
        bindInsertButtonWithHint(dotButton, ".", "...");

        // For operators, a tap inserts the short text at the cursor. A long press inserts the long
        // text with the given offset and shows the hint. For plus, "+()" with offset 2 places the
        // offset between the parentheses.
        bindOperatorButton(plusButton, "+", "+()", "+(...)", 2);
        bindOperatorButton(minusButton, "-", "-()", "-(...)", 2);
        bindOperatorButton(multiplyButton, "*", "*()", "*(...)", 2);
        bindOperatorButton(slashButton, "/", "/()", "/(...)", 2);
        bindOperatorButton(hashButton, "#", "#()", "#(...)", 2);
        bindOperatorButton(powerButton, "^", "^()", "^(...)", 2);
        // Offset 5 is the index just after "sqrt(" in "sqrt()", between the parentheses. The
        // long-press text "root(,)" uses 5 as well, which falls right after "root(".
        bindFunctionButton(sqrtButton, "sqrt()", "sqrt(x)", 5, "root(,)", "root(rootorder, number)", 5);
        // The short form sits after its operand, so the long text "()%" uses offset 1, inside the
        // parentheses rather than after the percent sign.
        bindOperatorButton(percentButton, "%", "()%", "(...)%", 1);

        bindOperatorButton(ampersandButton, "&", "&()", "&(...)", 2);
        bindInsertButtonWithHint(atButton, "@", "@|");
        bindOperatorButton(pipeButton, "|", "|()", "|(...)", 2);
        bindOperatorButton(tildeButton, "~", "~()", "~(...)", 2);
        // Here the long press inserts "!=" with offset 2, the end of the inserted text, and the
        // hint "not eq" is shown.
        bindOperatorButton(eqButton, "=", "!=", "not eq", 2);
        bindOperatorButton(exclamationButton, "!", "()!", "(...)!", 1);
        bindInsertButtonWithHint(backslashButton, "\\", "\\/");
        // The offset is 0, so the long-press text "__" is inserted with offset 0, before both
        // underscores. The hint explains the mixed-fraction form, where 2_3_5 stands for two and
        // three fifths.
        bindOperatorButton(underButton, "_", "__", "a_m_n (e.g.: 2_3_5 = 2\u00B3\u2044\u2085)", 0);
        bindInsertButtonWithHint(commaButton, ",", ";");

        // Tap moves the cursor one character left through moveCursor, which ignores a move below
        // position 0. The move happens before the tip and analytics calls.
        leftButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            // The analytics name is fetched once, when the listener is built, and reused on every
            // event.
            final String logName = viewLogName(leftButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                leftButton.startAnimation(zoomAnimation);
                moveCursor(-1);

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.CursorLongClick);
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }
        });

        // A long press jumps the cursor to the start of the command and keeps focus on the field.
        leftButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(leftButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                leftButton.startAnimation(zoomAnimation);

                commandEditText.setSelection(0);
                commandEditText.requestFocus();

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Same as the left arrow but one character right. Here moveCursor runs after the tip and
        // analytics calls, and it ignores moves past the end of the text.
        rightButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(rightButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                rightButton.startAnimation(zoomAnimation);

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.CursorLongClick);
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);

                moveCursor(1);
            }
        });

        // A long press places the cursor after the last character of the current command.
        rightButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(rightButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                rightButton.startAnimation(zoomAnimation);

                commandEditText.setSelection(commandEditText.getText().length());
                commandEditText.requestFocus();
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Steps forward through commandHistory using historyIndex. Example with history [a, b, c]
        // right after Enter (index 3): one down shows c and keeps the index at 3. From index 1, a
        // down press moves to 2 and shows c, and a further press stays at 2 and reports the last
        // command.
        downButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(downButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                downButton.startAnimation(zoomAnimation);

                if (commandHistory.size() == 0) {
                    UiHelper.showMessage(self, self.getString(R.string.info_no_commands));
                } else if (historyIndex >= -1 && historyIndex < commandHistory.size() - 1) {
                    historyIndex++;
                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);
                }
                else if (historyIndex == commandHistory.size() - 1) {
                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);

                    UiHelper.showMessage(self, self.getString(R.string.info_last_command));
                }
                else if (historyIndex == commandHistory.size()) {
                    String inputLine = (String) commandHistory.get(historyIndex-1);

                    setCommandText(inputLine);

                    UiHelper.showMessage(self, self.getString(R.string.info_last_command));
                }

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.CursorLongClick);
                // Recording that the last move was downward lets the up handler correct for the
                // case where the index was left at size.
                historyUpMode = false;
                historyDownMode = true;
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }

        });

        // A long press jumps to the newest entry. With an empty history the index is reset to -1,
        // the no-history value, instead of being left at -1 from size-1 by accident.
        downButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(downButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                downButton.startAnimation(zoomAnimation);
                historyIndex = commandHistory.size() - 1;

                if (commandHistory.size() > 0) {

                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);

                    UiHelper.showMessage(self, self.getString(R.string.info_last_command));
                } else {
                    historyIndex = -1;
                    UiHelper.showMessage(self, self.getString(R.string.info_no_commands));
                }

                historyUpMode = false;
                historyDownMode = false;
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Steps backward through commandHistory. With history [a, b, c] and index 3 just after
        // Enter, the first press falls into the third branch, moves to 2 and shows c. Further
        // presses show b and then a, and at index 0 a repeat press shows a again with a
        // first-command message.
        upButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(upButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                upButton.startAnimation(zoomAnimation);

                if (commandHistory.size() == 0) {
                    UiHelper.showMessage(self, self.getString(R.string.info_no_commands));
                }
                else if (historyIndex == commandHistory.size() && historyDownMode && commandHistory.size() >= 2) {
                    historyIndex -= 2;

                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);

                }
                else if (historyIndex > 0 && historyIndex <= commandHistory.size()) {
                    historyIndex--;

                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);
                }
                else if (historyIndex == 0) {

                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);

                    UiHelper.showMessage(self, self.getString(R.string.info_first_command));
                }

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.CursorLongClick);
                historyUpMode = true;
                historyDownMode = false;
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }
        });

        // A long press jumps to the oldest entry. With an empty history it sets the index to -1,
        // the value the other handlers treat as "nothing selected".
        upButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(upButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                upButton.startAnimation(zoomAnimation);
                historyIndex = 0;

                if (commandHistory.size() > 0) {

                    String inputLine = (String) commandHistory.get(historyIndex);

                    setCommandText(inputLine);

                    UiHelper.showMessage(self, self.getString(R.string.info_first_command));
                } else {
                    historyIndex = -1;
                    UiHelper.showMessage(self, self.getString(R.string.info_no_commands));
                }

                historyUpMode = false;
                historyDownMode = false;
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Offset 4 falls just after "sum(", in the first argument slot. The long form adds a fifth
        // slot for the optional step.
        bindFunctionButton(sumButton, "sum(,,,)", "sum( i, from, to, expr , <by> )", 4, "sum(,,,,)", "sum( i, from, to, expr , <by> )", 4);

        bindFunctionButton(prodButton, "prod(,,,)", "prod( i, from, to, expr , <by> )", 5, "prod(,,,,)", "prod( i, from, to, expr , <by> )", 5);

        bindInsertButtonWithHint(aLetterButton, "a", "A");
        bindInsertButtonWithHint(bLetterButton, "b", "B");
        bindInsertButtonWithHint(cLetterButton, "c", "C");
        bindInsertButtonWithHint(dLetterButton, "d", "D");
        bindInsertButtonWithHint(eLetterButton, "e", "E");
        bindInsertButtonWithHint(fLetterButton, "f", "F");
        bindInsertButtonWithHint(gLetterButton, "g", "G");
        bindInsertButtonWithHint(hLetterButton, "h", "H");
        bindInsertButtonWithHint(iLetterButton, "i", "I");
        bindInsertButtonWithHint(jLetterButton, "j", "J");
        bindInsertButtonWithHint(kLetterButton, "k", "K");
        bindInsertButtonWithHint(lLetterButton, "l", "L");
        bindInsertButtonWithHint(mLetterButton, "m", "M");
        bindInsertButtonWithHint(nLetterButton, "n", "N");
        bindInsertButtonWithHint(oLetterButton, "o", "O");
        bindInsertButtonWithHint(pLetterButton, "p", "P");
        bindInsertButtonWithHint(qLetterButton, "q", "Q");
        bindInsertButtonWithHint(rLetterButton, "r", "R");
        bindInsertButtonWithHint(sLetterButton, "s", "S");
        bindInsertButtonWithHint(tLetterButton, "t", "T");
        bindInsertButtonWithHint(uLetterButton, "u", "U");
        bindInsertButtonWithHint(vLetterButton, "v", "V");
        bindInsertButtonWithHint(wLetterButton, "w", "W");
        bindInsertButtonWithHint(xLetterButton, "x", "X");
        bindInsertButtonWithHint(yLetterButton, "y", "Y");
        bindInsertButtonWithHint(zLetterButton, "z", "Z");

        // A tap inserts "pi". A long press inserts "Pi()" with offset 3, inside the parentheses.
        // On a long press, this is the only operator button that shows the primes-cache tip.
        bindOperatorButton(piButton, "pi", "Pi()", "Pi(n)", 3);
        bindOperatorButton(lowerButton, "<", "<=", "<=", 2);
        bindOperatorButton(greaterButton, ">", ">=", ">=", 2);
        bindOperatorButton(leftParButton, "(", "()", "(...)", 1);
        bindOperatorButton(rightParButton, ")", "()", "(...)", 1);
        bindOperatorButton(leftParSqButton, "[", "[]", "[...]", 1);
        bindOperatorButton(rightParSqButton, "]", "[]", "[...]", 1);

        // A tap removes the single character before the cursor through deleteBeforeCursor.
        backspaceButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(backspaceButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                backspaceButton.startAnimation(zoomAnimation);

                deleteBeforeCursor();
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }
        });

        // A long press calls deleteAfterCursor. That method drops everything to the left of the
        // cursor and keeps the rest of the line.
        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(backspaceButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                backspaceButton.startAnimation(zoomAnimation);

                deleteAfterCursor();
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Empties the command field only. The transcript and all history lists stay as they are.
        clearButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(clearButton);
            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                clearButton.startAnimation(zoomAnimation);

                commandEditText.setText("");
                commandEditText.requestFocus();

                AppTracker.resumeTracking();

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.ClearLong);
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }
        });

        // Clears the transcript, both the static resultHtml and the view, so a recreated activity
        // also starts empty. Adding "clear all" to commandHistory lets up and down reach that
        // marker. historyIndex is not adjusted, so it may now point one short of the new size.
        clearButton.setOnLongClickListener(new View.OnLongClickListener() {
            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(clearButton);
            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                clearButton.startAnimation(zoomAnimation);

                AppTracker.resumeTracking();
                UiHelper.showMessage(self, self.getString(R.string.info_clearing_terminal));

                CacheStats.log("clear all");

                commandHistory.add("clear all");
                resultHtml = "";
                resultTextView.setText("");
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });


        // The space key has no long-press action and shows no tip. It only inserts one space and
        // may schedule the video prompt.
        bindInsertButton(spaceButton, " ");

        // Offset 7 is just after "root(3,", the slot for the radicand. The long press gives a
        // fourth root with the same offset.
        bindFunctionButton(rootButton, "root(3,)", "root(rootorder, number)", 7, "root(4,)", "root(rootorder, number)", 7);

        // The long form "iff(,;,;,)" separates condition/expression pairs with semicolons. Offset
        // 4 falls right after "iff(".
        bindFunctionButton(ifButton, "if(,,)", "if( cond, expr-if-true, expr-if-false )", 3, "iff(,;,;,)", "iff( cond-1, expr-1; ... ; cond-n, expr-n )", 4);

        // A long press on ln inserts "e^" with offset 2, its end, so the exponent can be typed
        // next. log10 and log2 follow the same pattern with "10^" and "2^".
        bindFunctionButton(lnButton, "ln()", "ln(x)", 3, "e^", "e^x", 2);

        bindFunctionButton(log10Button, "log10()", "log10(x)", 6, "10^", "10^x", 3);

        bindFunctionButton(sinButton, "sin()", "sin(x)", 4, "asin()", "asin(x)", 5);

        bindFunctionButton(sinhButton, "sinh()", "sinh(x)", 5, "asinh()", "asinh(x)", 6);

        bindFunctionButton(cosButton, "cos()", "cos(x)", 4, "acos()", "acos(x)", 5);

        bindFunctionButton(coshButton, "cosh()", "cosh(x)", 5, "acosh()", "acosh(x)", 6);

        // The long press on solve inserts "1/()", with offset 3 inside the parentheses, and has
        // nothing to do with solving.
        bindFunctionButton(solveButton, "solve(,,,)", "solve( expr, arg, from, to )", 6, "1/()", "1/(...)", 3);

        bindFunctionButton(log2Button, "log2()", "log2(x)", 5, "2^", "2^x", 2);

        bindFunctionButton(logButton, "log(,)", "log(a, b)", 4, "pi^", "pi^x", 3);

        bindFunctionButton(expButton, "exp()", "exp(x)", 4, "1/", "1/x", 2);

        bindFunctionButton(tanButton, "tan()", "tan(x)", 4, "atan()", "atan(x)", 5);

        bindFunctionButton(ctanButton, "ctan()", "ctan(x)", 5, "actan()", "actan(x)", 6);

        bindFunctionButton(gcdButton, "gcd(,)", "gcd(a1, ..., an)", 4, "gcd(,,)", "gcd(a1, ..., an)", 4);

        bindFunctionButton(lcmButton, "lcm(,)", "lcm(a1, ..., an)", 4, "lcm(,,)", "lcm(a1, ..., an)", 4);

        // "[rad]" and "[deg]" are inserted with offset 5, their full length, so the cursor sits
        // after the unit token.
        bindFunctionButton(radButton, "rad()", "rad(x)", 4, "[rad]", "2*[rad]", 5);

        bindFunctionButton(degButton, "deg()", "deg(x)", 4, "[deg]", "3*[deg]", 5);

        bindFunctionButton(isprButton, "ispr()", "ispr(n)", 5, "fact ", "fact expr", 5);

        bindFunctionButton(nckButton, "nCk(,)", "nCk(n,k)", 4, "nPk(,)", "nPk(n,k)", 4);

        bindFunctionButton(derButton, "der(,,)", "der( expr, arg, <point> )", 4, "der-(,,)", "der-( expr, arg, <point> )", 5);

        bindFunctionButton(intButton, "int(,,,)", "int( expr, arg, from, to )", 4, "der+(,,)", "der+( expr, arg, <point> )", 5);

        bindFunctionButton(rnorButton, "rNor(,)", "rNor(mean, stdv)", 5, "[Nor]", "N(0,1)", 5);

        bindFunctionButton(runiButton, "rUni(,)", "rUni(a, b)", 5, "[Uni]", "U(0,1)", 5);

        bindFunctionButton(absButton, "abs()", "abs(x)", 4, "sgn()", "sgn(x)", 4);

        bindFunctionButton(floorButton, "floor()", "floor(x)", 6, "ceil()", "ceil(x)", 5);

        bindFunctionButton(roundButton, "round(,)", "round(x, n)", 6, "round(,0)", "round(x, n)", 6);

        // Both forms insert a complete token, and each offset equals that token's length: 6 for
        // "[true]", 7 for "[false]".
        bindFunctionButton(trueButton, "[true]", "[true]", 6, "[false]", "[false]", 7);

        // A tap inserts "_" with offset 0 and shows the fraction syntax hint. A long press inserts
        // "frac " with the cursor after the space.
        bindFunctionButton(fracButton, "_", "m_n (e.g.: 3_5 = \u00B3\u2044\u2085), a_m_n (e.g.: 2_3_5 = 2\u00B3\u2044\u2085)", 0,  "frac ", "frac expr (e.g.: frac 0.6 = 3/5)", 5);

        // The base buttons insert a conversion keyword on tap. On long press they insert a literal
        // prefix such as "b." with the cursor after it, so digits can follow directly.
        bindFunctionButton(binButton, "bin ", "bin expr (e.g.: bin 10 = b.1010)", 4, "b.", "b.XX\u2026 / b1.XX\u2026 (e.g.: b.1011 = 11, b1.1011 = 11)", 2);

        bindFunctionButton(hexButton, "hex ", "hex expr (e.g.: hex 215 = h.D7)", 4, "h.", "h.XX\u2026 / b16.XX\u2026 (e.g.: h.f9a1 = 63905, b16.F9a1 = 63905)", 2);

        bindFunctionButton(octButton, "oct ", "oct expr (e.g.: oct 49 = o.61)", 4, "o.", "o.XX\u2026 / b8.XX\u2026 (e.g.: o.2073 = 1083, b8.2073 = 1083)", 2);

        bindFunctionButton(baseNButton, "base(,)", "base(b, d1, ..., dn)", 5, "b.", "e.g.: bN.XX\u2026 (b9.2810 = 2115)", 1);

        // Offset 4 falls between the two spaces after "rep", where the repeated expression is to
        // be typed.
        bindFunctionButton(repButton, "rep  for  bet  and ", "e.g.: rep sin(x) for x bet 0 and 10", 4, "rep  for  bet  and  by ", "e.g.: rep sin(x) for x bet pi and 2*pi by 0.01", 4);

        bindFunctionButton(minButton, "min(,)", "min(a1, ..., an)", 4, "max(,)", "max(a1, ..., an)", 4);

        bindFunctionButton(meanButton, "mean(,)", "mean(a1, ..., an)", 5, "std(,)", "std(a1, ..., an)", 4);

        // A tap is handled by HelpExampleClickListener. The long-press handler below opens a
        // searchable help list.
        helpButton.setOnClickListener(new HelpExampleClickListener(this));

        helpButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(helpButton);
            @Override
            public boolean onLongClick(View view) {
                // The long-press time is recorded before the check below, so it updates even when
                // the long press is ignored.
                lastHelpLongClickTime = System.currentTimeMillis();

                UiHelper.hapticLong();
                helpButton.startAnimation(zoomAnimation);

                // A long press within 1000 ms of lastHelpClickTime, in either order, does nothing
                // further. For example, 400 ms apart gives 400 < 1000 and returns before the
                // dialog is built.
                if (Math.abs(lastHelpLongClickTime - lastHelpClickTime) < 1000)
                    return false;

                final SearchHelpDialog searchDialog = new SearchHelpDialog(self, self.getString(R.string.dialog_title_search_help));

                AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        searchDialog.dismissDialog();
                        // The row id is cast to int and used as the index into filteredItems, so
                        // id and list position must agree with the filtered list currently shown.
                        HelpItem item = searchDialog.filteredItems.get((int) id);

                        String text = UiHelper.getInsertText(item);
                        int cursorPosition = UiHelper.getCursorOffset(item);

                        // UiHelper derives both the insertion text and the cursor offset from the
                        // chosen help item. The item's name is then shown as confirmation.
                        insertTextAt(text, cursorPosition);
                        UiHelper.showMessage(self, item.name);
                    }
                };

                searchDialog.listView.setOnItemClickListener(listClickListener);

                AppTracker.resumeTracking();
                searchDialog.showIfRunning();
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click on release.
                return false;
            }
        });

        // AppTracker.finishIfLocked runs before any feedback. The share itself comes last, after
        // the message and the analytics event.
        calcShareButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(calcShareButton);
            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(self);

                UiHelper.hapticTap();
                calcShareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(self, self.getString(R.string.info_share_calc_results));
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);

                shareResults();
            }
        });

        // A long press shares the transcript with the command history added.
        // shareResultsAndHistory appends that history to the transcript first.
        calcShareButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(calcShareButton);
            @Override
            public boolean onLongClick(View view) {
                AppTracker.finishIfLocked(self);

                UiHelper.hapticLong();
                calcShareButton.startAnimation(zoomAnimation);
                UiHelper.showMessage(self, self.getString(R.string.info_share_calc_results_and_history));
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);

                shareResultsAndHistory();
                return true;
            }
        });

        // A touch listener, not a long-click listener, because labels must switch on press and
        // switch back on release.
        onLongButton.setOnTouchListener(new View.OnTouchListener() {

            final String logName = viewLogName(onLongButton);
            @Override
            public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {

                // This check runs for every touch event, including moves, so a single hold can
                // schedule the video prompt more than once. runVideoDialog filters the extra
                // calls.
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                switch (event.getAction()) {

                    // Pressing switches every key label to its long-press text. Returning true
                    // claims the whole gesture, so later events for it come back to this listener.
                    case MotionEvent.ACTION_DOWN:
                        /*  Press the button  */
                        UiHelper.hapticLong();
                        TipManager.showTip(self, TipManager.TipType.OnLongKeyboard);
                        /*  add an animation on the on-long-button  */
                        onLongButton.startAnimation(zoomAnimation);
                        AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
                        /*  create long-buttons  */
                        applyLongLabels();
                        return true;

                    // Release, cancel and button-release all restore the short labels. Cancel must
                    // be included, or labels would stay in long form after an interrupted touch.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        /*  Release the button  */
                        UiHelper.hapticLong();
                        onLongButton.startAnimation(zoomAnimation);
                        /*  create short-buttons  */
                        applyShortLabels();
                        AppTracker.resumeTracking();

                        return true;
                    default:
                        break;
                }
                // Any other action, such as a move, is not consumed.
                return false;
            }
        });

        // Submits the current command for evaluation, ignoring repeat taps that arrive within 200
        // ms of the previous one.
        enterButton.setOnClickListener(new View.OnClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(enterButton);
            @Override
            public void onClick(View view) {
                AppTracker.finishIfLocked(self);
                // The gap is measured against the previous tap, and the stored time is updated
                // even when the tap is then ignored. Taps at 1000, 1150 and 1300 ms give gaps of
                // 150 and 150, so both later taps are dropped.
                final long eventTime = System.currentTimeMillis();

                final long dt = Math.abs(eventTime - lastEnterClickTime);
                lastEnterClickTime = eventTime;

                if (dt < 200)
                    return;

                UiHelper.hapticTap();
                enterButton.startAnimation(zoomAnimation);
                AppTracker.resumeTracking();

                String inputLine = commandEditText.getText().toString();

                // Blank lines are still sent for evaluation but are not recorded. After a
                // non-blank line the index becomes the size, one past the newest entry, which the
                // up and down handlers treat as "just entered".
                if (inputLine.trim().length() > 0) {
                    commandHistory.add(inputLine);
                    historyIndex = commandHistory.size();

                    historyUpMode = false;
                    historyDownMode = false;
                }

                // A new task is created for every press and the field keeps only the newest one.
                // cancelTasks and onDestroy therefore reach only the most recent evaluation.
                evaluationTask = new CalculatorAsyncTask(self);
                evaluationTask.execute(inputLine);

                TipManager.showTip(self, TipManager.TipType.GoLong);
                AnalyticsLogger.logIntEvent(self, logName, ActionKeys.clickEventKey, inputLine.length());
            }
        });

        // Long press lists inputHistory, not commandHistory. inputHistory holds only lines that
        // appendResultWithSummary recorded after evaluating without errors.
        enterButton.setOnLongClickListener(new View.OnLongClickListener() {

            final Animation zoomAnimation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);

            final String logName = viewLogName(enterButton);
            @Override
            public boolean onLongClick(View view) {
                AppTracker.finishIfLocked(self);

                UiHelper.hapticLong();
                enterButton.startAnimation(zoomAnimation);
                AppTracker.resumeTracking();

                if (inputHistory.size() > 0) {
                    UiHelper.showMessage(self, self.getString(R.string.info_showing_command_history));
                    showCommandHistory();

                } else {
                    UiHelper.showMessage(self, self.getString(R.string.info_empty_command_history));
                }
                AnalyticsLogger.logIntEvent(self, logName, ActionKeys.longClickEventKey, inputHistory.size());

                return true;
            }
        });

        // The demo runs only on the first creation in the process and only when the setting allows
        // it. It waits 2000 ms, giving the strips time to be laid out before their child widths
        // are read.
        if (createCount==1 && AppSettings.showScrollDemo) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lettersWidth = lettersScrollView.getChildAt(0).getWidth();

                    int functionsWidth = functionsScrollView.getChildAt(0).getWidth();
                    // Both the forward duration of the functions strip and its return duration
                    // scale with letters width over functions width. For letters 2000 px and
                    // functions 4000 px, the ratio is 0.5, giving 500 ms forward and 150 ms back,
                    // while the letters strip always takes 1000 ms forward and 300 ms back.
                    int deltaDuration = (int)(300.0f * ((float)lettersWidth / (float) functionsWidth));

                    // scrollX is animated up to the child's full width. The scroll view stops at
                    // its own maximum offset, so this reaches the far end of the strip.
                    ObjectAnimator lettersAnimator = ObjectAnimator.ofInt(lettersScrollView, "scrollX", lettersWidth);
                    lettersAnimator.setDuration(1000);

                    ObjectAnimator functionAnimator = ObjectAnimator.ofInt(functionsScrollView, "scrollX", functionsWidth);
                    functionAnimator.setDuration((int) (1000.0f * ((float) lettersWidth / (float) functionsWidth)));

                    // The drawer is opened while the strips scroll and closed when the letters
                    // animation ends.
                    if (drawerLayout != null)
                        drawerLayout.openDrawer(GravityCompat.START);

                    lettersAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(@NonNull final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(@NonNull final Animator animation) {
                            // The scroll back to offset 0 runs only when rightToLeft is false. The
                            // drawer still closes either way.
                            if (!rightToLeft) {
                                ObjectAnimator lettersBackAnimator = ObjectAnimator.ofInt(lettersScrollView, "scrollX", 0);
                                lettersBackAnimator.setDuration(300);

                                lettersBackAnimator.start();
                            }

                            if (drawerLayout != null)
                                drawerLayout.closeDrawer(GravityCompat.START);
                        }

                        @Override
                        public void onAnimationRepeat(@NonNull final Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(@NonNull final Animator animation) {
                        }
                    });

                    functionAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(@NonNull final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(@NonNull final Animator animation) {
                            if (!rightToLeft) {
                                ObjectAnimator functionsBackAnimator = ObjectAnimator.ofInt(functionsScrollView, "scrollX", 0);
                                functionsBackAnimator.setDuration(deltaDuration);

                                functionsBackAnimator.start();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(@NonNull final Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(@NonNull final Animator animation) {
                        }
                    });

                    // Both strips start together. Their end listeners, not the start order, decide
                    // when each strip returns and when the drawer closes.
                    lettersAnimator.start();
                    functionAnimator.start();
                }
            }, 2000);
        }

        // Runs only on the first launch in the process. The script comes from AppSettings.lastPath and
        // must have between 1 and 1000 lines.
        if (launchCount==1 && AppSettings.loadScriptOnStart) {
            final String fileName = AppSettings.lastPath;

            if (FileUtils.exists(fileName)) {
                String info = self.getString(R.string.loading) + ": " + fileName;
                UiHelper.showMessage(self, info);

                String[] lines = FileUtils.readLines(fileName);

                // A script that fails these checks is not run; the rest of onCreate still runs.
                if (lines == null){
                    UiHelper.showMessage(self, self.getString(R.string.info_script_error_loading_can_not_read_content));
                } else if (lines.length == 0){
                    UiHelper.showMessage(self, self.getString(R.string.info_script_loading_no_content));
                } else if (lines.length > 1000){
                    UiHelper.showMessage(self, self.getString(R.string.info_script_error_loading_file_to_big));
                } else {
                    // The grey "loading" line is appended and shown before the task starts, so
                    // output produced by the script appears below it.
                    String htmlLine = HtmlFormatter.colorize(info, "#999999") + "<br>";
                    resultHtml += htmlLine;
                    resultTextView.setText(UiHelper.fromHtml(resultHtml));

                    UiHelper.scrollToBottom(resultScrollView);

                    // The whole array of lines goes to one CalculationTask, held in loadScriptTask
                    // so cancelTasks can stop it.
                    loadScriptTask = new CalculationTask(self);
                    loadScriptTask.execute(lines);
                }
            } else {
                UiHelper.showMessage(self, self.getString(R.string.info_file_name_incorrect));
            }
        }

        // BillingHelper.purchasedItemZ later chooses the share-button label in applyLongLabels and
        // applyShortLabels.
        BillingHelper.start(self);
        ButtonBinder.applyCalculatorPurchase(self);

        RatingPrompts ratingPrompts = new RatingPrompts(self);

        // The rating prompt is posted 2000 ms after onCreate on a fresh Handler, on every creation
        // and not only the first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ratingPrompts.showEnjoyingPrompt();
            }
        }, 2000);

        // Runs on every creation, so a recreated activity whose intent still carries the same
        // extras opens NotificationActivity again.
        handleIntentExtras();

        // The return-visit event is logged once per process, and only when AppTracker reports more
        // than one install count.
        if (createCount == 1 && AppTracker.installCount > 1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AnalyticsLogger.logScreenEvent(self, EventNames.returnVisitEvent, ActionKeys.returnVisitKey);
                }
            }, 2000);
        }

        // The final focus request puts the caret back in the command field after all setup that
        // may have moved focus.
        if (commandEditText != null)
            commandEditText.requestFocus();
    }

    /**
     * Each of onStart, onRestart and onResume pulls focus back to the command field, so on-screen
     * key inserts land there.
     */
    @Override
    public void onStart() {

        super.onStart();

        if (commandEditText != null)
            commandEditText.requestFocus();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The focus request is posted 100 ms later, so it runs after the resume pass has finished
        // rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commandEditText != null)
                    commandEditText.requestFocus();
            }
        }, 100);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onRestart() {

        super.onRestart();

        if (commandEditText != null)
            commandEditText.requestFocus();
    }

    /**
     * The progress display is dismissed first, then the running flag is cleared, then any running
     * evaluation and script task are cancelled, all before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        if (evaluationTask != null)
            evaluationTask.dismissProgress();
        running = false;
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Runs on both focus gain and focus loss and resizes every button each time. Letters and
     * punctuation are sized to an eighth of the screen width, function keys to a sixth.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // resizeCount is reset before each group, so afterwards it holds the number of
        // resizeButton calls since the last reset.
        resizeCount = 0;
        resizeButton(percentButton, 8);
        resizeButton(exclamationButton, 8);
        resizeButton(hashButton, 8);
        resizeButton(atButton, 8);

        resizeButton(lowerButton, 8);
        resizeButton(greaterButton, 8);
        resizeButton(leftParSqButton, 8);
        resizeButton(rightParSqButton, 8);

        resizeButton(ampersandButton, 8);
        resizeButton(pipeButton, 8);
        resizeButton(underButton, 8);
        resizeButton(tildeButton, 8);
        resizeButton(backslashButton, 8);

        resizeButton(aLetterButton, 8);
        resizeButton(bLetterButton, 8);
        resizeButton(cLetterButton, 8);
        resizeButton(dLetterButton, 8);
        resizeButton(eLetterButton, 8);
        resizeButton(fLetterButton, 8);
        resizeButton(gLetterButton, 8);
        resizeButton(hLetterButton, 8);
        resizeButton(iLetterButton, 8);
        resizeButton(jLetterButton, 8);
        resizeButton(kLetterButton, 8);
        resizeButton(lLetterButton, 8);
        resizeButton(mLetterButton, 8);
        resizeButton(nLetterButton, 8);
        resizeButton(oLetterButton, 8);
        resizeButton(pLetterButton, 8);
        resizeButton(qLetterButton, 8);
        resizeButton(rLetterButton, 8);
        resizeButton(sLetterButton, 8);
        resizeButton(tLetterButton, 8);
        resizeButton(uLetterButton, 8);
        resizeButton(vLetterButton, 8);
        resizeButton(wLetterButton, 8);
        resizeButton(xLetterButton, 8);
        resizeButton(yLetterButton, 8);
        resizeButton(zLetterButton, 8);

        resizeCount = 0;
        resizeButton(ifButton, 6);
        resizeButton(rootButton, 6);
        resizeButton(lnButton, 6);
        resizeButton(log10Button, 6);
        resizeButton(sinButton, 6);
        resizeButton(cosButton, 6);
        resizeButton(coshButton, 6);
        resizeButton(gcdButton, 6);
        resizeButton(nckButton, 6);
        resizeButton(radButton, 6);
        resizeButton(derButton, 6);
        resizeButton(runiButton, 6);

        resizeCount = 0;
        resizeButton(solveButton, 6);
        resizeButton(expButton, 6);
        resizeButton(logButton, 6);
        resizeButton(log2Button, 6);
        resizeButton(tanButton, 6);
        resizeButton(ctanButton, 6);
        resizeButton(sinhButton, 6);
        resizeButton(lcmButton, 6);
        resizeButton(isprButton, 6);
        resizeButton(degButton, 6);
        resizeButton(intButton, 6);
        resizeButton(rnorButton, 6);

        resizeButton(absButton, 6);
        resizeButton(floorButton, 6);
        resizeButton(trueButton, 6);
        resizeButton(roundButton, 6);
        resizeButton(fracButton, 6);
        resizeButton(binButton, 6);
        resizeButton(hexButton, 6);
        resizeButton(repButton, 6);
        resizeButton(octButton, 6);
        resizeButton(baseNButton, 6);
        resizeButton(minButton, 6);
        resizeButton(meanButton, 6);

    }

    /**
     * Static counter of creations that reached setContentView. A value of 1 gates the scroll demo
     * and the return-visit event.
     */
    private static int createCount = 0;
    private static int resizeCount = 0;

    /**
     * Each key is filled in onCreate. viewLogName and the tip checks compare views against these
     * fields by identity.
     */
    Button digit0Button;
    Button digit1Button;
    Button digit2Button;
    Button digit3Button;
    Button digit4Button;
    Button digit5Button;
    Button digit6Button;
    Button digit7Button;
    Button digit8Button;
    Button digit9Button;
    Button dotButton;
    Button plusButton;
    Button minusButton;
    Button multiplyButton;
    Button slashButton;
    Button hashButton;
    Button powerButton;
    Button sqrtButton;
    Button percentButton;
    Button ampersandButton;
    Button atButton;
    Button pipeButton;
    Button tildeButton;
    Button eqButton;
    Button exclamationButton;
    Button backslashButton;
    Button underButton;
    Button commaButton;
    Button leftButton;
    Button rightButton;
    Button downButton;
    Button upButton;

    Button sumButton;
    Button prodButton;

    Button aLetterButton;
    Button bLetterButton;
    Button cLetterButton;
    Button dLetterButton;
    Button eLetterButton;
    Button fLetterButton;
    Button gLetterButton;
    Button hLetterButton;
    Button iLetterButton;
    Button jLetterButton;
    Button kLetterButton;
    Button lLetterButton;
    Button mLetterButton;
    Button nLetterButton;
    Button oLetterButton;
    Button pLetterButton;
    Button qLetterButton;
    Button rLetterButton;
    Button sLetterButton;
    Button tLetterButton;
    Button uLetterButton;
    Button vLetterButton;
    Button wLetterButton;
    Button xLetterButton;
    Button yLetterButton;
    Button zLetterButton;

    Button piButton;
    Button lowerButton;
    Button greaterButton;
    Button leftParButton;
    Button rightParButton;
    Button leftParSqButton;
    Button rightParSqButton;

    ImageButton backspaceButton;
    Button clearButton;
    Button enterButton;
    Button onLongButton;
    Button helpButton;
    Button calcShareButton;

    Button spaceButton;
    Button rootButton;
    Button ifButton;
    Button lnButton;
    Button log10Button;
    Button sinButton;
    Button cosButton;
    Button solveButton;
    Button log2Button;
    Button logButton;
    Button expButton;
    Button tanButton;
    Button ctanButton;
    Button gcdButton;
    Button nckButton;
    Button radButton;
    Button derButton;
    Button sinhButton;
    Button coshButton;
    Button lcmButton;
    Button isprButton;
    Button degButton;
    Button intButton;
    Button runiButton;
    Button rnorButton;

    Button binButton;
    Button hexButton;
    Button octButton;
    Button baseNButton;

    Button absButton;
    Button floorButton;
    Button trueButton;
    Button roundButton;
    Button fracButton;
    Button repButton;
    Button minButton;
    Button meanButton;

    TextView resultTextView;
    NestedScrollView resultScrollView;
    HorizontalScrollView lettersScrollView;
    HorizontalScrollView functionsScrollView;
    EditText commandEditText;
    /**
     * Holds only the most recent Enter evaluation. Each press replaces it.
     */
    CalculatorAsyncTask evaluationTask;
    /**
     * Set only by the start-up script load. cancelTasks stops it together with the evaluation
     * task.
     */
    CalculationTask loadScriptTask;

    /**
     * volatile, so other threads reading isRunning see the newest value written on the UI thread.
     */
    private static volatile boolean running = false;

    /**
     * Counts onCreate calls in the process. A value of 1 selects the intro transcript and the
     * start-up script load.
     */
    static int launchCount=0;

    /**
     * Static, so a repeated tap right after a recreation is still measured against the last tap.
     */
    static long lastEnterClickTime=0;
    /**
     * Compared with lastHelpLongClickTime to ignore a help long press that comes within 1000 ms of
     * it.
     */
    static long lastHelpClickTime=0;
    static long lastHelpLongClickTime=0;
    static long lastLongClickTime=0;

    /**
     * Record whether the last history step was up or down. Only the up handler reads them, to undo
     * the index that a down press left at size.
     */
    static boolean historyUpMode=false;
    static boolean historyDownMode=false;

    /**
     * Newest activity created in the process, or null before the first onCreate.
     */
    static CalculatorActivity instance = null;
    static String logTag = AppLogger.tagFor(CalculatorActivity.class.getSimpleName());
    /**
     * True for 2000 ms after a first back press. A second press while it is true leaves the
     * screen.
     */
    private boolean backPressPending = false;

    /**
     * Every non-blank line submitted with Enter, plus "clear all" markers from a long press on
     * clear. Up and down browse this list through historyIndex.
     */
    public static List commandHistory = new ArrayList<String>();
    /**
     * Inputs that evaluated without errors, in order. Kept index-aligned with historyAnswers
     * because appendResultWithSummary appends to both under the same condition.
     */
    public static List inputHistory = new ArrayList<String>();
    /**
     * Answer text for the entry at the same index in inputHistory, or an empty string when that
     * result produced no constant.
     */
    public static List historyAnswers = new ArrayList<String>();
    /**
     * Ranges from -1, nothing selected, through commandHistory.size(), meaning one past the newest
     * right after Enter.
     */
    public static int historyIndex = -1;
    /**
     * Whole transcript as HTML. Each append rebuilds the TextView from the full string, so the
     * text view and this field stay identical.
     */
    public static String resultHtml = "";

    /**
     * Alias for the activity, used inside anonymous listeners where this refers to the listener.
     */
    final CalculatorActivity self = this;

    /**
     * Passes the text's own length as the offset, the same argument insertTextAt takes explicitly.
     * A tap therefore uses the full length of the inserted text.
     */
    private void insertText(final String text) {
        UiHelper.insertText(commandEditText, text, text.length());
        commandEditText.requestFocus();
    }

    /**
     * The offset counts into the inserted text, as the bind calls show. For example, "sin()" with
     * offset 4 falls between its parentheses.
     */
    private void insertTextAt(String text, int offset) {
        UiHelper.insertText(commandEditText, text, offset);
        commandEditText.requestFocus();
    }

    /**
     * Offers the video once per TipManager.videoShown lifetime. Yes opens VideoActivity and No
     * only dismisses. Both are logged.
     */
    private void showVideoDialog() {
        // The flag is set before the dialog is checked, so even a dialog that fails to build
        // counts as shown and is not offered again.
        TipManager.videoShown=true;
        ConfirmationDialog dialog = new ConfirmationDialog(self,
                self.getString(R.string.tip) + ": " +
                self.getString(R.string.dialog_title_video));

        // Returns without showing anything if the dialog or either button was not created.
        if (dialog.dialog == null || dialog.primaryButton == null || dialog.actionButton == null) {

            return;
        }

        dialog.primaryButton.setText(R.string.button_text_yes);
        dialog.actionButton.setText(R.string.button_text_no);

        dialog.primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismissDialog();

                AnalyticsLogger.logScreenEvent(self, EventNames.videoYesEvent, ActionKeys.clickEventKey);

                Intent intent = new Intent(self, VideoActivity.class);
                UiHelper.startActivitySafely(self, intent);

            }
        });

        dialog.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsLogger.logScreenEvent(self, EventNames.videoNoEvent, ActionKeys.clickEventKey);

                dialog.dismissDialog();
            }
        });

        // showIfRunning leaves the decision to ConfirmationDialog, which is constructed with this
        // activity.
        dialog.showIfRunning();
    }

    /**
     * Starts TipManager's cooldown at once and shows the dialog after the delay, so the flag is
     * checked only when the delay ends.
     */
    final void scheduleVideoDialog(int delay)
    {
        TipManager.startCooldown();

        new Handler().postDelayed(() -> self.runVideoDialog(), delay);
    }

    /**
     * Does nothing without extras. When title, message and full message are all present and not
     * empty, it opens NotificationActivity with the whole bundle. The notification key is marked
     * only when the extras did not come from the viewer.
     */
    private void handleIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.size() > 0) {
            String title = bundle.getString(KeyStrings.KEY_01);
            String msg = bundle.getString(KeyStrings.KEY_02);
            String fullMsg = bundle.getString(KeyStrings.KEY_FULL_MESSAGE);

            if (!UiHelper.isNullOrEmpty(title) && !UiHelper.isNullOrEmpty(msg) && !UiHelper.isNullOrEmpty(fullMsg)) {
                boolean fromViewer = bundle.getBoolean(KeyStrings.KEY_FROM_VIEWER, false);
                if (!fromViewer) {
                    UiHelper.trackEvent(this, AnalyticsKeys.notificationKey);
                }
                Intent intent = new Intent(self, NotificationActivity.class);
                // putExtras copies every extra in the bundle, including the viewer flag, into the
                // NotificationActivity intent.
                intent.putExtras(bundle);
                UiHelper.startActivitySafely(self, intent);
            }
        }
    }

    /**
     * Keeps the current cursor unless it sits at the end of the current text or past the end of
     * the new one, in which case it moves to the new end. For example, "12+3" with cursor 4
     * becomes 6 for "sin(x)". Cursor 2 in "12+345" stays 2 for "abc", and cursor 5 becomes 3 for
     * "abc".
     */
    private int cursorPositionFor(String text) {
        String current = commandEditText.getText().toString();
        int cursorPosition = commandEditText.getSelectionStart();
        if (cursorPosition == current.length() || cursorPosition > text.length()) {
            cursorPosition = text.length();
        }
        return cursorPosition;
    }

    /**
     * Binds only a tap. Unlike the other binders, it attaches no long-press action and shows no
     * tip.
     */
    private void bindInsertButton(final Button button, final String text) {
        final Animation animation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
        button.setOnClickListener(new View.OnClickListener() {
            final String logName = viewLogName(button);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                button.startAnimation(animation);
                insertText(text);

                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
            }
        });
    }

    /**
     * A tap inserts text and may show a tip chosen by the button's identity. A long press inserts
     * hint as real text, not as a toast.
     */
    private void bindInsertButtonWithHint(
            final Button button,
            final String text,
            final String hint
    ) {
        final Animation animation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
        button.setOnClickListener(new View.OnClickListener() {
            final String logName = viewLogName(button);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                button.startAnimation(animation);
                insertText(text);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);

                // Independent if checks, so a button not listed gets no tip at all. Digits,
                // letters, comma, at and backslash each map to their own tip type.
                if (button == commaButton) {
                    TipManager.showTip(self, TipManager.TipType.CommaDot);
                }
                if (button == digit1Button || button == digit2Button || button == digit3Button || button == digit4Button || button == digit5Button || button == digit6Button || button == digit7Button || button == digit8Button || button == digit9Button || button == digit0Button) {
                    TipManager.showTip(self, TipManager.TipType.KeyboardSwipe);
                }
                if (button == atButton) {
                    TipManager.showTip(self, TipManager.TipType.At);
                }
                if (button == backslashButton)
                {
                    TipManager.showTip(self, TipManager.TipType.Backslash);
                }
                if (button == qLetterButton || button == wLetterButton || button == eLetterButton || button == rLetterButton || button == tLetterButton || button == yLetterButton || button == uLetterButton || button == iLetterButton || button == oLetterButton || button == pLetterButton || button == aLetterButton || button == sLetterButton || button == dLetterButton || button == fLetterButton || button == gLetterButton || button == hLetterButton || button == jLetterButton || button == kLetterButton || button == lLetterButton || button == zLetterButton || button == xLetterButton || button == cLetterButton || button == vLetterButton || button == bLetterButton || button == nLetterButton || button == mLetterButton)
                {
                    TipManager.showTip(self, TipManager.TipType.Letters);
                }
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            final String logName = viewLogName(button);

            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                button.startAnimation(animation);
                insertText(hint);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });
    }

    /**
     * Each press inserts a template and shows the matching hint as a message. The tap and
     * long-press paths have separate text, hint and offset.
     */
    private void bindFunctionButton(
            final Button button,
            final String text,
            final String hint,
            final int cursorPosition,
            final String longText,
            final String longHint,
            final int longCursorPosition
    ) {
        final Animation animation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
        button.setOnClickListener(new View.OnClickListener() {
            final String logName = viewLogName(button);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                button.startAnimation(animation);
                // The cursor offset is counted into the template. For example, "log(,)" with
                // offset 4 falls after "log(", in the first argument.
                insertTextAt(text, cursorPosition);
                UiHelper.showMessage(self, hint);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);

                if (button == isprButton)
                    TipManager.showTip(self, TipManager.TipType.PrimesCache);
                if (button == sinButton || button == cosButton || button == sinhButton || button == coshButton || button == tanButton || button == ctanButton)
                    TipManager.showTip(self, TipManager.TipType.InverseTrigonometric);
                if (button==solveButton)
                    TipManager.showTip(self, TipManager.TipType.Solve);
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            final String logName = viewLogName(button);

            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                button.startAnimation(animation);
                insertTextAt(longText, longCursorPosition);
                UiHelper.showMessage(self, longHint);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                // Unlike the tap path, the long press shows the video dialog at once, with no
                // delay and no cooldown start.
                if (!TipManager.videoShown)
                    showVideoDialog();

                if (button == isprButton)
                    TipManager.showTip(self, TipManager.TipType.PrimesCache);
                return true;
            }
        });
    }

    /**
     * The tap inserts text with the full-length offset. The long press inserts longText at
     * cursorPosition and shows hint, so cursorPosition and hint affect only long presses.
     */
    private void bindOperatorButton(
            final Button button,
            final String text,
            final String longText,
            final String hint,
            final int cursorPosition
    ) {
        final Animation animation = AnimationUtils.loadAnimation(self, R.anim.zoom_in);
        button.setOnClickListener(new View.OnClickListener() {
            final String logName = viewLogName(button);

            @Override
            public void onClick(View view) {
                UiHelper.hapticTap();
                button.startAnimation(animation);
                insertText(text);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.clickEventKey);
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);

                if (button == eqButton)
                    TipManager.showTip(self, TipManager.TipType.GoButton);
                if (button == tildeButton)
                    TipManager.showTip(self, TipManager.TipType.Tilde);
                if (button == exclamationButton)
                    TipManager.showTip(self, TipManager.TipType.Exclamation);
                if (button == percentButton)
                    TipManager.showTip(self, TipManager.TipType.Percent);
                if (button == pipeButton)
                    TipManager.showTip(self, TipManager.TipType.Pipe);
                if (button == ampersandButton)
                    TipManager.showTip(self, TipManager.TipType.Ampersand);
                if (button == rightParSqButton || button == leftParSqButton)
                    TipManager.showTip(self, TipManager.TipType.SquareBrackets);
                if (button == hashButton)
                    TipManager.showTip(self, TipManager.TipType.Hash);
                if (button == underButton)
                    TipManager.showTip(self, TipManager.TipType.Underscore);
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            final String logName = viewLogName(button);

            @Override
            public boolean onLongClick(View view) {
                UiHelper.hapticLong();
                button.startAnimation(animation);
                insertTextAt(longText, cursorPosition);
                UiHelper.showMessage(self, hint);

                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);

                // Only a long press on pi shows the primes-cache tip.
                if (button==piButton)
                    TipManager.showTip(self, TipManager.TipType.PrimesCache);
                return true;
            }
        });
    }

    /**
     * Sets up the command field for use with the on-screen keys. A tap shows tips only, and a long
     * press brings up the system keyboard.
     */
    private void setupCommandField() {
        if (commandEditText == null)
            return;

        commandEditText.requestFocus();
        commandEditText.setTypeface(Typeface.MONOSPACE);
        commandEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TipManager.videoShown)
                    scheduleVideoDialog(1000);
                TipManager.showTip(self, TipManager.TipType.SystemKeyboard);
            }
        });

        commandEditText.setOnLongClickListener(new View.OnLongClickListener() {
            final String logName = viewLogName(commandEditText);

            @Override
            public boolean onLongClick(View view) {
                // The keyboard is shown only if the field actually takes focus.
                if (view.requestFocus())
                    UiHelper.showKeyboard(self, commandEditText);

                UiHelper.hapticLong();
                AnalyticsLogger.logScreenEvent(self, logName, ActionKeys.longClickEventKey);
                return true;
            }
        });

        // Stops the system keyboard from opening just because the field gains focus, so the many
        // focus requests elsewhere do not open it.
        commandEditText.setShowSoftInputOnFocus(false);

    }

    private void runVideoDialog() {
        // Several taps before the first scheduled dialog runs each schedule one; only the first
        // shows it.
        if (!TipManager.videoShown)
            showVideoDialog();
    }

    /**
     * Posted 2000 ms after the first back press to end the double-press window.
     */
    private void resetBackPressPending() {
        backPressPending = false;
    }

    private void onResultViewClick(View view) {
        TipManager.showTip(self, TipManager.TipType.Scroll);
    }

    /**
     * Only clears the running flag of the stored instance. The activity itself keeps running.
     */
    public static void stopCurrentInstance() {
        if (instance != null) {
            instance.markNotRunning();
        }
    }

    /**
     * Moves the cursor by delta from the selection start, ignoring any result outside 0 to the
     * text length. For example, in "abc" with cursor 0, delta -1 gives -1 and nothing moves.
     */
    private void moveCursor(int delta) {
        String inputLine = commandEditText.getText().toString();
        int size = inputLine.length();

        int newPosition = commandEditText.getSelectionStart() + delta;
        if (newPosition >= 0 && newPosition <= size) {
            commandEditText.setSelection(newPosition);
        }
        commandEditText.requestFocus();
    }

    /**
     * Removes the character to the left of the cursor and puts the cursor where that character
     * was. For example, "abc" with cursor 2 becomes "ac" with cursor 1. At position 0 the text is
     * unchanged.
     */
    private void deleteBeforeCursor() {
        int cursorPosition = commandEditText.getSelectionStart();
        if (cursorPosition > 0) {
            String inputLine = commandEditText.getText().toString();
            String strLeft = inputLine.substring(0, cursorPosition - 1);
            String strRight = inputLine.substring(cursorPosition);
            String newInputLine = strLeft + strRight;
            commandEditText.setText(newInputLine);
            commandEditText.setSelection(cursorPosition - 1);
        }
        commandEditText.requestFocus();
    }

    /**
     * Keeps only the text from the cursor onward and puts the cursor at 0. For example, "12+34"
     * with cursor 3 becomes "34". With the cursor at 0 nothing changes.
     */
    private void deleteAfterCursor() {
        int cursorPosition = commandEditText.getSelectionStart();
        if (cursorPosition > 0) {
            String inputLine = commandEditText.getText().toString();
            String strRight = inputLine.substring(cursorPosition);
            commandEditText.setText(strRight);
            commandEditText.setSelection(0);
        }
        commandEditText.requestFocus();
    }

    /**
     * Empty body. appendResultWithSummary calls it right after each inputHistory append.
     */
    private void onCommandHistoryAdded() {
    }

    /**
     * Sets the button width to the screen width divided by div, minus both margins, and in
     * landscape scales that by 8/(k+8). For example, 1080 px with div 8 and 4 px margin gives 135
     * - 8 = 127 px in portrait.
     */
    private void resizeButton(Button button, float div) {
        resizeCount++;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int orientation = getResources().getConfiguration().orientation;

        // The density term is multiplied by 0, so this is simply widthPixels rounded.
        int availableWidth = (int) Math.round(
                1.0 * displayMetrics.widthPixels - ((float) displayMetrics.densityDpi / 160.0f) * 0);
        float buttonMargin = getResources().getDimension(R.dimen.buttonMargin);

        final TypedValue weightValue = new TypedValue();
        getResources().getValue(R.dimen.activityCalculatorResultWeight, weightValue, true);
        // k is read from a float dimension resource, not a pixel size, so getValue with
        // resolveRefs true is used instead of getDimension.
        float k = weightValue.getFloat();

        float buttonWidth = 1.0f * displayMetrics.widthPixels / div - buttonMargin * 2;
        // Example for landscape: 2000 px with div 6 and 4 px margin gives 333.33 - 8 = 325.33.
        // With k = 2 it is scaled by 8/10 to 260.27, which rounds to 260.
        int newButtonWidth = Math.round(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? buttonWidth * (8.0f / (k + 8.0f))
                : buttonWidth);

        int remainingWidth = (int)(availableWidth - div*newButtonWidth);

        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width = newButtonWidth;
        button.setLayoutParams(layoutParams);
    }

    /**
     * Shows each key's long-press label while onLongButton is held. applyShortLabels sets the same
     * keys back.
     */
    private void applyLongLabels() {
        digit0Button.setText(R.string.button_digit_0_on_long);
        digit1Button.setText(R.string.button_digit_1_on_long);
        digit2Button.setText(R.string.button_digit_2_on_long);
        digit3Button.setText(R.string.button_digit_3_on_long);
        digit4Button.setText(R.string.button_digit_4_on_long);
        digit5Button.setText(R.string.button_digit_5_on_long);
        digit6Button.setText(R.string.button_digit_6_on_long);
        digit7Button.setText(R.string.button_digit_7_on_long);
        digit8Button.setText(R.string.button_digit_8_on_long);
        digit9Button.setText(R.string.button_digit_9_on_long);

        aLetterButton.setText(R.string.button_letter_a_on_long);
        bLetterButton.setText(R.string.button_letter_b_on_long);
        cLetterButton.setText(R.string.button_letter_c_on_long);
        dLetterButton.setText(R.string.button_letter_d_on_long);
        eLetterButton.setText(R.string.button_letter_e_on_long);
        fLetterButton.setText(R.string.button_letter_f_on_long);
        gLetterButton.setText(R.string.button_letter_g_on_long);
        hLetterButton.setText(R.string.button_letter_h_on_long);
        iLetterButton.setText(R.string.button_letter_i_on_long);
        jLetterButton.setText(R.string.button_letter_j_on_long);
        kLetterButton.setText(R.string.button_letter_k_on_long);
        lLetterButton.setText(R.string.button_letter_l_on_long);
        mLetterButton.setText(R.string.button_letter_m_on_long);
        nLetterButton.setText(R.string.button_letter_n_on_long);
        oLetterButton.setText(R.string.button_letter_o_on_long);
        pLetterButton.setText(R.string.button_letter_p_on_long);
        qLetterButton.setText(R.string.button_letter_q_on_long);
        rLetterButton.setText(R.string.button_letter_r_on_long);
        sLetterButton.setText(R.string.button_letter_s_on_long);
        tLetterButton.setText(R.string.button_letter_t_on_long);
        uLetterButton.setText(R.string.button_letter_u_on_long);
        vLetterButton.setText(R.string.button_letter_v_on_long);
        wLetterButton.setText(R.string.button_letter_w_on_long);
        xLetterButton.setText(R.string.button_letter_x_on_long);
        yLetterButton.setText(R.string.button_letter_y_on_long);
        zLetterButton.setText(R.string.button_letter_z_on_long);

        dotButton.setText(R.string.button_dot_on_long);
        plusButton.setText(R.string.button_plus_on_long);
        minusButton.setText(R.string.button_minus_on_long);
        multiplyButton.setText(R.string.button_multiply_on_long);
        slashButton.setText(R.string.button_slash_on_long);
        hashButton.setText(R.string.button_hash_on_long);
        powerButton.setText(R.string.button_power_on_long);
        sqrtButton.setText(R.string.button_sqrt_on_long);
        percentButton.setText(R.string.button_percent_on_long);
        ampersandButton.setText(R.string.button_ampersand_on_long);
        atButton.setText(R.string.button_at_on_long);
        pipeButton.setText(R.string.button_pipe_on_long);
        tildeButton.setText(R.string.button_tilde_on_long);
        eqButton.setText(R.string.button_eq_on_long);
        exclamationButton.setText(R.string.button_exclamation_on_long);
        backslashButton.setText(R.string.button_backslash_on_long);
        underButton.setText(R.string.button_under_on_long);
        commaButton.setText(R.string.button_comma_on_long);

        leftButton.setText(R.string.button_left_on_long);
        rightButton.setText(R.string.button_right_on_long);
        downButton.setText(R.string.button_down_on_long);
        upButton.setText(R.string.button_up_on_long);

        sumButton.setText(R.string.button_sum_on_long);
        prodButton.setText(R.string.button_prod_on_long);

        piButton.setText(R.string.button_pi_on_long);
        lowerButton.setText(R.string.button_lower_on_long);
        greaterButton.setText(R.string.button_greater_on_long);
        leftParButton.setText(R.string.button_left_par_on_long);
        rightParButton.setText(R.string.button_right_par_on_long);
        leftParSqButton.setText(R.string.button_left_par_sq_on_long);
        rightParSqButton.setText(R.string.button_right_par_sq_on_long);

        clearButton.setText(R.string.button_clear_on_long);
        enterButton.setText(R.string.button_enter_on_long);

        onLongButton.setText(R.string.button_on_long_on_long);
        helpButton.setText(R.string.button_help_on_long);
        spaceButton.setText(R.string.button_space_on_long);
        rootButton.setText(R.string.button_root_on_long);
        ifButton.setText(R.string.button_if_on_long);
        lnButton.setText(R.string.button_ln_on_long);
        log10Button.setText(R.string.button_log10_on_long);
        sinButton.setText(R.string.button_sin_on_long);
        cosButton.setText(R.string.button_cos_on_long);
        solveButton.setText(R.string.button_solve_on_long);
        log2Button.setText(R.string.button_log2_on_long);
        logButton.setText(R.string.button_log_on_long);
        expButton.setText(R.string.button_exp_on_long);
        tanButton.setText(R.string.button_tan_on_long);
        ctanButton.setText(R.string.button_ctan_on_long);
        gcdButton.setText(R.string.button_gcd_on_long);
        nckButton.setText(R.string.button_nck_on_long);
        radButton.setText(R.string.button_rad_on_long);
        derButton.setText(R.string.button_der_on_long);
        sinhButton.setText(R.string.button_sinh_on_long);
        coshButton.setText(R.string.button_cosh_on_long);
        lcmButton.setText(R.string.button_lcm_on_long);
        isprButton.setText(R.string.button_ispr_on_long);
        degButton.setText(R.string.button_deg_on_long);
        intButton.setText(R.string.button_int_on_long);
        runiButton.setText(R.string.button_runi_on_long);
        rnorButton.setText(R.string.button_rnor_on_long);

        // The share key's label depends on the purchase flag in both label sets.
        if (BillingHelper.purchasedItemZ) {
            calcShareButton.setText(R.string.button_share_on_long_purchased);
        } else {
            calcShareButton.setText(R.string.button_share_on_long);
        }

        absButton.setText(R.string.button_abs_on_long);
        floorButton.setText(R.string.button_floor_on_long);
        trueButton.setText(R.string.button_true_on_long);
        roundButton.setText(R.string.button_round_on_long);
        fracButton.setText(R.string.button_frac_on_long);

        binButton.setText(R.string.button_bin_on_long);
        hexButton.setText(R.string.button_hex_on_long);
        repButton.setText(R.string.button_rep_on_long);
        octButton.setText(R.string.button_oct_on_long);
        baseNButton.setText(R.string.button_base_n_on_long);
        minButton.setText(R.string.button_min_on_long);
        meanButton.setText(R.string.button_mean_on_long);
    }

    /**
     * Restores the normal labels when onLongButton is released or the touch is cancelled.
     */
    private void applyShortLabels() {
        digit0Button.setText(R.string.button_digit_0);
        digit1Button.setText(R.string.button_digit_1);
        digit2Button.setText(R.string.button_digit_2);
        digit3Button.setText(R.string.button_digit_3);
        digit4Button.setText(R.string.button_digit_4);
        digit5Button.setText(R.string.button_digit_5);
        digit6Button.setText(R.string.button_digit_6);
        digit7Button.setText(R.string.button_digit_7);
        digit8Button.setText(R.string.button_digit_8);
        digit9Button.setText(R.string.button_digit_9);

        aLetterButton.setText(R.string.button_letter_a);
        bLetterButton.setText(R.string.button_letter_b);
        cLetterButton.setText(R.string.button_letter_c);
        dLetterButton.setText(R.string.button_letter_d);
        eLetterButton.setText(R.string.button_letter_e);
        fLetterButton.setText(R.string.button_letter_f);
        gLetterButton.setText(R.string.button_letter_g);
        hLetterButton.setText(R.string.button_letter_h);
        iLetterButton.setText(R.string.button_letter_i);
        jLetterButton.setText(R.string.button_letter_j);
        kLetterButton.setText(R.string.button_letter_k);
        lLetterButton.setText(R.string.button_letter_l);
        mLetterButton.setText(R.string.button_letter_m);
        nLetterButton.setText(R.string.button_letter_n);
        oLetterButton.setText(R.string.button_letter_o);
        pLetterButton.setText(R.string.button_letter_p);
        qLetterButton.setText(R.string.button_letter_q);
        rLetterButton.setText(R.string.button_letter_r);
        sLetterButton.setText(R.string.button_letter_s);
        tLetterButton.setText(R.string.button_letter_t);
        uLetterButton.setText(R.string.button_letter_u);
        vLetterButton.setText(R.string.button_letter_v);
        wLetterButton.setText(R.string.button_letter_w);
        xLetterButton.setText(R.string.button_letter_x);
        yLetterButton.setText(R.string.button_letter_y);
        zLetterButton.setText(R.string.button_letter_z);

        dotButton.setText(R.string.button_dot);
        plusButton.setText(R.string.button_plus);
        minusButton.setText(R.string.button_minus);
        multiplyButton.setText(R.string.button_multiply);
        slashButton.setText(R.string.button_slash);
        hashButton.setText(R.string.button_hash);
        powerButton.setText(R.string.button_power);
        sqrtButton.setText(R.string.button_sqrt);
        percentButton.setText(R.string.button_percent);
        ampersandButton.setText(R.string.button_ampersand);
        atButton.setText(R.string.button_at);
        pipeButton.setText(R.string.button_pipe);
        tildeButton.setText(R.string.button_tilde);
        eqButton.setText(R.string.button_eq);
        exclamationButton.setText(R.string.button_exclamation);
        backslashButton.setText(R.string.button_backslash);
        underButton.setText(R.string.button_under);
        commaButton.setText(R.string.button_comma);

        leftButton.setText(R.string.button_left);
        rightButton.setText(R.string.button_right);
        downButton.setText(R.string.button_down);
        upButton.setText(R.string.button_up);

        sumButton.setText(R.string.button_sum);
        prodButton.setText(R.string.button_prod);

        piButton.setText(R.string.button_pi);
        lowerButton.setText(R.string.button_lower);
        greaterButton.setText(R.string.button_greater);
        leftParButton.setText(R.string.button_left_par);
        rightParButton.setText(R.string.button_right_par);
        leftParSqButton.setText(R.string.button_left_par_sq);
        rightParSqButton.setText(R.string.button_right_par_sq);

        clearButton.setText(R.string.button_clear);
        enterButton.setText(R.string.button_enter);

        onLongButton.setText(R.string.button_on_long);
        helpButton.setText(R.string.button_help);
        spaceButton.setText(R.string.button_space);
        rootButton.setText(R.string.button_root);
        ifButton.setText(R.string.button_if);
        lnButton.setText(R.string.button_ln);
        log10Button.setText(R.string.button_log10);
        sinButton.setText(R.string.button_sin);
        cosButton.setText(R.string.button_cos);
        solveButton.setText(R.string.button_solve);
        log2Button.setText(R.string.button_log2);
        logButton.setText(R.string.button_log);
        expButton.setText(R.string.button_exp);
        tanButton.setText(R.string.button_tan);
        ctanButton.setText(R.string.button_ctan);
        gcdButton.setText(R.string.button_gcd);
        nckButton.setText(R.string.button_nck);
        radButton.setText(R.string.button_rad);
        derButton.setText(R.string.button_der);
        sinhButton.setText(R.string.button_sinh);
        coshButton.setText(R.string.button_cosh);
        lcmButton.setText(R.string.button_lcm);
        isprButton.setText(R.string.button_ispr);
        degButton.setText(R.string.button_deg);
        intButton.setText(R.string.button_int);
        runiButton.setText(R.string.button_runi);
        rnorButton.setText(R.string.button_rnor);

        if (BillingHelper.purchasedItemZ) {
            calcShareButton.setText(R.string.button_share_purchased);
        } else {
            calcShareButton.setText(R.string.button_share);
        }

        absButton.setText(R.string.button_abs);
        floorButton.setText(R.string.button_floor);
        trueButton.setText(R.string.button_true);
        roundButton.setText(R.string.button_round);
        fracButton.setText(R.string.button_frac);
        binButton.setText(R.string.button_bin);
        hexButton.setText(R.string.button_hex);
        octButton.setText(R.string.button_oct);
        baseNButton.setText(R.string.button_base_n);
        repButton.setText(R.string.button_rep);
        octButton.setText(R.string.button_oct);
        baseNButton.setText(R.string.button_base_n);
        minButton.setText(R.string.button_min);
        meanButton.setText(R.string.button_mean);
    }

    /**
     * The cursor position is computed from the old text before it is replaced, because setText
     * would otherwise lose the position being compared.
     */
    private void setCommandText(String text) {
        int cursorPosition = cursorPositionFor(text);
        commandEditText.setText(text);
        commandEditText.setSelection(cursorPosition);
        commandEditText.requestFocus();
    }

    /**
     * Shares the transcript's plain text with non-breaking spaces changed to ordinary spaces.
     */
    private void shareResults() {

        String text = resultTextView.getText().toString();
        text = text.replace(TextHelper.nbsp, " ");
        String subject = self.getString(R.string.info_share_calc_results_subject);
        UiHelper.shareText(self, subject, text);
    }

    /**
     * Appends the command history to the transcript first, so it is both shared and kept on
     * screen.
     */
    private void shareResultsAndHistory() {

        showCommandHistory();
        String text = resultTextView.getText().toString();
        text = text.replace(TextHelper.nbsp, " ");
        String subject = self.getString(R.string.info_share_calc_results_subject);
        UiHelper.shareText(self, subject, text);
    }

    /**
     * Adds an evaluated line to the transcript, with line-numbered error details when the item
     * reports errors. Unlike appendResultWithSummary, it leaves the command field and the history
     * lists alone.
     */
    void appendResult(CalcResult calcResult) {
        // The lock on calcResult covers both the transcript update and setting isValid. A thread
        // holding the same object therefore sees isValid only after the HTML has been appended.
        synchronized (calcResult) {
            // Each entry is the prompt, the escaped input in grey, a line break, and then the bold
            // note when one exists.
            String line = commandPromptHtml + " " +
                    HtmlFormatter.colorize(HtmlFormatter.escape(calcResult.text), "#999999") + "<br>";
            if (calcResult.note.length() > 0)
                line += TextHelper.bold(calcResult.note);

            resultHtml += line;

            // Any positive error count adds two wrapped lines, the location and then the error
            // message.
            if (calcResult.compiled.item.errorCount > 0) {
                String errorLine = "";

                // A positive index names a line of a multi-line input. Otherwise the whole
                // expression is shown after the error label.
                if (calcResult.index > 0) {
                    errorLine = HtmlFormatter.wrapLine(
                            self.getString(R.string.info_script_error_line_number)
                                    + " " + calcResult.index)
                            + "<br>" +
                            HtmlFormatter.wrapLine(calcResult.compiled.item.errorMessage);

                } else {
                    errorLine = HtmlFormatter.wrapLine(
                            self.getString(R.string.info_script_error_line_number)
                                    + " " + HtmlFormatter.escape(calcResult.text))
                            + "<br>" +
                            HtmlFormatter.wrapLine(calcResult.compiled.item.errorMessage);


                }

                resultHtml += errorLine;
            }

            resultTextView.setText(UiHelper.fromHtml(resultHtml));

            // isValid is set last inside the lock, after the transcript text has been updated.
            calcResult.isValid = true;
        }

        // Scrolling happens outside the lock, so it runs after isValid is already true.
        UiHelper.scrollToBottom(resultScrollView);
    }

    /**
     * Appends a result and, when it has no errors, records it in the history lists and resets the
     * command field. An error only shows its message, leaving the field and the lists unchanged.
     */
    void appendResultWithSummary(CalcResult calcResult) {
        synchronized (calcResult) {
            String line = commandPromptHtml + " " +
                    HtmlFormatter.colorize(HtmlFormatter.escape(calcResult.text), "#999999") + "<br>";

            if (calcResult.note.length() > 0) {
                line += TextHelper.bold(calcResult.note);

                // The scientific-notation tip needs three things: a scale setting of 1, the tip
                // not yet shown or tips set to show always, and a note in that notation under the
                // decimal pattern.
                if (CacheStats.scale.value()==1 &&
                        (!TipManager.scientificNotationShown || AppSettings.showTipsAlways)&&
                        Evaluator.usesSciNotation(calcResult.note, CalculatorConfig.decimalPattern)){

                    TipManager.showTip(self, TipManager.TipType.ScientificNotation);
                }
            }

            resultHtml += line;
            resultTextView.setText(UiHelper.fromHtml(resultHtml));

            ItemType item = calcResult.compiled.item;
            // The error HTML is converted to plain text for the message. The transcript already
            // shows the input line.
            if (item.errorCount > 0) {
                UiHelper.showMessage(self, UiHelper.fromHtml(item.errorMessage).toString());
            } else {
                String constant = "";

                // only non-empty input is recorded in the history
                if (calcResult.text.trim().length() > 0) {
                    inputHistory.add(calcResult.text);
                    onCommandHistoryAdded();
                }

                // The answer is stored only when the result produced a constant. Otherwise an
                // empty string is stored, which showCommandHistory prints without the ">>>" part.
                String lastAns = "";
                if (calcResult.compiled.constant != null && calcResult.compiled.constant.length() > 0) {
                    lastAns = calcResult.note;

                    TipManager.showTip(self, TipManager.TipType.ResultAsConstant);

                    if (AppSettings.padWithLastAnswer) // pad current line with the last answer
                        constant = calcResult.compiled.constant;
                }


                // only non-empty input is recorded in the history
                if (calcResult.text.trim().length() > 0) {
                    // Uses the same blank check as the inputHistory append above, so both lists
                    // grow together and index i in one matches index i in the other.
                    historyAnswers.add(lastAns);
                }

                // After success the field is cleared, or filled with the constant when
                // padWithLastAnswer is on. The cursor is put after it.
                commandEditText.setText(constant);
                commandEditText.setSelection(constant.length());
                commandEditText.requestFocus();

                // reportError receives every successful result's code. Code 40 also closes the
                // activity.
                UiHelper.reportError(self, calcResult.compiled.item.code);
                if (calcResult.compiled.item.code == 40)
                    finish();
            }

            calcResult.isValid = true;
        }

        UiHelper.scrollToBottom(resultScrollView);
    }

    /**
     * Maps a view to its analytics event name by identity. It is called while listeners are built,
     * so it sees only fields already assigned.
     */
    String viewLogName(View button) {
        if (button == aLetterButton) return EventNames.aLetterButtonEvent;
        if (button == ampersandButton) return EventNames.ampersandButtonEvent;
        if (button == atButton) return EventNames.atButtonEvent;
        if (button == backslashButton) return EventNames.backslashButtonEvent;
        if (button == backspaceButton) return EventNames.backspaceButtonEvent;
        if (button == bLetterButton) return EventNames.bLetterButtonEvent;
        if (button == clearButton) return EventNames.clearButtonEvent;
        if (button == cLetterButton) return EventNames.cLetterButtonEvent;
        if (button == commaButton) return EventNames.commaButtonEvent;
        if (button == commandEditText) return EventNames.commandEditTextEvent;
        if (button == cosButton) return EventNames.cosButtonEvent;
        if (button == coshButton) return EventNames.coshButtonEvent;
        if (button == ctanButton) return EventNames.ctanButtonEvent;
        if (button == degButton) return EventNames.degButtonEvent;
        if (button == derButton) return EventNames.derButtonEvent;
        if (button == digit0Button) return EventNames.digit0ButtonEvent;
        if (button == digit1Button) return EventNames.digit1ButtonEvent;
        if (button == digit2Button) return EventNames.digit2ButtonEvent;
        if (button == digit3Button) return EventNames.digit3ButtonEvent;
        if (button == digit4Button) return EventNames.digit4ButtonEvent;
        if (button == digit5Button) return EventNames.digit5ButtonEvent;
        if (button == digit6Button) return EventNames.digit6ButtonEvent;
        if (button == digit7Button) return EventNames.digit7ButtonEvent;
        if (button == digit8Button) return EventNames.digit8ButtonEvent;
        if (button == digit9Button) return EventNames.digit9ButtonEvent;
        if (button == dLetterButton) return EventNames.dLetterButtonEvent;
        if (button == dotButton) return EventNames.dotButtonEvent;
        if (button == downButton) return EventNames.downButtonEvent;
        if (button == eLetterButton) return EventNames.eLetterButtonEvent;
        if (button == enterButton) return EventNames.enterButtonEvent;
        if (button == eqButton) return EventNames.eqButtonEvent;
        if (button == exclamationButton) return EventNames.exclamationButtonEvent;
        if (button == expButton) return EventNames.expButtonEvent;
        if (button == fLetterButton) return EventNames.fLetterButtonEvent;
        if (button == gcdButton) return EventNames.gcdButtonEvent;
        if (button == gLetterButton) return EventNames.gLetterButtonEvent;
        if (button == greaterButton) return EventNames.greaterButtonEvent;
        if (button == hashButton) return EventNames.hashButtonEvent;
        if (button == helpButton) return EventNames.helpButtonEvent;
        if (button == hLetterButton) return EventNames.hLetterButtonEvent;
        if (button == ifButton) return EventNames.ifButtonEvent;
        if (button == iLetterButton) return EventNames.iLetterButtonEvent;
        if (button == intButton) return EventNames.intButtonEvent;
        if (button == isprButton) return EventNames.isprButtonEvent;
        if (button == jLetterButton) return EventNames.jLetterButtonEvent;
        if (button == kLetterButton) return EventNames.kLetterButtonEvent;
        if (button == lcmButton) return EventNames.lcmButtonEvent;
        if (button == leftButton) return EventNames.leftButtonEvent;
        if (button == leftParButton) return EventNames.leftParButtonEvent;
        if (button == leftParSqButton) return EventNames.leftParSqButtonEvent;
        if (button == lLetterButton) return EventNames.lLetterButtonEvent;
        if (button == lnButton) return EventNames.lnButtonEvent;
        if (button == log10Button) return EventNames.log10ButtonEvent;
        if (button == log2Button) return EventNames.log2ButtonEvent;
        if (button == logButton) return EventNames.logButtonEvent;
        if (button == lowerButton) return EventNames.lowerButtonEvent;
        if (button == minusButton) return EventNames.minusButtonEvent;
        if (button == mLetterButton) return EventNames.mLetterButtonEvent;
        if (button == multiplyButton) return EventNames.multiplyButtonEvent;
        if (button == nckButton) return EventNames.nckButtonEvent;
        if (button == nLetterButton) return EventNames.nLetterButtonEvent;
        if (button == oLetterButton) return EventNames.oLetterButtonEvent;
        if (button == onLongButton) return EventNames.onLongButtonEvent;
        if (button == percentButton) return EventNames.percentButtonEvent;
        if (button == pLetterButton) return EventNames.pLetterButtonEvent;
        if (button == piButton) return EventNames.piButtonEvent;
        if (button == pipeButton) return EventNames.pipeButtonEvent;
        if (button == plusButton) return EventNames.plusButtonEvent;
        if (button == powerButton) return EventNames.powerButtonEvent;
        if (button == prodButton) return EventNames.prodButtonEvent;
        if (button == qLetterButton) return EventNames.qLetterButtonEvent;
        if (button == radButton) return EventNames.radButtonEvent;
        if (button == rightButton) return EventNames.rightButtonEvent;
        if (button == rightParButton) return EventNames.rightParButtonEvent;
        if (button == rightParSqButton) return EventNames.rightParSqButtonEvent;
        if (button == rLetterButton) return EventNames.rLetterButtonEvent;
        if (button == rnorButton) return EventNames.rnorButtonEvent;
        if (button == rootButton) return EventNames.rootButtonEvent;
        if (button == runiButton) return EventNames.runiButtonEvent;
        if (button == calcShareButton) return EventNames.calcShareButtonEvent;
        if (button == sinButton) return EventNames.sinButtonEvent;
        if (button == sinhButton) return EventNames.sinhButtonEvent;
        if (button == slashButton) return EventNames.slashButtonEvent;
        if (button == sLetterButton) return EventNames.sLetterButtonEvent;
        if (button == solveButton) return EventNames.solveButtonEvent;
        if (button == spaceButton) return EventNames.spaceButtonEvent;
        if (button == sqrtButton) return EventNames.sqrtButtonEvent;
        if (button == sumButton) return EventNames.sumButtonEvent;
        if (button == tanButton) return EventNames.tanButtonEvent;
        if (button == tildeButton) return EventNames.tildeButtonEvent;
        if (button == tLetterButton) return EventNames.tLetterButtonEvent;
        if (button == uLetterButton) return EventNames.uLetterButtonEvent;
        if (button == underButton) return EventNames.underButtonEvent;
        if (button == upButton) return EventNames.upButtonEvent;
        if (button == vLetterButton) return EventNames.vLetterButtonEvent;
        if (button == wLetterButton) return EventNames.wLetterButtonEvent;
        if (button == xLetterButton) return EventNames.xLetterButtonEvent;
        if (button == yLetterButton) return EventNames.yLetterButtonEvent;
        if (button == zLetterButton) return EventNames.zLetterButtonEvent;

        if (button == absButton) return EventNames.absButtonEvent;
        if (button == floorButton) return EventNames.floorButtonEvent;
        if (button == trueButton) return EventNames.trueButtonEvent;
        if (button == roundButton) return EventNames.roundButtonEvent;
        if (button == fracButton) return EventNames.fracButtonEvent;
        if (button == minButton) return EventNames.minButtonEvent;

        if (button == binButton) return EventNames.binButtonEvent;
        if (button == hexButton) return EventNames.hexButtonEvent;
        if (button == meanButton) return EventNames.meanButtonEvent;
        if (button == octButton) return EventNames.octButtonEvent;
        if (button == repButton) return EventNames.repButtonEvent;
        if (button == baseNButton) return EventNames.baseNButtonEvent;

        // Views not listed, such as the floating image, map to an empty name.
        return "";
    }

    public void markNotRunning() {
        running = false;
    }

    /**
     * Cancels only the tasks still referenced by the fields. Either may be null if it was never
     * started.
     */
    void cancelTasks() {
        if (evaluationTask != null) {
            evaluationTask.cancel(true);
        }
        if (loadScriptTask != null) {
            loadScriptTask.cancel(true);
        }
    }

    /**
     * Appends a heading and one line per recorded input to the transcript. Inputs with a stored
     * answer are shown as "input >>> answer".
     */
    void showCommandHistory() {
        String line = commandPromptHtml + " " +
                HtmlFormatter.colorize(self.getString(R.string.info_showing_command_history), "#999999") + "<br>";
        line += HtmlFormatter.heading("Command History") + "<br>" +
                HtmlFormatter.heading("---------------") + "<br>";
        for (int i = 0; i < inputHistory.size(); i++) {
            String input = (String)inputHistory.get(i);
            // Reads historyAnswers at the same index, relying on the two lists having equal
            // length.
            String output = (String)historyAnswers.get(i);

            if (output.length() > 0)
                line = line + HtmlFormatter.escape(input) + " >>> " + output;
            else
                line = line + HtmlFormatter.escape(input) + "<br>";
        }

        resultHtml += line;
        resultTextView.setText(UiHelper.fromHtml(resultHtml));

        UiHelper.scrollToBottom(resultScrollView);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * The first press shows a message and arms a 2000 ms window. A second press inside it cancels
     * the tasks and leaves. For example, presses 1500 ms apart exit, while 2500 ms apart just show
     * the message again.
     */
    @Override
    public void onBackPressed() {
        if (backPressPending) {
            cancelTasks();
            super.onBackPressed();
            return;
        }

        backPressPending = true;
        int messageId = UiHelper.isSwipeEnabled(this)
                ? R.string.info_double_swipe_to_exit
                : R.string.info_double_back_to_exit;
        UiHelper.showMessage(this, getString(messageId));
        // The reset is posted on a new Handler and runs on the thread that created it, here the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetBackPressPending();
            }
        }, 2000);
    }
}
