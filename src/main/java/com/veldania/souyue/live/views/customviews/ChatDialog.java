package com.veldania.souyue.live.views.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.utils.ToastUtils;

import live.ui.LiveRoomSession;

/**
 * The chat input at the bottom of a live screen: Send puts the text into the room through the
 * session as a message of the set mode (0: a chat line, LiveRoomSession.CMD_TEXT).
 */
public class ChatDialog extends Dialog implements View.OnClickListener {
    /** Application context for the toasts, which may outlive the dialog. */
    private static Context appContext;

    private final EditText input;
    private LiveRoomSession session;
    private int mode = LiveRoomSession.CMD_TEXT;

    public ChatDialog(Activity activity) {
        super(activity, R.style.host_info_dlg);
        setContentView(R.layout.live_chat_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
    }

    /**
     * Kept as the application context so holding it does not keep an activity alive. Call this
     * before the first Send, since the silenced toast uses it.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setSession(LiveRoomSession session) {
        this.session = session;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void showInput() {
        show();
        input.requestFocus();
        // Asks for the soft keyboard once the input has focus after show.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input is ignored and the dialog stays open.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // setSession must have been called before a non-empty Send.
        if (session.isSilenced()) {
            ToastUtils.show(appContext, R.string.live_you_are_silenced);
        } else {
            session.sendCommand(mode, text);
            // The text is cleared only after it is sent, so a silenced user keeps the draft.
            input.setText("");
        }
        dismiss();
    }
}
