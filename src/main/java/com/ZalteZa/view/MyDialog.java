/*
 * A two-button confirmation dialog built from a layout. The constructor fills the title and
 * message and keeps the two buttons, and the setters give each button its text and click listener.
 */
package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltarex.scrm.R;

/**
 * Confirmation dialog with a title, a message and two buttons whose ids are R.id.no and R.id.yes,
 * so one click listener can tell them apart.
 */
public class MyDialog extends Dialog {
    private final TextView negative;
    private final TextView positive;

    public MyDialog(Context context, String title, String message, boolean cancelable) {
        super(context, R.style.dialog);
        // The content view must be set before the findViewById calls below, because they search
        // inside it.
        setContentView(R.layout.zz_dialog);
        // With cancelable false, the back key does not dismiss the dialog, so a button listener
        // has to dismiss it.
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.zz_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.zz_dialog_message)).setText(message);
        negative = (TextView) findViewById(R.id.no);
        positive = (TextView) findViewById(R.id.yes);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
    }
}
