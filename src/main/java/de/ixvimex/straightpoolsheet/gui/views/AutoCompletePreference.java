package de.ixvimex.straightpoolsheet.gui.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * EditTextPreference whose dialog shows an AutoCompleteTextView instead of the default text field.
 * The entered text is stored like any other EditTextPreference value.
 */
public class AutoCompletePreference extends EditTextPreference {

    private AutoCompleteTextView editText;

    public AutoCompletePreference(Context context, AttributeSet attributes) {
        super(context, attributes);
        editText = new AutoCompleteTextView(context, attributes);
        // Suggestions appear after the first typed character.
        editText.setThreshold(1);
    }

    public void setAdapter(ArrayAdapter adapter) {
        editText.setAdapter(adapter);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        // Hides the inherited EditText, so it is not shown next to the auto-complete field. It
        // stays in the dialog, since showDialog asks it for the window to show the keyboard in.
        getEditText().setVisibility(View.GONE);
        editText.setText(getText());

        ViewParent oldParent = editText.getParent();
        // A View can have only one parent, and adding it to a second one throws. So the field is
        // detached from the dialog it was last bound to before it is added again.
        if (oldParent != view)
        {
            if (oldParent != null)
            {
                ((ViewGroup) oldParent).removeView(editText);
            }
            onAddEditTextToDialogView(view, editText);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Reads from the auto-complete field rather than the inherited EditText. A change listener
        // returning false keeps the old value.
        if (positiveResult) {
            String value = editText.getText().toString();
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }
}
