/*
 * Drives the host side of a live room with TXLivePusher. requestPushUrl asks the server for a
 * stream, and the 10034 reply hands the live id, chat id and RTMP URL to the PushView. Later,
 * startPublish starts the camera preview and pushing. When the pusher reports event 1002, the base
 * timer starts and the live status is reported. From then on, timer message 2 sends heartbeats
 * carrying the shared elapsed value, and message 1 refreshes the view's clock. Camera, flash and
 * beauty calls need the pusher, which only startPublish creates. stopTimer tears everything down.
 */
package live.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.audio.TXAudioPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.ForeshowStatusRequest;
import com.veldania.souyue.live.net.req.GetPushUrlRequest;
import com.veldania.souyue.live.net.req.LiveHeartbeatRequest;
import com.veldania.souyue.live.net.req.StartLiveRequest;
import com.veldania.souyue.live.net.req.StopLiveRequest;
import com.veldania.souyue.live.net.resp.LivePushUrlResp;
import com.veldania.souyue.live.net.resp.LiveStatusResp;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.LiveDialog;
import view.PushView;

public class LivePushPresenter extends LivePlayerBase implements HttpResponseListener {
    static final  String     	TAG = LivePushPresenter.class.getName();
    private TXLivePusher        pusher;
    private TXCloudVideoView    videoView; //腾讯视频推流预览的view
    PushView                    pushView;
    private TXLivePushConfig    pushConfig;
    /**
     * Stored by requestPushUrl and reused when event 1002 reports the start status.
     */
    private int                 foreshowId;
    private LiveDialog dialog;
    private TXAudioPlayer audioPlayer;
    /**
     * Set only by enableHostMode. It decides the home orientation in startPublish and which status
     * request updateLiveStatus sends.
     */
    private boolean isHost;
    private boolean useFrontCamera;
    /**
     * Set by pausePush and cleared by onResume, which restarts pushing and preview only when this
     * flag is set.
     */
    private boolean isPushPaused = false;
    private boolean isFlashOn = false;

