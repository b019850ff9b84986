// Replacement for the code editor widget's CodeEditor (the library isn't served): a FrameLayout that
// holds one TextProcessor, the editing view; its text is the editor's text.
package com.github.ahmadaghazadeh.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.ahmadaghazadeh.editor.processor.TextProcessor;
import com.github.ahmadaghazadeh.editor.processor.language.Language;

public class CodeEditor extends FrameLayout {
    private final TextProcessor textProcessor;

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        textProcessor = new TextProcessor(context);
        addView(textProcessor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextProcessor getTextProcessor() {
        return textProcessor;
    }

    public void setReadOnly(boolean readOnly) {
        textProcessor.setFocusable(!readOnly);
        textProcessor.setFocusableInTouchMode(!readOnly);
        textProcessor.setCursorVisible(!readOnly);
    }

    public void setLanguage(Language language) {
        textProcessor.setLanguage(language);
    }

    /** The editor's text, always the TextProcessor's text. */
    public String getText() {
        return textProcessor.getText().toString();
    }

    /** Starts the editor with the given code; the language comes from setLanguage, so lang is not read. */
    public void initEditor(String code, String lang) {
        setText(code, 0);
    }

    /** Inserts text at the cursor and leaves the cursor after it. */
    public void insert(CharSequence text) {
        textProcessor.insert(text);
    }

    /** Refreshes the editor: colours the text again. */
    public void refreshEditor() {
        textProcessor.highlightSyntax();
    }

    /** Replaces the text; flag is not read. */
    public void setText(String text, int flag) {
        textProcessor.setText(text);
    }
}
