/*
 * A dialog in the shared dialog style that inflates a progress layout and sets its single line of
 * text once, in the constructor.
 */
package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.veltarex.scrm.R;

/**
 * A spinner with a line of text, shown while a request or a recognition runs.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String text) {
        super(context, R.style.dialog);
        setContentView(R.layout.zz_progress_dialog);
        ((TextView) findViewById(R.id.zz_progress_text)).setText(text);
    }
}
