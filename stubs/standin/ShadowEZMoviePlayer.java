package standin;

import android.view.Surface;

import cn.sytalia.mediacodec.EZMoviePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native video player behind EZMoviePlayer (a renderer, not rebuilt): a
 * Robolectric shadow, set for every run in robolectric.properties, that loads no native library and
 * decodes nothing. It keeps the movie, surface, listener and state, and calls the listener as the
 * player does: play prepares, reports the stream info and starts; stop stops. It knows no picture
 * size or duration, so it reports 0 for them.
 */
@Implements(EZMoviePlayer.class)
public class ShadowEZMoviePlayer {
    private String movie;
    private Surface surface;
    private EZMoviePlayer.Listener listener;
    private EZMoviePlayer.EZMoviePlayerState state = EZMoviePlayer.EZMoviePlayerState.Inited;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long docreate() {
        return 1;
    }

    @Implementation
    protected void dodestory() {
        state = EZMoviePlayer.EZMoviePlayerState.Stopped;
    }

    @Implementation
    protected void dosetMovie(String movie) {
        this.movie = movie;
    }

    @Implementation
    protected void dosetSurface(Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected void dosetListener(EZMoviePlayer.Listener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void dosetCoder(boolean soft) {
    }

    @Implementation
    protected void doDisableAudio(boolean disable) {
    }

    @Implementation
    protected void doplay() {
        state = EZMoviePlayer.EZMoviePlayerState.Playing;
        if (listener != null) {
            listener.onPerpare();
            listener.onCheckoutInfo(0, 0, 0f);
            listener.onStart();
        }
    }

    @Implementation
    protected void dostop() {
        state = EZMoviePlayer.EZMoviePlayerState.Stopped;
        if (listener != null) {
            listener.onStop();
        }
    }

    @Implementation
    protected int dogetState() {
        return state.ordinal();
    }

    public String getMovie() {
        return movie;
    }

    public Surface getSurface() {
        return surface;
    }

    public EZMoviePlayer.EZMoviePlayerState getPlayerState() {
        return state;
    }
}
