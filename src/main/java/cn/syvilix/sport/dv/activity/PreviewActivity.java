/*
 * Shows a live RTSP stream from the camera at Config.HOST and drives the camera's video and photo
 * modes, recording and settings through Communication requests. onCreate binds the views, restores
 * the mode and any running recording timer from DVApplication's shared status, fetches the
 * settings, and builds an EZMoviePlayer. surfaceChanged hands the player its surface, onResume
 * starts playback after 300 ms and onPause stops it. The shutter button first checks SD card
 * space, then sends a mode-change request, and re-enables itself one second after any outcome.
 * DVApplication's static fields (mCameraMode, mIsRecording and the Settings objects) are shared
 * with the rest of the app, and mIsRecording set to true blocks navigation, mode switching and
 * settings.
 */
package cn.syvilix.sport.dv.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sytalia.mediacodec.EZMoviePlayer;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.VerticalSpacesItemDecoration;
import cn.syvilix.sport.dv.adapter.SettingsAdapter;
import cn.syvilix.sport.dv.bean.SettingOption;
import cn.syvilix.sport.dv.bean.Settings;
import cn.syvilix.sport.dv.sth.Communication;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.DensityUtils;
import cn.syvilix.sport.dv.sth.PreferencesUtils;
import cn.syvilix.sport.dv.sth.ProgressDialog;

import java.io.IOException;
import java.util.List;

/**
 * Only surfaceChanged does work among the SurfaceHolder callbacks: it attaches the current surface
 * to the stream player each time the surface changes.
 */
public class PreviewActivity extends Activity implements SurfaceHolder.Callback {
    public static final String TAG = ">>:PreviewActivity";
    /**
     * Message code for the one-second recording tick. Each handled tick re-posts itself, so the
     * count keeps running until stopRecord clears the handler or onDestroy removes this code.
     */
    private final int WHAT_PLUS_RECORD_TIME = 17;
    private static final int VideoSizeChanged = -1;

    private SurfaceHolder mSurfaceHolder;
    @BindView(R.id.video_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.live_view_dot)
    TextView mRecordDot;
    @BindView(R.id.record_time_views)
    RelativeLayout mRecordtimeViews;
    @BindView(R.id.record_time_tv)
    TextView mRecordTimeTV;
    @BindView(R.id.btn_action)
    ImageButton mAction;
    @BindView(R.id.video_mode_tv)
    TextView mVideoModeTV;
    @BindView(R.id.photo_mode_tv)
    TextView mPhotoModeTV;
    @BindView(R.id.photo_mode_line)
    View mPhotoModeLine;
    @BindView(R.id.video_mode_line)
    View mVideoModeLine;
    @BindView(R.id.text_awb)
    TextView mTVAWB;
    @BindView(R.id.text_resolution)
    TextView mTVResolution;
    @BindView(R.id.bottom_views)
    RelativeLayout mViewsForMode;
    @BindView(R.id.action_views)
    RelativeLayout mViewsForAction;
    @BindView(R.id.play_surface_views)
    RelativeLayout mPlayViews;

    /**
     * These start at 1280x720 and are overwritten by setSize once the stream reports its real
     * size. onConfigurationChanged reuses them to rescale the preview after rotation.
     */
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;

    /**
     * This is kept in a field so the adapter's click callback and the cancel button can dismiss
     * whichever item dialog is showing. Each call to showSettingItemsDialog replaces it.
     */
    Dialog settingItemsDialog;

