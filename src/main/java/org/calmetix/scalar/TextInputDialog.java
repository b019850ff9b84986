/*
 * Text-entry dialog built on BaseDialog from the dialog_get_text layout, with OK and cancel
 * buttons, a title view and no list. The constructor turns off cancel on outside touch and looks
 * up the edit field once. getText and setText read and write that field, returning null or doing
 * nothing when the dialog or field is missing.
 */
package org.calmetix.scalar;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class TextInputDialog extends BaseDialog
{
    static String TAG = AppLogger.tagFor(TextInputDialog.class.getSimpleName());
    /**
     * Looked up once in the constructor; both accessors check it for null before use.
     */
    private final EditText inputField;

    @Override
    public Button createActionButton()
    {
        return findButton(R.id.getTextCancelButton);
    }

    @Override
    public ListView createListView()
    {
        return null; // No list items
    }

    @Override
    public Button createPrimaryButton()
    {
        return findButton(R.id.getTextOkButton);
    }

    @Override
    public TextView createMessageView()
    {
        return findTextView(R.id.getTextTitleTextView);
    }

    @Override
    public void initViews()
    {
    }

    public String getText()
    {
        if(dialog == null)
        {
            return null;
        }

       if(inputField == null)
       {
           return null;
       }

        return inputField.getText().toString();
    }

    public void setText(String inputValue)
    {
        if(dialog == null)
        {
            return;
        }

        if(inputField == null)
        {
            return;
        }

        inputField.setText(inputValue);
        // Moves the cursor after the last character, so typing continues the preset text.
        inputField.setSelection(inputValue.length());
    }

    TextInputDialog(BaseDrawerActivity activity, String title)
    {
        super(activity, R.layout.dialog_get_text, title);

        disableCancelOnTouchOutside();

        inputField = findEditText(R.id.getTextEditText);

        label = DialogKeys.textInput;
    }
}
