/*
 * Shows or hides the soft keyboard for a text field, doing nothing when the context or field is
 * null. Each method gets the input method service at once but makes the actual call in a runnable
 * posted to the field, so it runs later on the field's UI thread after work already queued there.
 */
package com.braravio.windmeter.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.braravio.windmeter.ui.widgets.CountingEditText;

public class KeyboardHelper {

    public static void showKeyboard(final Context context, final CountingEditText editText) {
        if (editText == null || context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(final Context context, final EditText editText) {
        if (editText == null || context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        editText.post(new Runnable() {
            @Override
            public void run() {
                // Hiding goes by the field's window token with no flags; calls made with a
                // CountingEditText-typed argument go to the overload below.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
    }

    public static void hideKeyboard(final Context context, final CountingEditText editText) {
        if (editText == null || context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
    }
}
