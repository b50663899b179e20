/*
 * Shows a bottom-anchored, full-width text field with an Ok button and reports the typed text to
 * Ge.textTyped when the dialog closes. show and hide post their work to a Handler created in the
 * constructor, so they run on the Looper thread that built this object and can be called from
 * other threads.
 */
package com.renrevex.ge.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrevex.ge.Ge;

public class TextInputDialog {
    private final Context context;
    private final Dialog dialog;
    private final Handler handler;

    public TextInputDialog(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void show(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doShow(text);
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private void doShow(String text) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.gravity = Gravity.BOTTOM;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        final EditText input = new EditText(context);
        input.setText(text);
        // Weight 1 gives the field all the width the Ok button leaves free.
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ll.addView(input);

        // The text is reported on any dismiss, whether it comes from Ok, from hide or from Back
        // cancelling the dialog, so an abandoned edit still delivers its current text; each show
        // replaces this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Ge.textTyped(input.getText().toString());
            }
        });

        Button okButton = new Button(context);
        okButton.setText("Ok");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(okButton);

        dialog.setContentView(ll);
        dialog.show();
        // lp was copied from the window's own attributes, so applying it after show changes only
        // gravity, width and height.
        dialog.getWindow().setAttributes(lp);
    }
}
