/*
 * Plays a downloaded camera file full screen on a SurfaceView through EZMoviePlayer, with a
 * progress bar and elapsed and total time labels. onCreate builds the player for the intent's path
 * and starts it after a delay; the surface callback hands the surface to the player, and the
 * player listener reports size and duration, which set the total time and the view size. Progress
 * is not read from the player: a Handler counts whole seconds from onStart and stops at the total.
 * onStop stops and frees the player, onRestart builds and starts a new one, and onDestroy drops
 * pending ticks.
 */
package cn.syvilix.sport.dv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sytalia.mediacodec.EZMoviePlayer;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.DateUtils;
import cn.syvilix.sport.dv.sth.DensityUtils;

public class PlaybackActivity extends Activity {

    @BindView(R.id.live_view)
    SurfaceView mSurfaceView;

    @BindView(R.id.play_pause)
    ImageButton mPlay;

    @BindView(R.id.progressbar)
    ProgressBar mPb;

    @BindView(R.id.progress_tv)
    TextView mTimeProgress;

    @BindView(R.id.progress_tv_total)
    TextView mTimeTotal;

    /**
     * Null from onStop until onRestart builds a new one; the surface callback and reStartPlayer
     * check for that.
     */
    EZMoviePlayer streamPlayer;

    /**
     * Total length in whole seconds, raised to at least 1 once the player reports it; currentPro
     * counts elapsed seconds.
     */
    int totalTime;
    int currentPro;

    //底层返回宽高
    private int mVideoWidth;
    /**
     * Both sizes are kept so onConfigurationChanged can lay the view out again with the last
     * reported size.
     */
    private int mVideoHeight;

    private SurfaceHolder mSurfaceHolder;

    private final String LOG_TAG = "PlaybackActivity_log";

    Surface surface; //保存surface句柄

    @OnClick(R.id.btn_back)
    void onBackClick() {
        finish();
    }

    private static final int WHAT_UPDATE_PRO = 0x101;
    int state = 0; //0:播放状态 ；1：暂停状态

