package com.braravio.windmeter.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * The dialog of a report's share; it closes when the sharing screen it started returns.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismiss();
    }
}
