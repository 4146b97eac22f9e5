/*
 * Wraps a native movie player behind a Java API: the constructor asks the native side for an
 * object handle, and every public method forwards to a matching native call. Settings such as
 * surface, movie, listener, decoder choice and audio are passed in through setters before
 * perpare() and the playback calls. State is read back as an integer from native code and mapped
 * onto the enum. finalize() releases the native object once, using -1 as the released marker.
 */
package cn.sytalia.mediacodec;

import android.view.Surface;

import java.util.EventListener;

public class EZMoviePlayer {
	private static String TAG = "EZMoviePlayer";
	static {
		// Runs once when the class is first used, so every native method below can be resolved;
		// the wrapper library is loaded last, after the libraries loaded above it.
		System.loadLibrary("avcodec");
		System.loadLibrary("avdevice");
		System.loadLibrary("avfilter");
		System.loadLibrary("avformat");
		System.loadLibrary("avutil");
		System.loadLibrary("swresample");
		System.loadLibrary("swscale");
		System.loadLibrary("EZMediaPlayer");
	}

	public enum EZMoviePlayerState {
		Inited, StatePerpared, Playing, Paused, WillStop, Stopped
	}

	public interface Listener extends EventListener {
		void onStart();

		void onPlaying(float persent);

		void onStop();

		void onComplete();

		void onError(final int what, final String message);

		void onPerpare();

		void onCheckoutInfo(final int width, final int heigth,
				final float duration);
	}

	public interface onStartListener {
		void onStart();
	}

	public interface onCompleteListener {
		void onComplete();
	}

	/**
	 * Native object handle returned by docreate(); the value -1 means dodestory() has already run.
	 */
	protected long objectPointer = 0;

	protected Listener listener;

	public EZMoviePlayer() {
		this.objectPointer = docreate();
	}

	/**
	 * Setting objectPointer to -1 after dodestory() makes any later call return at the first
	 * check, so the native object is released at most once.
	 */
	@Override
	public void finalize() {
		if (-1L == objectPointer)
			return;
		try {
			super.finalize();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		dodestory();
		objectPointer = -1;
	}

	public void setSoftCoder(boolean soft) {
		dosetCoder(soft);
	}

	public void disableAudio(boolean disable) {
		doDisableAudio(disable);
	}

	public void setMovie(final String movie) {
		dosetMovie(movie);
	}

	public void setSurface(final Surface surface) {
		dosetSurface(surface);
	}

	/**
	 * The Java field keeps its own reference to the listener, and the same object is also handed
	 * to native code.
	 */
	public void setListener(final Listener listener) {
		this.listener = listener;
		dosetListener(this.listener);
	}

	public boolean perpare() {
		return doperpare();
	}

	public void shutdown() {
		doshutdown();
	}

	public void play() {
		doplay();
	}

	/**
	 * The start listener is registered before doplay() starts playback.
	 */
	public void play(onStartListener listener) {
		dosetOnStartListener(listener);
		doplay();
	}

	public void playBetween(float tStart, float tEnd) {
		doplayBetween(tStart, tEnd);
	}

	public void pause() {
		dopause();
	}

	public void resume() {
		doresume();
	}

	public void stop() {
		dostop();
	}

	public boolean seekTo(float time) {
		return doseekTo(time);
	}

	public void rewind() {
		dorewind();
	}

	/**
	 * The complete listener is registered before dostop() is called.
	 */
	public void stop(onCompleteListener listener) {
		dosetOnCompleteListener(listener);
		dostop();
	}

	protected native void doDisableAudio(boolean disable);

	protected native long docreate();

	protected native void dodestory();

	protected native void dosetSurface(final Surface surface);

	protected native void dosetMovie(final String movie);

	protected native void dosetListener(final Listener listener);

	protected native void dosetCoder(boolean soft);

	protected native boolean doperpare();

	protected native void doshutdown();

	protected native void doplay();

	protected native void dopause();

	protected native void dostop();

	protected native void doresume();

	protected native void doplayBetween(float tStart, float tEnd);

	protected native void dosetOnStartListener(final onStartListener listener);

	protected native void dosetOnCompleteListener(
			final onCompleteListener listener);

	protected native int dogetState();

	/**
	 * Maps the native integer 0..5 onto the enum in declaration order, for example 2 becomes
	 * Playing; any other value falls through to the default and yields Inited.
	 */
	public EZMoviePlayerState getState() {
		EZMoviePlayerState state = EZMoviePlayerState.Inited;
		switch (dogetState()) {
		case 0:
			state = EZMoviePlayerState.Inited;
			break;
		case 1:
			state = EZMoviePlayerState.StatePerpared;
			break;
		case 2:
			state = EZMoviePlayerState.Playing;
			break;
		case 3:
			state = EZMoviePlayerState.Paused;
			break;
		case 4:
			state = EZMoviePlayerState.WillStop;
			break;
		case 5:
			state = EZMoviePlayerState.Stopped;
			break;
		default:
			break;
		}
		return state;
	}

	protected native boolean doseekTo(float time);

	protected native void dorewind();
}