    /**
     * These defaults are used only when the player reports a width of 0.
     */
    int mWidthDefault = 576;//展示的长度 宽高比 18：11
    int mHeightDefault = 352;//展示的宽度

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick adds one second and uses integer math; with totalTime 90, tick 45 gives 45
            // * 100 / 90 = 50 percent. The divisor is totalTime, which onCheckoutInfo raises to at
            // least 1.
            if (msg.what == WHAT_UPDATE_PRO) {
                currentPro++;
                int progress = currentPro * 100 / totalTime;
                mPb.setProgress(progress);
                mTimeProgress.setText(DateUtils.timeToFormatStrMinAndSec(currentPro));
                // At the end the bar is forced to 100 and no further tick is queued; 600 ms later
                // the counter resets, the play button shows and any pending tick is dropped.
                if (currentPro >= totalTime) {//表示播放完毕
                    mPb.setProgress(100);
                    mTimeProgress.setText(DateUtils.timeToFormatStrMinAndSec(currentPro));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentPro = 0;
                            mPlay.setVisibility(View.VISIBLE);
                            handler.removeMessages(WHAT_UPDATE_PRO);
                        }
                    }, 600);

                } else {
                    // Otherwise the next tick is queued one second later, so the shown time
                    // follows elapsed wall time, not the player's position.
                    handler.sendEmptyMessageDelayed(WHAT_UPDATE_PRO, 1 * 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // The navigation bar is hidden only on devices that have one.
        if (DensityUtils.checkDeviceHasNavigationBar(getApplicationContext())) {
            //横屏后改动虚拟导航栏不显示
            WindowManager.LayoutParams mLayoutParams = window.getAttributes();
            mLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(mLayoutParams);
        }
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_playback);
        ButterKnife.bind(this);
        String p = getIntent().getStringExtra("path");
        // The "duration" extra is a decimal string of seconds, or null for a photo or a file whose
        // duration the camera does not give. The value is only logged.
        String duration = getIntent().getStringExtra("duration");

        Log.v(LOG_TAG, "path:" + p + " duration:" + duration);
        // The holder must be set before createFFMpegPlayer, which registers its surface callback
        // on it.
        mSurfaceHolder = mSurfaceView.getHolder();
        // The intent path is appended to Config.DOWNLOAD_FILE to form the player's source.
        createFFMpegPlayer(Config.DOWNLOAD_FILE + p);
        // play() runs 500 ms later, giving the surface time to be created and handed to the player
        // in surfaceChanged.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reStartPlayer();
            }
        }, 500);
    }

    //创建播放对象
    private void createFFMpegPlayer(String URL) {
        // Each call builds a new player and adds another callback to the same holder; the
        // callbacks read the streamPlayer field, so each one acts on the current player.
        streamPlayer = new EZMoviePlayer();//创建对象
        streamPlayer.setSoftCoder(true);//设置为true 为软解
        streamPlayer.setMovie(URL);//传入URL
        streamPlayer.disableAudio(true);//关闭声音
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v("------", "surface change");
                // The surface is recorded first, but it is passed to the player only while the
                // player exists and is neither stopped nor about to stop.
                surface = holder.getSurface();
                if (streamPlayer == null) {
                    return;
                }

                if (EZMoviePlayer.EZMoviePlayerState.Stopped == streamPlayer.getState() || EZMoviePlayer.EZMoviePlayerState.WillStop == streamPlayer.getState()) {
                    return;
                }
                streamPlayer.setSurface(surface);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // View updates in these callbacks go through handler.post, which runs them on the main
        // thread that created the handler.
        streamPlayer.setListener(new EZMoviePlayer.Listener() {//创建回调
            @Override
            public void onCheckoutInfo(int width, int height, float duration) {
                Log.v(LOG_TAG, "width:" + width + " height:" + height + " duration:" + duration);
                System.out.println("WeiShiPlayback_log width:" + width + " height:" + height + " duration:" + duration);
                // duration is divided by one million and truncated to whole seconds, so 95,400,000
                // gives 95; a result of 0, as for anything under one million, is raised to 1 so
                // the progress division does not divide by zero.
                totalTime = (int) (duration / 1E06F);
                if (totalTime == 0) {
                    totalTime = 1;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTotal.setText("/" + DateUtils.timeToFormatStrMinAndSec(totalTime));
                        // A width of 0 means no size was reported, so the 576 by 352 default is
                        // used.
                        if (width == 0) {
                            setSize(mWidthDefault, mHeightDefault);
                        } else {
                            setSize(width, height);
                        }
                    }
                });
            }

            @Override
            public void onPerpare() {
                Log.v(LOG_TAG, "on perpare ");
                System.out.println("WeiShiPlayback_log on perpare ");
            }

            @Override
            public void onStart() {
                Log.v(LOG_TAG, "onStart ");
                System.out.println("WeiShiPlayback_log onStart");
                // The first tick is queued one second after playback starts.
                handler.sendEmptyMessageDelayed(WHAT_UPDATE_PRO, 1 * 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlay.setImageResource(R.mipmap.video_pause);
                    }
                });
            }

            @Override
            public void onPlaying(float time) {
                Log.v(LOG_TAG, "onPlaying " + time);
                System.out.println("WeiShiPlayback_log onPlaying=" + time);
            }

            @Override
            public void onStop() {
                Log.v(LOG_TAG, "onStop-EZMoviePlayerListener");
                System.out.println("WeiShiPlayback_log onStop-EZMoviePlayerListener");
            }

            @Override
            public void onComplete() {
                Log.v(LOG_TAG, "onComplete-EZMoviePlayerListener");
                System.out.println("WeiShiPlayback_log onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onError(int errno, String msg) {
                Log.v(LOG_TAG, "errno (" + errno + ") " + msg);
                System.out.println("WeiShiPlayback_log errno (" + errno + ") " + msg);
            }
        });
    }

    /**
     * 根据屏幕大小和视频大小自动计算最合适的渲染窗口大小确保不会因为窗口大小不合适导致图像拉伸变形
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A size whose product is at most 1, such as 0 by 0 before any report, leaves the layout
        // unchanged, though the fields still take the new values.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        // get the size of the current Window
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();

        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // When the decor view's sides disagree with the reported orientation, they are swapped so
        // the longer side matches it.
        if ((windowWidth > windowHeight && isPort) || (windowWidth < windowHeight && !isPort)) {
            int temp = windowHeight;
            windowHeight = windowWidth;
            windowWidth = temp;
        }

        // calculate aspect ratio
        float ar = (float) mVideoWidth / (float) mVideoHeight;
        // calculate display aspect ratio
        float dar = (float) windowWidth / (float) windowHeight;
        // The view is fitted inside the window at the video's ratio; for a 1920 by 1080 window
        // (1.78) and a 576 by 352 video (about 1.636), dar is not below ar, so the width becomes
        // 1080 * 1.636, about 1767, giving 1767 by 1080.
        if (dar < ar) {
            windowHeight = (int) ((float) windowWidth / ar);
        } else {
            windowWidth = (int) ((float) windowHeight * ar);
        }

        if (null != mSurfaceHolder) {
            // The surface buffer keeps the video's own size while the view is sized to the window,
            // so the picture is scaled to fit the view.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = windowWidth;
        lp.height = windowHeight;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    /**
     * onStop released the player, so a return to this screen builds it again for the same file and
     * plays it from the start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Pending ticks from the previous playback are dropped and the count reset before the new
        // player starts.
        handler.removeMessages(WHAT_UPDATE_PRO);
        currentPro = 0;
        createFFMpegPlayer(Config.DOWNLOAD_FILE + getIntent().getStringExtra("path"));
        // as in onCreate, play() waits for the surface
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reStartPlayer();
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After onStop, streamPlayer is null until onRestart builds it again.
        releasePlayer();//release 播放
        if (streamPlayer != null) {
            streamPlayer.finalize();//释放对象
            streamPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tick messages are removed; other posted runnables, such as the delayed
        // reStartPlayer, may still run, which is why reStartPlayer checks for null.
        handler.removeMessages(WHAT_UPDATE_PRO);
    }

    /*
        重新开始播放
    */
    private void reStartPlayer() {
        // the player is released in onStop, possibly before this delayed call runs
        if (streamPlayer == null) {
            return;
        }
        streamPlayer.play();
        // state 0 marks playing, as the field's comment defines.
        state = 0;
    }

    /**
     * 释放资源
     */
    private void releasePlayer() {
        if (streamPlayer != null) {
            streamPlayer.stop();
        }
    }

    /*
        暂停播放
     */
    private void PausePlayer() {
        // Assumes streamPlayer is non-null, unlike releasePlayer and reStartPlayer, which check
        // first.
        streamPlayer.stop();
        state = 1;
    }

    /**
     * 重写配置项变更的数据
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lays the view out again with the last reported video size; before any report both are 0
        // and setSize returns early.
        setSize(mVideoWidth, mVideoHeight);
    }
}