    /**
     * Built on the main thread during activity construction, so it runs on the main looper. Player
     * callbacks post to it to reach the UI thread, and it also carries the delayed re-enable,
     * restart and timer runnables.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PLUS_RECORD_TIME:
                    // mRecordTime counts whole seconds, so a value of 59 becomes 60 here, is shown
                    // as formatted text, and the next tick is queued one second later.
                    mRecordTime++;
                    mRecordTimeTV.setText(DVApplication.getRecordTimeStr(mRecordTime));
                    handler.sendEmptyMessageDelayed(WHAT_PLUS_RECORD_TIME, 1000);
                    break;
            }
        }
    };

    /**
     * Created in onCreate and never replaced, so surfaceChanged, PausePlayer and reStartPlayer all
     * act on this one instance.
     */
    EZMoviePlayer streamPlayer;
    Surface surface;
    /**
     * Set to 1 by PausePlayer and to 0 by reStartPlayer.
     */
    int state = 0;
    /**
     * Elapsed recording seconds. It is restored from the saved start time in initVideoMode, set to
     * 0 when recording starts or stops, and incremented by the handler tick.
     */
    int mRecordTime = 0;
    ObjectAnimator objectAnimator;
    /**
     * Holds the option ID most recently chosen in an item dialog. The AWB reply shows this field,
     * not the position it came from.
     */
    String param = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Binding must come first, because the animator and the mode setters below touch the bound
        // views.
        ButterKnife.bind(this);
        // The animator has to exist before initVideoMode, which may start it right away.
        initDotAnimator();
        // Only the exact value "Videomode" selects record mode; null or any other value falls back
        // to photo mode.
        String currentMode = DVApplication.getCameraStatusValue(DVApplication.VIDEO_MODE_KEY);
        if ("Videomode".equals(currentMode)) {
            setModeRecord();
            initVideoMode();
        } else {
            setModePhoto();
        }
        // Sends the phone's time to the camera; the reply is ignored.
        Communication.setTime(this, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int res, Object data) {
            }
        });
        // Whatever the result code, the resolution and AWB labels are filled from whatever
        // settings DVApplication holds once the camera answers, switched onto the UI thread.
        Communication.getAllSettings(this, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int res, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDefaultValueDisplay();
                    }
                });
            }
        });
        // Registering the callback is what gets the surface to the player later, through
        // surfaceChanged.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        initScreenOrientation();
        // Only configures the player with the stream URL. Playback itself begins in reStartPlayer,
        // which onResume schedules.
        createFFMpegPlayer("rtsp://" + Config.HOST + "/liveRTSP/av4");
    }

    /**
     * Landscape and portrait both go to setScreenP, which picks the layout itself. Only an
     * undefined orientation reaches the keyboard checks, and those only toggle the system bars.
     */
    private void initScreenOrientation() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("<<<:", "orientation=" + "横屏");
            setScreenP(mConfiguration);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("<<<:", "orientation=" + "竖屏");
            setScreenP(mConfiguration);
        } else if (mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            //键盘没关闭。屏幕方向为横屏
            Log.d("<<<:", "orientation=" + "键盘没关闭。屏幕方向为横屏");
            setSystemUIVisible(false);

        } else if (mConfiguration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Log.d("<<<:", "orientation=" + "//键盘关闭。屏幕方向为竖屏");
            setSystemUIVisible(true);
        }
    }


    /**
     * Runs only in video mode, so the indicator reappears when the camera status reports
     * "Recording". For example, a start time saved 100000 ms ago gives mRecordTime 100, and the
     * first tick one second later shows 101. A stored value of 0 means no known start time, so
     * counting restarts at 0.
     */
    private void initVideoMode() {
        // 当前的模式是视频模式，此时恢复录制时间和录制点
        if (DVApplication.mCameraStatus != null && DVApplication.mCameraStatus.size() > 0) {
            String record = DVApplication.mCameraStatus.get(DVApplication.RECORD_MODE_KEY);
            if (!TextUtils.isEmpty(record) && "Recording".equals(record)) {
                DVApplication.mIsRecording = true;
                long startTime = PreferencesUtils.getValue(this, "RECORD_START_TIME", 0L);
                if (startTime > 0) {
                    mRecordTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                } else {
                    mRecordTime = 0;
                }
                mRecordtimeViews.setVisibility(View.VISIBLE);
                objectAnimator.start();
                handler.sendEmptyMessageDelayed(WHAT_PLUS_RECORD_TIME, 1000);
            }
        }
    }

    /**
     * The resolution label shows the strValue of the first option whose strID equals the selected
     * ID, and stays unchanged if none matches or the list is empty. The AWB label shows the
     * selected ID itself.
     */
    private void initDefaultValueDisplay() {
        if (DVApplication.mSettingsForVideoRES != null) {
            String currentlyID = DVApplication.mSettingsForVideoRES.getSelectedID();
            if (!TextUtils.isEmpty(currentlyID) && DVApplication.mSettingsForVideoRES.getSettingItems() != null && DVApplication.mSettingsForVideoRES.getSettingItems().size() > 0) {
                List<SettingOption> list = DVApplication.mSettingsForVideoRES.getSettingItems();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getStrID().equals(currentlyID)) {
                        mTVResolution.setText(list.get(i).getStrValue());
                        break;
                    }
                }
            }
        }
        if (DVApplication.mSettingsForAWB != null) {
            String currentlyID = DVApplication.mSettingsForAWB.getSelectedID();
            if (!TextUtils.isEmpty(currentlyID)) {
                mTVAWB.setText(currentlyID);
            }
        }
    }


    /**
     * The surface is handed over again on every change, including size changes after setSize calls
     * setFixedSize.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder.getSurface();
        streamPlayer.setSurface(surface);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Uses software decoding. The listener only logs, except in three cases: the reported video
     * size is applied through setSize on the handler, onStart closes the progress dialog, and
     * onError stops the player.
     */
    private void createFFMpegPlayer(String url) {
        streamPlayer = new EZMoviePlayer();
        streamPlayer.setSoftCoder(true);
        streamPlayer.setMovie(url);
        mSurfaceHolder.addCallback(this);
        streamPlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onCheckoutInfo(final int w, final int h, final float dur) {
                Log.v(TAG, "width:" + w + " height:" + h + " duration:" + dur);
                // 获得视频宽高，设置预览的宽高（宽 重要）
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 要在主线程进行设置播放器的宽高
                        setSize(w, h);
                    }
                });
            }

            @Override
            public void onPerpare() {
                Log.v(TAG, "on perpare ");
            }

            @Override
            public void onStart() {
                Log.v(TAG, "onStart ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog opened in onResume, so the spinner stays up
                        // until frames actually start.
                        ProgressDialog.closeProgressDialog();
                    }
                });
            }

            @Override
            public void onPlaying(float time) {
                Log.v(TAG, "onPlaying " + time);
            }

            @Override
            public void onStop() {
                Log.v(TAG, "onStop-EZMoviePlayerListener");
            }

            @Override
            public void onComplete() {
                Log.v(TAG, "onComplete-EZMoviePlayerListener");

            }

            @Override
            public void onError(int errno, String err) {
                Log.v(TAG, "errno (" + errno + ") " + err);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After an error, playback resumes only through a later onResume or a
                        // resolution change, since both call reStartPlayer.
                        PausePlayer();
                    }
                });
            }
        });
    }

    /**
     * Fits the video inside the window while keeping its aspect ratio. For a 1080x1920 portrait
     * window and 1280x720 video, the window ratio 0.5625 is below 1.777, so the width stays 1080
     * and the height becomes 1080/1.777 = 607. For a 1920x1080 landscape window the ratios are
     * equal, so the preview fills 1920x1080.
     */
    private void setSize(int width, int height) {
        // 按视频宽高比例缩放预览，使其适应窗口
        mVideoWidth = width;
        mVideoHeight = height;
        int surfaceWidth, surfaceHeight;
        // The product is at most 1 when either side is 0, so the division below never sees a zero
        // height. The fields are assigned before this check, so even these sizes are stored.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }
        int winWidth = getWindow().getDecorView().getWidth();
        int winHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the decor view's width and height disagree with the configured orientation, they are
        // swapped so the long side follows the orientation. For example, 1920x1080 reported in
        // portrait becomes 1080x1920.
        if ((winWidth > winHeight && isPortrait) || (winWidth < winHeight && !isPortrait)) {
            int temp = winHeight;
            winHeight = winWidth;
            winWidth = temp;
        }
        float ratioWH = (float) mVideoWidth / (float) mVideoHeight;
        float winRatioWH = (float) winWidth / (float) winHeight;
        if (winRatioWH < ratioWH) {
            surfaceWidth = winWidth;
            surfaceHeight = (int) (surfaceWidth / ratioWH);
        } else {
            surfaceHeight = winHeight;
            surfaceWidth = (int) (surfaceHeight * ratioWH);
        }

        // The drawing buffer keeps the stream's native size, while the layout params below set the
        // on-screen size it is scaled into.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = surfaceWidth;
        layoutParams.height = surfaceHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * Guarded against a null player, and it only stops playback.
     */
    private void releasePlayer() {
        if (streamPlayer != null) {
            streamPlayer.stop();
        }
    }

    /**
     * The player is stopped rather than released, so reStartPlayer can call play on the same
     * instance.
     */
    private void PausePlayer() {
        streamPlayer.stop();
        state = 1;
    }

    private void reStartPlayer() {
        streamPlayer.play();
        state = 0;
    }

    /**
     * Leaving is ignored while recording, so the timer and the recording state stay with this
     * screen.
     */
    @OnClick(R.id.btn_back)
    void onBackClick() {
        if(DVApplication.mIsRecording){
            return;
        }
        finish();
    }

    @OnClick(R.id.video_mode_btn)
    void onClickVideoModeRel() {
        // Unlike the photo button, this returns silently while recording.
        if(DVApplication.mIsRecording){
            return;
        }

        setModeRecord();
    }

    @OnClick(R.id.photo_mode_btn)
    void onClickPhotoModeRel() {
        if(DVApplication.mIsRecording){
            Toast.makeText(this,R.string.activity_is_recording,Toast.LENGTH_LONG).show();
            return;
        }
        setModePhoto();
    }

    /**
     * Strips the newlines, splits on '=', and parses the last piece as the remaining count.
     * "remaining=42\n" gives ["remaining","42"], so 42 makes it true. "remaining=0" is false.
     * Non-numeric text, an empty last piece, or data that is not a String throws, and the catch
     * returns false.
     */
    private boolean isSDCardEnoughToDoSth(Object data) {
        boolean isRight = false;
        try {
            String res = (String) data;
            res = res.replace("\n", "");
            String[] parts = res.split("=");
            if (parts != null && parts.length > 0) {
                int totalRemaining = Integer.parseInt(parts[parts.length - 1]);
                if (totalRemaining > 0) {
                    isRight = true;
                }
            }
        } catch (Exception e) {
        }
        return isRight;
    }

    @OnClick(R.id.btn_action)
    void changeMode() {
        // The current mode comes from the shared DVApplication.mCameraMode, which setModeRecord
        // and setModePhoto write.
        if (DVApplication.mCameraMode.equals(DVApplication.CameraModeRecord)) {
            // 视频模式
            mAction.setEnabled(false);
            if (DVApplication.mIsRecording) {
                // 正在录制要结束
                DVApplication.mIsRecording = false;
                PreferencesUtils.saveValue(this, "RECORD_START_TIME", 0L);
                playMusic("video_sound.wav");
                stopRecord();
            } else {
                // 开始录制
                playMusic("video_sound.wav");
                Toast.makeText(this,R.string.pre_start_record_tips,Toast.LENGTH_LONG).show();
                // The order is: a space check, then the mode-change request, then the local
                // recording state only on a reqData reply.
                Communication.getSDCardRemaining(this, new Communication.OnResultCallBack() {
                    @Override
                    public void onResult(int res, Object data) {
                        // Any result other than reqData is treated like a full card and shows the
                        // no-space toast.
                        if(res == Communication.OnResultCallBack.reqData){
                            if(data != null){
                                if(isSDCardEnoughToDoSth(data)){
                                    // flag:0-成功;
                                    Communication.changeCameraMode(PreviewActivity.this, DVApplication.mCameraMode, new Communication.OnResultCallBack() {
                                        @Override
                                        public void onResult(int res, Object data) {
                                            if (res == Communication.OnResultCallBack.reqData) {
                                                DVApplication.mIsRecording = true;
                                                mRecordTime = 0;
                                                // The start time is saved so initVideoMode can
                                                // rebuild the elapsed time if the activity is
                                                // created again while recording.
                                                PreferencesUtils.saveValue(PreviewActivity.this, "RECORD_START_TIME", System.currentTimeMillis());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The UI changes run inside runOnUiThread, while the
                                                        // failure paths call doActionDelayAction directly.
                                                        // That works because it only posts to the
                                                        // main-thread handler.
                                                        doActionDelayAction(false);
                                                        mRecordtimeViews.setVisibility(View.VISIBLE);
                                                        objectAnimator.start();
                                                        handler.sendEmptyMessageDelayed(WHAT_PLUS_RECORD_TIME, 1000);
                                                    }
                                                });
                                            } else {
                                                // 开始录制失败
                                                doActionDelayAction(false);
                                            }
                                        }
                                    });
                                }else{
                                    // Zero or unparsable remaining space re-enables the button
                                    // with the no-space toast.
                                    doActionDelayAction(true);
                                }
                            }else{
                                // A reqData reply with no payload re-enables the button without
                                // any toast.
                                doActionDelayAction(false);
                            }
                        }else{
                            doActionDelayAction(true);
                        }
                    }
                });
            }
        } else {
            // 拍照
            mAction.setEnabled(false);
            // The photo path uses the same space check and mode request as starting a recording,
            // but on success it only shows the shot toast.
            playMusic("photo_sound.wav");
            Communication.getSDCardRemaining(this, new Communication.OnResultCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    if(res == Communication.OnResultCallBack.reqData){
                        if(data != null){
                            if(isSDCardEnoughToDoSth(data)){
                                // flag:0-成功;
                                Communication.changeCameraMode(PreviewActivity.this, DVApplication.mCameraMode, new Communication.OnResultCallBack() {
                                    @Override
                                    public void onResult(int res, Object data) {
                                        if (res == Communication.OnResultCallBack.reqData) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    doActionDelayAction(false);
                                                    Toast.makeText(PreviewActivity.this, R.string.pre_shot_success, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {
                                            // 拍照失败
                                            doActionDelayAction(false);
                                        }
                                    }
                                });
                            }else{
                                // Zero or unparsable remaining space re-enables the button with
                                // the no-space toast.
                                doActionDelayAction(true);
                            }
                        }else{
                            doActionDelayAction(false);
                        }
                    }else{
                        doActionDelayAction(true);
                    }
                }
            });
        }
    }

    /**
     * Always waits one second before re-enabling, which throttles repeated taps. With isNoSpace
     * set, the user also gets the full-card toast.
     */
    private void doActionDelayAction(final boolean isNoSpace) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAction.setEnabled(true);
                if(isNoSpace){
                    Toast.makeText(PreviewActivity.this,R.string.activity_preivew_tf_no_space,Toast.LENGTH_LONG).show();
                }
            }
        },1000);
    }

    /**
     * The indicator and timer are reset whatever the result code; only the stop toast depends on
     * reqData.
     */
    private void stopRecord() {
        Communication.changeCameraMode(this, DVApplication.mCameraMode, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int res, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objectAnimator.cancel();
                        mRecordTime = 0;
                        mRecordTimeTV.setText("00:00:00");
                        // Passing null removes every pending message and runnable on this handler,
                        // not just the timer tick, so a restart still pending from onResume or a
                        // resolution change is dropped too.
                        handler.removeCallbacksAndMessages(null);
                        mRecordtimeViews.setVisibility(View.GONE);
                        if (res == Communication.OnResultCallBack.reqData) {
                            Toast.makeText(PreviewActivity.this, R.string.pre_stop_record_tips, Toast.LENGTH_LONG).show();
                        }
                        // This must be posted after the clearing call above, or that call would
                        // remove it and leave the button disabled.
                        doActionDelayAction(false);
                    }
                });
            }
        });
    }

    void setModePhoto() {
        // The selected mode gets 17sp and an underline, the other gets 16sp; setModeRecord mirrors
        // this.
        mPhotoModeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mVideoModeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mPhotoModeLine.setVisibility(View.VISIBLE);
        mVideoModeLine.setVisibility(View.INVISIBLE);
        mAction.setImageResource(R.mipmap.btn_capture);
        // Writing the shared mode here is what makes the next shutter press take a photo.
        DVApplication.mCameraMode = DVApplication.CameraModeCapture;
    }

    void setModeRecord() {
        mPhotoModeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mVideoModeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mPhotoModeLine.setVisibility(View.INVISIBLE);
        mVideoModeLine.setVisibility(View.VISIBLE);
        mAction.setImageResource(R.mipmap.btn_record);
        // Writing the shared mode here is what makes the next shutter press start or stop a
        // recording.
        DVApplication.mCameraMode = DVApplication.CameraModeRecord;
    }

    @OnClick(R.id.btn_settings)
    void showSettingsViews() {
        if(DVApplication.mIsRecording){
            return;
        }
        showSettingsDialog();
    }

    @OnClick(R.id.btn_album)
    void goAlbumActivity() {
        if(DVApplication.mIsRecording){
            return;
        }
        startActivity(new Intent(this, AlbumActivity.class));
    }

    /**
     * The result toast is chosen by reqData, and the progress dialog is closed in the same
     * UI-thread step.
     */
    void settingsFormatSDCard() {
        Communication.formatSDCard(this, new Communication.OnResultCallBack() {
            @Override
            public void onResult(final int res, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), (res == Communication.OnResultCallBack.reqData ? R.string.format_sd_card_succ : R.string.format_sd_card_fail), Toast.LENGTH_LONG).show();
                        ProgressDialog.closeProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here pairs with the delayed restart in onResume, so the stream runs only while
        // the screen is in front.
        PausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This dialog is closed by the player's onStart callback once frames arrive.
        ProgressDialog.showProgressDialog(this,R.string.progress_ing);
        // Restarting is delayed by 300 ms, and this pending runnable is dropped if stopRecord
        // clears the handler first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reStartPlayer();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Removes queued timer ticks so the self-reposting tick loop ends with the activity.
        handler.removeMessages(WHAT_PLUS_RECORD_TIME);
    }

    /**
     * 显示列表
     */
    private void showSettingsDialog() {
        // A full-width dialog anchored to the bottom. Each entry dismisses it before opening its
        // own item dialog or confirmation.
        final Dialog settingsDialog = new Dialog(this, R.style.simpleDialogStyle);
        RelativeLayout layoutView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_settings, null);
        settingsDialog.setContentView(layoutView);
        Window dialogWindow = settingsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        layoutView.findViewById(R.id.settings_resolution)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        if (DVApplication.mSettingsForVideoRES != null) {
                            // The resolution and AWB entries open only when their Settings objects
                            // were loaded; the EV entry passes its object without a check.
                            showSettingItemsDialog(DVApplication.mSettingsForVideoRES);
                        }
                    }
                });

        layoutView.findViewById(R.id.settings_awb)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        if (DVApplication.mSettingsForAWB != null) {
                            showSettingItemsDialog(DVApplication.mSettingsForAWB);
                        }
                    }
                });
        layoutView.findViewById(R.id.settings_ev)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        showSettingItemsDialog(DVApplication.mSettingsForEV);
                    }
                });

        layoutView.findViewById(R.id.settings_format)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        // Type 1 asks to confirm an SD card format; the reset entry below uses
                        // type 2.
                        showActionDialog(1);
                    }
                });


        layoutView.findViewById(R.id.settings_reset)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                        showActionDialog(2);
                    }
                });

        layoutView.findViewById(R.id.settings_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });
        settingsDialog.show();
    }

    /**
     * Type 1 titles the dialog and acts as SD card format; any other value means device reset. The
     * negative button does nothing beyond the default dismissal.
     */
    public void showActionDialog(final int type) {
        AlertDialog builder = new AlertDialog.Builder(this).create();
        if(type==1){
            builder.setTitle(R.string.setting_menu_tf);
        }else{
            builder.setTitle(R.string.activity_preview_reset);
        }

        builder.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    settingsFormatSDCard();
                } else {
                    // The reset result is only reported by toast, and the progress dialog is
                    // closed whatever the outcome.
                    Communication.resetDevice(PreviewActivity.this, new Communication.OnResultCallBack() {
                        @Override
                        public void onResult(final int res, Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), (res == Communication.OnResultCallBack.reqData ? R.string.reset_device_succ : R.string.reset_device_fail), Toast.LENGTH_LONG).show();
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        }
                    });
                }
            }
        });
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * 显示列表
     */
    private void showSettingItemsDialog(final Settings setting) {
        // Builds a bottom-anchored list of the given setting's options. Clicking an option opens
        // the progress dialog, sends the matching request, and dismisses this dialog immediately
        // without waiting for the reply.
        settingItemsDialog = new Dialog(this, R.style.simpleDialogStyle);
        RelativeLayout layoutView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_for_res, null);
        settingItemsDialog.setContentView(layoutView);
        Window dialogWindow = settingItemsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView rec = layoutView.findViewById(R.id.settings_item_rec);
        SettingsAdapter settingsAdapter = new SettingsAdapter(this, setting, new SettingsAdapter.SettingItemClick() {
            @Override
            public void onSettingItemClick(final int pos) {
                ProgressDialog.showProgressDialog(PreviewActivity.this,R.string.progress_ing);
                // A resolution change stops the stream, waits 1 s, sends the new ID, updates the
                // label on reply, then waits another 1 s before play. The progress dialog is
                // closed later by the player's onStart, not here.
                if ("Videores".equals(setting.getSettingName())) {
                    PausePlayer();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // pos indexes the option list of mSettingsForVideoRES. It is read only
                            // when the delayed runnable runs, not at click time.
                            param = DVApplication.mSettingsForVideoRES.getSettingItems().get(pos).getStrID();
                            Communication.setVideoResolution(PreviewActivity.this, param, new Communication.OnResultCallBack() {
                                @Override
                                public void onResult(final int res, Object data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The label is updated whatever the reply's result
                                            // code.
                                            mTVResolution.setText(DVApplication.mSettingsForVideoRES.getSettingItems().get(pos).getStrValue());
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reStartPlayer();
                                                }
                                            }, 1000);
                                        }
                                    });
                                }
                            });
                        }
                    }, 1000);
                } else if ("AWB".equals(setting.getSettingName())) {
                    // AWB sends the option ID, and on reply the label shows that same ID string,
                    // matching how initDefaultValueDisplay shows AWB.
                    param = DVApplication.mSettingsForAWB.getSettingItems().get(pos).getStrID();
                    Communication.setAWB(PreviewActivity.this, param, new Communication.OnResultCallBack() {
                        @Override
                        public void onResult(int res, Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                    mTVAWB.setText(param);
                                }
                            });
                        }
                    });
                } else if ("EV".equals(setting.getSettingName())) {
                    // EV only sends the option ID; no label on this screen reflects it.
                    param = DVApplication.mSettingsForEV.getSettingItems().get(pos).getStrID();
                    Communication.setEV(PreviewActivity.this, param, new Communication.OnResultCallBack() {
                        @Override
                        public void onResult(int res, Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        }
                    });
                }
                settingItemsDialog.dismiss();
            }
        });
        // Rows are separated by 1dp converted to pixels for the current screen density.
        int divider = DensityUtils.dip2px(this, 1);
        VerticalSpacesItemDecoration verticalSpacesItemDecoration = new VerticalSpacesItemDecoration(divider);
        rec.setLayoutManager(linearLayoutManager);
        rec.addItemDecoration(verticalSpacesItemDecoration);
        rec.setAdapter(settingsAdapter);
        layoutView.findViewById(R.id.settings_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingItemsDialog.dismiss();
                    }
                });
        settingItemsDialog.show();
    }

    private void initDotAnimator() {
        // The red dot's alpha goes 1 to 0 to 1 in each 1000 ms cycle and repeats without end,
        // reversing each time. It runs until stopRecord cancels it.
        objectAnimator = ObjectAnimator.ofFloat(mRecordDot, "alpha", 1f, 0f, 1f);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(1000);
    }

    MediaPlayer mediaPlayer;

    private void playMusic(String fileName) {
        try {
            // The asset is opened before the previous player is released, so a missing file throws
            // here and leaves the earlier player untouched.
            AssetFileDescriptor afd = getAssets().openFd(fileName);
            // the last sound's player is released before the next one is made
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare is synchronous, so the short sound is loaded on the calling thread before
            // start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenP(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    void setSystemUIVisible(boolean show) {
       if (show) {
            // 显示状态栏
            int flag = 201330944;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 隐藏状态栏
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * In both orientations the play area is sized to the screen, with index 0 of getScreenSize
     * used as width and index 1 as height. Landscape puts the mode bar at the bottom left and the
     * action views at the bottom right, each with 20dp margins. Portrait centres the mode bar with
     * a 15dp bottom margin and puts the action views above it.
     */
    private void setScreenP(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            setSystemUIVisible(false);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] sizes = DensityUtils.getScreenSize(PreviewActivity.this);
            params1.height = sizes[1];
            params1.width = sizes[0];
            mPlayViews.setLayoutParams(params1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewsForMode.getLayoutParams();
            // Rules stay in the same LayoutParams across rotations, so the opposite orientation's
            // rule has to be removed or both would apply at once.
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = DensityUtils.dip2px(PreviewActivity.this, 20);
            params.bottomMargin = DensityUtils.dip2px(PreviewActivity.this, 20);
            mViewsForMode.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mViewsForAction.getLayoutParams();
            // ABOVE has to go in landscape, because the action views are pinned to the parent's
            // bottom-right corner instead of sitting above the mode bar.
            params2.removeRule(RelativeLayout.ABOVE);
            params2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = DensityUtils.dip2px(PreviewActivity.this, 20);
            params2.bottomMargin = DensityUtils.dip2px(PreviewActivity.this, 20);
            mViewsForAction.setLayoutParams(params2);
        } else {
            setSystemUIVisible(true);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] sizes = DensityUtils.getScreenSize(PreviewActivity.this);
            params1.height = sizes[1];
            params1.width = sizes[0];
            mPlayViews.setLayoutParams(params1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewsForMode.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.leftMargin = DensityUtils.dip2px(PreviewActivity.this, 0);
            params.bottomMargin = DensityUtils.dip2px(PreviewActivity.this, 15);
            mViewsForMode.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mViewsForAction.getLayoutParams();
            params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Anchors the action views just above the mode bar, whose id is bottom_views.
            params2.addRule(RelativeLayout.ABOVE,R.id.bottom_views);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.rightMargin = DensityUtils.dip2px(PreviewActivity.this, 0);
            params2.bottomMargin = DensityUtils.dip2px(PreviewActivity.this, 10);
        }
    }
}