    public LivePushPresenter(Context context, TXCloudVideoView videoView) {
        super(context);
        this.videoView = videoView;

        // Message 2 sends a heartbeat with the live id, host id, room number and elapsed time. A
        // reply status of 101 closes the screen, and heartbeat errors are ignored. Message 1
        // updates the view's wall time.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        //发送心跳
                        LiveHeartbeatRequest heartbeatRequest = new LiveHeartbeatRequest(1001, new HttpResponseListener() {
                            @Override
                            public void onHttpResponse(HttpResponse response) {
                                LiveStatusResp respData = (LiveStatusResp) response.getData();
                                if (respData != null && respData.getStatus() == 101 && pushView != null) {
                                    SxbLog.d(TAG, "心跳强制解散房间");
                                    pushView.finishActivity();
                                }
                            }

                            @Override
                            public void onHttpError(HttpResponse response) {
                            }
                        });
                        heartbeatRequest.setParams(CurLiveInfo.getLiveId(), CurLiveInfo.getHostID(), CurLiveInfo.getRoomNum(), elapsed);
                        RequestManager.getInstance().sendRequest(context, heartbeatRequest);
                        break;
                    case 1:
                        if (pushView != null) {
                            pushView.updateWallTime(elapsed);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     *  切换为主播角色
     * @param interact  未使用
     */
    public final void enableHostMode(boolean interact) {
    	isHost = true;
    }

    public final void setPushView(PushView pushView) {
        this.pushView = pushView;
    }

    public final void onResume() {
        videoView.onResume();
        if (isPushPaused) {
            isPushPaused = false;
            if (pusher != null) {
                pusher.resumePusher();
                pusher.startCameraPreview(videoView);
            }
        }
    }

    /**
     * Only the preview view is paused. The pusher keeps streaming unless pausePush has been
     * called.
     */
    public final void onPause() {
        videoView.onPause();
    }

    public final void pausePush() {
        isPushPaused = true;
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    /**
     * Chains base timer shutdown with view destruction and stopPush, so one call ends the whole
     * session.
     */
    @Override
    public final void stopTimer() {
        super.stopTimer();
        videoView.onDestroy();
        stopPush();
    }
    

    /**
     * Must run before showDialog, which reads the dialog created here. Cancelling the dialog asks
     * the view to end the push.
     */
    public final void createDialog() {
        dialog = new LiveDialog(context, R.layout.live_dialog);
        dialog.setDialogListener(new LiveDialog.DialogListener() {
            @Override
            public void onCancel() {
                if (pushView != null) {
                    pushView.finishPush();
                }
            }
        });
    }

    //开始推流
    public final void startPublish(String mPushUrl) {
        // The pusher and its config are built only on the first call. useFrontCamera and isHost
        // must therefore be set before then; later changes to them are not applied.
        SxbLog.e(TAG, "startPublish:" + mPushUrl);
        if (pusher == null) {
            pusher = new TXLivePusher(context);
            pusher.setPushListener(pushListener);

            pushConfig = new TXLivePushConfig();
            pushConfig.setAutoAdjustBitrate(false);
            pushConfig.setFrontCamera(useFrontCamera);
            pushConfig.setVideoResolution(1); //分辨率设置为540*960
            pushConfig.setVideoBitrate(500); //码率500kbps
            pushConfig.setHardwareAcceleration(true); //启用硬编
            if (isHost) {
                pusher.setRenderRotation(0); //渲染旋转角度
                pushConfig.setHomeOrientation(1);
            } else {
                pusher.setRenderRotation(0);
                pushConfig.setHomeOrientation(0);
            }
            // Decoded as ARGB_8888 and shown in place of camera frames while pushing is paused.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_gif, options);
            pushConfig.setPauseImg(bitmap); //暂停期间展示的图片
            pusher.setConfig(pushConfig);
        }
        videoView.setVisibility(View.VISIBLE);
        // The beauty filter is reapplied on every call. A false result only shows a toast and
        // publishing still goes ahead.
        if (!pusher.setBeautyFilter(9, 3)) { //设置美颜和亮度
            ToastUtils.showToast(context, "当前机型的性能无法支持美颜功能");
        }
        // The preview is bound to the view before pushing starts to the given URL.
        pusher.startCameraPreview(videoView); //将预览View传入sdk，做本地预览
        pusher.startPusher(mPushUrl);         //开始推流
    }

    //结束推流
    public final void stopPush() {
        // The listener is removed before stopPusher, so later push events no longer reach
        // pushListener.
        if (pusher != null) {
            pusher.stopCameraPreview(false);
            pusher.setPushListener(null);
            pusher.stopPusher();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * Read only when startPublish first builds the config.
     */
    public final void setFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    /**
     * Needs startPublish to have created the pusher first.
     */
    public final void switchCamera() {
        pusher.switchCamera();
    }

    /**
     * Returns true only when the call succeeded and the light is now on. Turning on from off
     * returns true, turning off returns false, and a failed call keeps isFlashOn unchanged and
     * returns false.
     */
    public final boolean toggleFlashLight() {
        boolean ret = pusher.turnOnFlashLight(!isFlashOn);
        if (!ret) {
            ToastUtils.showToast(context, "打开闪光灯失败");
        } else {
            isFlashOn = !isFlashOn;
        }
        return ret && isFlashOn;
    }

    public final boolean setBeauty(int beauty,int whiteness) {
        // Each value from 1 to 100 is rounded to a divisor-based step, for example 30 becomes
        // 100/(100/30) = 100/3 = 33; 0 and other values, which have no step, are passed on as
        // they are.
        if (beauty > 0 && beauty <= 100) {
            beauty = 100 / (100 / beauty);
        }
        if (whiteness > 0 && whiteness <= 100) {
            whiteness = 100 / (100 / whiteness);
        }
        return pusher.setBeautyFilter(beauty,whiteness);
    }

    //获取推流地址
    public final void requestPushUrl(int foreshow) {
        // Request id 10034 routes the reply to onHttpResponse, which hands the stream details to
        // the view.
        foreshowId = foreshow;
        GetPushUrlRequest pushUrlRequest = new GetPushUrlRequest(10034, this);
        pushUrlRequest.setParams(MySelfInfo.getInstance().getId(), String.valueOf(foreshow), CurLiveInfo.getTitle());
        RequestManager.getInstance().sendRequest(context, pushUrlRequest);
    }

    /**
     * The host path sends request 1002 for status 1 and request 1003 for any other status, and
     * ignores forShowId and coverId. The non-host path sends request 10035 with the user id, the
     * forShowId, the status and the cover id.
     */
    public final void updateLiveStatus(int forShowId, int status, String coverId) {
        if (isHost) {
            if (status == 1) {
                StartLiveRequest startLiveRequest = new StartLiveRequest(1002, this);
                startLiveRequest.setParams(CurLiveInfo.getLiveId(), CurLiveInfo.getHostID(), CurLiveInfo.getRoomNum());
                RequestManager.getInstance().sendRequest(context, startLiveRequest);
            } else {
                StopLiveRequest stopLiveRequest = new StopLiveRequest(1003, this);
                stopLiveRequest.setParams(CurLiveInfo.getLiveId(), CurLiveInfo.getHostID(), CurLiveInfo.getRoomNum());
                RequestManager.getInstance().sendRequest(context, stopLiveRequest);
            }
        } else {
            ForeshowStatusRequest foreshowStatusRequest = new ForeshowStatusRequest(10035, this);
            foreshowStatusRequest.setParams(MySelfInfo.getInstance().getId(), String.valueOf(forShowId), status, coverId);
            RequestManager.getInstance().sendRequest(context, foreshowStatusRequest);
        }
    }


    /**
     * Negative events show a toast. Only unlisted negative codes also pause the preview.
     */
    private ITXLivePushListener pushListener = new ITXLivePushListener() {
        @Override
        public void onPushEvent(final int event, Bundle bundle) {
            SxbLog.e(TAG, "onPushEvent event:" + event + "，budle:" + bundle.toString());
            if (event < 0) {
                if (event == -1307) {
                    ToastUtils.showToast(context, "网络断开");
                } else if (event == -1301) {
                    ToastUtils.showToast(context, ToastBuilder.build(context, "未获得摄像头权限", Toast.LENGTH_SHORT));
                } else if (event == -1302) {
                    ToastUtils.showToast(context, ToastBuilder.build(context, "未获得麦克风权限", Toast.LENGTH_SHORT));
                } else {
                    ToastUtils.showToast(context, bundle.getString("EVT_DESCRIPTION"));
                    videoView.onPause();
                }
            }
            // Event 1103 falls back to resolution 0, bitrate 700 and software encoding, and
            // reapplies the config to the running pusher.
            if (event == 1103) {
                pushConfig.setVideoResolution(0);
                pushConfig.setVideoBitrate(700);
                pushConfig.setHardwareAcceleration(false);
                pusher.setConfig(pushConfig);
            }
            // Event 1002 starts the timer that drives heartbeats and reports status 1 for the
            // saved foreshowId.
            if (event == 1002) {
                startTimer();
                updateLiveStatus(foreshowId, 1, "");
                if (pushView != null) {
                    pushView.pushHasStart();
                }
            }
            // -1307 first gets the toast from the negative branch above, then a second toast, and
            // the push is ended through the view.
            if (event == -1307) {
                ToastUtils.showToast(context, "无法连接");
                if (pushView != null) {
                    pushView.finishPush();
                }
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
            SxbLog.e(TAG, "onNetStatus:" + bundle.toString());
        }
    };

    @Override
    public void onHttpResponse(HttpResponse response) {
        switch (response.getRequestId()) {
            case 1002:
            	break;
            case 1003:
                if (pushView != null) {
                    pushView.finishActivity();
                }
                break;
            case 10034:
                LivePushUrlResp pushUrlResp = (LivePushUrlResp) response.getData();
                if (pushView != null) {
                    pushView.getPushUrl(pushUrlResp.getLiveId(), pushUrlResp.getChatId(), pushUrlResp.getRtmpUrl());
                }
            default:
                break;
        }
    }

    @Override
    public void onHttpError(HttpResponse response) {
        switch (response.getRequestId()) {
            case 1002:
                break;
            case 1003:
                if (pushView != null) {
                    pushView.finishActivity();
                }
                break;
            case 10034:
                String msg = context.getString(R.string.network_error);
                if (RequestManager.isNetworkAvailable(context)) {
                    msg = msg + "，获取推流地址失败！";
                }
                ToastUtils.showToast(context, msg);
                if (pushView != null) {
                    pushView.finishPush();
                }
            default:
                break;
        }
    }

    /**
     * Guards against showing the same dialog twice.
     */
    public final void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
