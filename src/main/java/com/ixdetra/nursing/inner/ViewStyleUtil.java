package com.ixdetra.nursing.inner;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.ixdetra.nursing.expview.LoginEditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View behaviour shared by the input screens.
 */
public class ViewStyleUtil {
    // The latest binding of each button; watchers of an earlier binding no longer act.
    private static final Map<Button, Object> BINDINGS = new WeakHashMap<Button, Object>();

    /**
     * Enables the button only while every one of the fields holds some text, now and whenever one
     * of them changes. Binding the button again replaces the earlier set of fields.
     */
    public static void editTextBindButton(final Button button, final LoginEditText... editTexts) {
        // Refers to nothing, so the button's weak key can still be cleared.
        final Object token = new Object();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (BINDINGS.get(button) == token) {
                    button.setEnabled(allFilled(editTexts));
                }
            }
        };
        BINDINGS.put(button, token);
        for (LoginEditText editText : editTexts) {
            editText.addTextChangedListener(watcher);
        }
        button.setEnabled(allFilled(editTexts));
    }

    private static boolean allFilled(LoginEditText[] editTexts) {
        for (LoginEditText editText : editTexts) {
            if (editText.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }
}
