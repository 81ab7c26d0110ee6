package com.veldania.souyue.live.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog on the given layout. Its own buttons: dialog_cancel dismisses it, dialog_confirm
 * dismisses it and calls the listener's onCancel (the confirmed "cancel", e.g. ending the live).
 * Callers may put their own click listeners on the buttons instead.
 */
public class LiveDialog extends Dialog {
    private DialogListener listener;

    public interface DialogListener {
        void onCancel();
    }

    public LiveDialog(Context context, int layoutId) {
        super(context);
        // requestWindowFeature must come before setContentView, or the window refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        View cancel = findViewById(com.veldania.souyue.live.R.id.dialog_cancel);
        View confirm = findViewById(com.veldania.souyue.live.R.id.dialog_confirm);
        // Either id may be missing from the layout; that button then gets no built-in handler.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so onCancel may finish the
                    // activity or open another dialog without this one in the way.
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Only the confirm button calls it; with null, confirm just dismisses.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }
}
