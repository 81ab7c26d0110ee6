package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.utils.ToastUtils;

import live.ui.LivePushPresenter;
import view.PushView;

/**
 * Before going live: the host names the live and picks the camera, then the push URL is asked for
 * (request 10034) and the push page opens on it.
 */
public class PublishLiveActivity extends BaseActivity implements PushView, View.OnClickListener {
    private LivePushPresenter pushPresenter;
    private EditText titleView;
    private CheckBox frontCameraView;
    private View startButton;
    private String avatarUrl;

    /**
     * Unlike TitledActivity.start, this adds no new-task flag, so ctx needs to be an Activity.
     */
    public static void invoke(Context ctx, String avatarUrl) {
        Intent intent = new Intent(ctx, PublishLiveActivity.class);
        intent.putExtra("avatar", avatarUrl);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish_live);
        avatarUrl = getIntent().getStringExtra("avatar");
        ((ZSImageView) findViewById(R.id.publish_avatar)).a(avatarUrl, g_2.d(this, R.drawable.live_default_head));
        titleView = (EditText) findViewById(R.id.publish_title);
        frontCameraView = (CheckBox) findViewById(R.id.publish_front_camera);
        startButton = findViewById(R.id.publish_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.publish_close).setOnClickListener(this);
        // Only the push URL is asked for here; there is no preview to show yet.
        pushPresenter = new LivePushPresenter(this, null);
        pushPresenter.setPushView(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish_close) {
            finish();
        } else if (v.getId() == R.id.publish_start) {
            // A title of only spaces counts as empty; the trimmed text is what gets stored and
            // sent.
            if (titleView.getText().toString().trim().isEmpty()) {
                ToastUtils.showToast(this, R.string.live_publish_no_title);
                return;
            }
            // Stays disabled until a URL comes or finishPush runs, so a second tap cannot send a
            // second request.
            startButton.setEnabled(false);
            CurLiveInfo.setTitle(titleView.getText().toString().trim());
            // 0: a new live, not a foreshow's
            pushPresenter.requestPushUrl(0);
        }
    }

    /** liveId is the room number. */
    @Override
    public void getPushUrl(String liveId, int chatId, String rtmpUrl) {
        // CurLiveInfo is one process-wide room, so members and charm are reset to keep an earlier
        // room's counts from carrying over.
        MySelfInfo me = MySelfInfo.getInstance();
        CurLiveInfo.setLiveId(liveId);
        CurLiveInfo.setHostID(me.getId());
        CurLiveInfo.setHostName(me.getNickname());
        CurLiveInfo.setHostAvator(avatarUrl);
        CurLiveInfo.setMembers(0);
        CurLiveInfo.setCharmCount(0);
        // The camera flag is 1 when the front-camera box is checked, else 0. This page then
        // finishes, so going back from the push page does not return here.
        LivePushActivity.invoke(this, liveId, rtmpUrl, titleView.getText().toString().trim(),
                frontCameraView.isChecked() ? 1 : 0);
        finish();
    }

    /** The push URL could not be had (the presenter has said why): the host may try again. */
    @Override
    public void finishPush() {
        startButton.setEnabled(true);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    // No push runs on this page.
    @Override
    public void updateWallTime(long elapsedTime) {
    }

    @Override
    public void pushHasStart() {
    }
}
