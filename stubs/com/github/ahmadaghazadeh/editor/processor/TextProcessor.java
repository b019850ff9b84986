// Replacement for the code editor widget's TextProcessor (the library isn't served): a multi-line
// monospace EditText with undo / redo, go-to-line, syntax colouring from a Language, bracket
// matching, current-line highlight and auto-indent.
package com.github.ahmadaghazadeh.editor.processor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import com.github.ahmadaghazadeh.editor.processor.language.Language;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextProcessor extends AppCompatEditText {
    private static final String BRACKETS = "()[]{}";

    private final Deque<Edit> undoStack = new ArrayDeque<>();
    private final Deque<Edit> redoStack = new ArrayDeque<>();
    private final Paint lineHighlightPaint = new Paint();
    private Language language;
    private boolean syntaxHighlight;
    private boolean bracketMatching;
    private boolean highlightCurrentLine;
    private boolean indentLine;
    /** True while the text is changed by code, not typed: no recording of undo, no auto-indent. */
    private boolean changingText;
    private String removedText;

    public TextProcessor(Context context) {
        super(context);
        setGravity(Gravity.TOP | Gravity.START);
        setTypeface(Typeface.MONOSPACE);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setHorizontallyScrolling(false);
        lineHighlightPaint.setColor(0x22808080);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A typed line break takes on the leading blanks of the line it ends
                if (!indentLine || changingText || end - start != 1 || source.charAt(start) != '\n') return null;
                int lineStart = dstart;
                while (lineStart > 0 && dest.charAt(lineStart - 1) != '\n') lineStart--;
                int indentEnd = lineStart;
                while (indentEnd < dstart && (dest.charAt(indentEnd) == ' ' || dest.charAt(indentEnd) == '\t')) indentEnd++;
                return "\n" + dest.subSequence(lineStart, indentEnd);
            }
        }});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removedText = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (changingText) return;
                undoStack.push(new Edit(start, removedText, s.subSequence(start, start + count).toString()));
                redoStack.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlightSyntax();
            }
        });
    }

    public void setLanguage(Language language) {
        this.language = language;
        highlightSyntax();
    }

    public void setCursorColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(Math.round(2 * getResources().getDisplayMetrics().density), 0);
            setTextCursorDrawable(cursor);
        }
    }

    public void setBracketMatching(boolean bracketMatching) {
        this.bracketMatching = bracketMatching;
    }

    public void setHighlightCurrentLine(boolean highlightCurrentLine) {
        this.highlightCurrentLine = highlightCurrentLine;
        invalidate();
    }

    public void setSyntaxHighlight(boolean syntaxHighlight) {
        this.syntaxHighlight = syntaxHighlight;
        highlightSyntax();
    }

    public void setIndentLine(boolean indentLine) {
        this.indentLine = indentLine;
    }

    /** Go to line: puts the cursor at the start of the given 1-based line; other values are ignored. */
    public void gotoLine(int line) {
        Editable text = getText();
        if (line < 1) return;
        int offset = 0;
        for (int n = 1; n < line; n++) {
            offset = indexOf(text, '\n', offset) + 1;
            if (offset == 0) return;
        }
        setSelection(offset);
    }

    /** Undo: reverts the last recorded change, if any. */
    public void undo() {
        if (undoStack.isEmpty()) return;
        Edit edit = undoStack.pop();
        replaceByCode(edit.start, edit.start + edit.inserted.length(), edit.removed);
        redoStack.push(edit);
    }

    /** Redo: makes the last undone change again, if any. */
    public void redo() {
        if (redoStack.isEmpty()) return;
        Edit edit = redoStack.pop();
        replaceByCode(edit.start, edit.start + edit.removed.length(), edit.inserted);
        undoStack.push(edit);
    }

    /** Inserts text at the cursor, as typed text would be, and leaves the cursor after it. */
    public void insert(CharSequence insertText) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        changingText = true;
        try {
            getText().replace(Math.min(start, end), Math.max(start, end), insertText);
        } finally {
            changingText = false;
        }
        undoStack.push(new Edit(Math.min(start, end), removedText, insertText.toString()));
        redoStack.clear();
        setSelection(Math.min(start, end) + insertText.length());
    }

    /** Colours keywords, functions, numbers and comments of the language, when switched on. */
    public void highlightSyntax() {
        Editable text = getText();
        if (text == null) return;
        for (SyntaxSpan span : text.getSpans(0, text.length(), SyntaxSpan.class)) text.removeSpan(span);
        if (!syntaxHighlight || language == null) return;
        colour(text, language.getSyntaxNumbers(), 0xFFE65100);
        colour(text, language.getSyntaxKeywords(), 0xFF1E88E5);
        colour(text, language.getSyntaxMethods(), 0xFF8E24AA);
        colour(text, language.getSyntaxComments(), 0xFF808080);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (highlightCurrentLine) invalidate();
        if (!bracketMatching) return;
        Editable text = getText();
        for (BracketSpan span : text.getSpans(0, text.length(), BracketSpan.class)) text.removeSpan(span);
        if (selStart != selEnd) return;
        int at = selStart < text.length() && BRACKETS.indexOf(text.charAt(selStart)) >= 0 ? selStart
                : selStart > 0 && BRACKETS.indexOf(text.charAt(selStart - 1)) >= 0 ? selStart - 1 : -1;
        if (at < 0) return;
        int kind = BRACKETS.indexOf(text.charAt(at));
        char open = BRACKETS.charAt(kind & ~1);
        char close = BRACKETS.charAt(kind | 1);
        int step = (kind & 1) == 0 ? 1 : -1;
        int depth = 0;
        for (int i = at; i >= 0 && i < text.length(); i += step) {
            char c = text.charAt(i);
            if (c == open) depth += step;
            else if (c == close) depth -= step;
            if (depth == 0) {
                text.setSpan(new BracketSpan(), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new BracketSpan(), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (highlightCurrentLine && layout != null && getSelectionStart() >= 0) {
            int line = layout.getLineForOffset(getSelectionStart());
            int top = getTotalPaddingTop();
            canvas.drawRect(getScrollX(), top + layout.getLineTop(line), getScrollX() + getWidth(),
                    top + layout.getLineBottom(line), lineHighlightPaint);
        }
        super.onDraw(canvas);
    }

    private void replaceByCode(int start, int end, String replacement) {
        changingText = true;
        try {
            getText().replace(start, end, replacement);
        } finally {
            changingText = false;
        }
        setSelection(start + replacement.length());
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) return i;
        }
        return -1;
    }

    private static void colour(Editable text, Pattern pattern, int color) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start()) {
                text.setSpan(new SyntaxSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** One change of the text: at start, removed was replaced by inserted. */
    private static final class Edit {
        final int start;
        final String removed;
        final String inserted;

        Edit(int start, String removed, String inserted) {
            this.start = start;
            this.removed = removed;
            this.inserted = inserted;
        }
    }

    private static final class SyntaxSpan extends ForegroundColorSpan {
        SyntaxSpan(int color) {
            super(color);
        }
    }

    private static final class BracketSpan extends BackgroundColorSpan {
        BracketSpan() {
            super(0x6632B648);
        }
    }
}
